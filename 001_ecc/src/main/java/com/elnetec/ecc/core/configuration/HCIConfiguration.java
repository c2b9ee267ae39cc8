/*
 * Holds the connection settings for one host (address, port, security, protocol, timeouts, trace
 * level, group and host ids, credential provider) and moves them to and from XML. genXML writes
 * the settings as one flat HCIConfiguration element, while accept takes one tag name and value at
 * a time and routes it to the matching setter. Setting the host also fills in its IP address and
 * resolved name through HostServicesCommonUtilities. The credential provider is encrypted with
 * CryptoFactory on output and decrypted on input, and it falls back to "$DEFAULT" whenever its
 * value cannot be read.
 */
package com.elnetec.ecc.core.configuration;

import com.elnetec.ecc.core.util.XMLGenBase;
import com.elnetec.ecc.core.util.XMLParseBase;
import com.elnetec.ecc.core.util.XMLUtilities;
import com.elnetec.frameworks.hostservices.common.utilities.HostServicesCommonUtilities;
import com.elnetec.frameworks.hostservices.crypto.CryptoFactory;

public class HCIConfiguration implements XMLGenBase, XMLParseBase
{
	/* XML TAGS */
	public static final String HOST = "Host";
	public static final String PORT = "Port";
	public static final String DESCRIPTION = "Description";
	public static final String SECURECONNECTION = "SecureConnection";
	public static final String PROTOCOL = "Protocol";
	public static final String READTIMEOUT = "ReadTimeout";
	public static final String TRACEIO = "TraceIO";

	public static final String GROUP_ID = "GroupID";
	public static final String GROUP_NAME = "GroupName";
	public static final String HOST_ID = "HostID";
	/**
	 * The tag name "ProviderInfo" differs from the constant name, and the value stored under it is
	 * the encrypted provider string, not plain text.
	 */
	public static final String CREDENTIALPROVIDER = "ProviderInfo";

	/* DEFAULTS */
	public static final int HCI_CONNECTION_INACTIVITY_TIMEOUT_DEFAULT = 0;
	public static final int HCI_READTIMEOUT_DEFAULT = 30;
	public static final int HCI_READTIMEOUT_MAX_DEFAULT = 999;
	public static final int HCI_TRACEIO_LEVEL_DEFAULT = 0;
	public static final boolean HCI_SECURECONNECTION_DEFAULT = false;
	public static final String HCI_CONNECTION_PROTOCOL_DEFAULT = "none";
	public static final int HCI_PING_READTIMEOUT_DEFAULT = 10;

	/**
	 * These three drive parsing in accept: the decrypted provider text is split on the separator,
	 * and only a single-field result is kept, read from index 0.
	 */
	private static int PROVIDERID_INDEX = 0;
	private static String CREDENTIALPROVIDER_DEFAULT = "$DEFAULT"; 
	private static String PROVIDERINFO_SEPARATOR = ",";

	/* VALUES */
	private String m_Description;
	private String m_Host;
	/**
	 * Neither this field nor the IP address below has its own setter; both are filled only by the
	 * setHost methods.
	 */
	private String m_HostResolvedName;
	private String m_HostIPAddress;
	private int m_Port;
	private boolean m_SecureConnection = HCI_SECURECONNECTION_DEFAULT;
	private String m_Protocol = HCI_CONNECTION_PROTOCOL_DEFAULT;
	private int m_ReadTimeout = HCI_READTIMEOUT_DEFAULT;
	private int m_ConnectionInactivityTimeout = HCI_CONNECTION_INACTIVITY_TIMEOUT_DEFAULT;
	private int m_TraceIO = HCI_TRACEIO_LEVEL_DEFAULT;
	/**
	 * Also the fallback value in accept when decryption throws or the decrypted text splits into
	 * more than one field.
	 */
	private String  m_CredentialProvider = CREDENTIALPROVIDER_DEFAULT;

	private String m_GroupId;
	private String m_GroupName;
	private String m_HostId;

	public HCIConfiguration()
	{
	}

	public String getHost()
	{
		return m_Host;
	}

	/**
	 * Resolves the IP address from the host first, then the name from that address, so the name
	 * depends on the IP lookup.
	 */
	public void setHost(String host)
	{
		m_Host = host;
		m_HostIPAddress = HostServicesCommonUtilities.getInstance().getIPAddress(m_Host, true);
		m_HostResolvedName = HostServicesCommonUtilities.getInstance().getHostName(m_HostIPAddress, true);
	}

	/**
	 * The IP lookup still receives true; only the name lookup takes the caller's flag.
	 */
	public void setHost(String host, boolean resolve)
	{
		m_Host = host;
		m_HostIPAddress = HostServicesCommonUtilities.getInstance().getIPAddress(m_Host, true);
		m_HostResolvedName = HostServicesCommonUtilities.getInstance().getHostName(m_HostIPAddress, resolve);
	}

	public String getHostResolvedName()
	{
		return m_HostResolvedName;
	}

	public String getHostIPAddress()
	{
		return m_HostIPAddress;
	}

	public int getPort()
	{
		return m_Port;
	}

	public void setPort(int port)
	{
		m_Port = port;
	}

	public String getDescription()
	{
		return m_Description;
	}

	public void setDescription(String description)
	{
		m_Description = description;
	}

	public boolean getSecureConnection()
	{
		return m_SecureConnection;
	}

	public void setSecureConnection(boolean secureConnection)
	{
		m_SecureConnection = secureConnection;
	}

	public String getProtocol()
	{
		return m_Protocol;
	}

	public void setProtocol(String protocol)
	{
		m_Protocol = protocol;
	}

	public int getReadTimeout()
	{
		return m_ReadTimeout;
	}

	public void setReadTimeout(int timeoutSeconds)
	{
		m_ReadTimeout = timeoutSeconds;
	}

	public int getConnectionInactivityTimeout()
	{
		return m_ConnectionInactivityTimeout;
	}

	public void setConnectionInactivityTimeout(int timeoutSeconds)
	{
		m_ConnectionInactivityTimeout = timeoutSeconds;
	}

	public int getTraceIO()
	{
		return m_TraceIO;
	}

	public void setTraceIO(int traceio)
	{
		m_TraceIO = traceio;
	}

	public String getCredentialProvider()
	{
		return m_CredentialProvider;
	}

	public void setCredentialProvider(String providerId)
	{
		m_CredentialProvider = providerId;
	}

	public String getGroupId() {
		return m_GroupId;
	}

	public void setGroupId(String groupId) {
		this.m_GroupId = groupId;
	}

	public String getGroupName() {
		return m_GroupName;
	}

	public void setGroupName(String groupName) {
		this.m_GroupName = groupName;
	}

	public String getHostId() {
		return m_HostId;
	}

	public void setHostId(String hostId) {
		this.m_HostId = hostId;
	}

	/**
	 * Only the three id fields are turned into "" when null; the other string fields are passed to
	 * addTag as they are.
	 */
	public void genXML(StringBuffer bfr)
	{
		bfr.append("<HCIConfiguration>");
		XMLUtilities.addTag(HOST, m_Host, bfr);
		XMLUtilities.addTag(PORT, String.valueOf(m_Port), bfr);
		XMLUtilities.addTag(DESCRIPTION, m_Description, bfr);
		XMLUtilities.addTag(SECURECONNECTION, String.valueOf(m_SecureConnection), bfr);
		XMLUtilities.addTag(PROTOCOL, m_Protocol, bfr);
		XMLUtilities.addTag(READTIMEOUT, String.valueOf(m_ReadTimeout), bfr);
		XMLUtilities.addTag(TRACEIO, String.valueOf(m_TraceIO), bfr);
		XMLUtilities.addTag(HOST_ID,
				m_HostId == null ? "" : String.valueOf(m_HostId), bfr);
		XMLUtilities.addTag(GROUP_ID,
				m_GroupId == null ? "" : String.valueOf(m_GroupId), bfr);
		XMLUtilities.addTag(GROUP_NAME,
				m_GroupName == null ? "" : String.valueOf(m_GroupName), bfr);
		// encrypt the provider info; on failure the tag is left out
		try {
			// A null provider throws here and is caught, so the tag is omitted then as well.
			String providerInfo = m_CredentialProvider.trim();
			String encodedProviderInfo = CryptoFactory.getInstance(1).encrypt(providerInfo);
			XMLUtilities.addTag(CREDENTIALPROVIDER, encodedProviderInfo, bfr);
		} catch (Exception e) {
		}
		bfr.append("</HCIConfiguration>");
	}

	/**
	 * Tag names match case-insensitively, and unknown names are ignored. Port and ReadTimeout go
	 * through Integer.parseInt, so a non-numeric value throws NumberFormatException out to the
	 * caller.
	 */
	public void accept(String name, Object obj)
	{
		if(name.equalsIgnoreCase(DESCRIPTION))
		{
			setDescription(obj.toString());
		}
		else if(name.equalsIgnoreCase(HOST))
		{
			// Hosts read from XML pass false as the name lookup flag, unlike the one-argument
			// setHost.
			setHost(obj.toString(), false);
		}
		else if(name.equalsIgnoreCase(PORT))
		{
			setPort(Integer.parseInt(obj.toString()));
		}
		else if(name.equalsIgnoreCase(SECURECONNECTION))
		{
			String secureConnectionSetting = obj.toString();
			// Any value other than "false", including an empty string or "yes", turns the secure
			// connection on.
			if(secureConnectionSetting.equalsIgnoreCase("false"))
			{
				setSecureConnection(false);
			}
			else
			{
				setSecureConnection(true);
			}
		}
		else if(name.equalsIgnoreCase(PROTOCOL))
		{
			setProtocol(obj.toString());
		}
		else if(name.equalsIgnoreCase(READTIMEOUT))
		{
			setReadTimeout(Integer.parseInt(obj.toString()));
		}
		else if (name.equalsIgnoreCase(TRACEIO))
		{
			String traceioSetting = obj.toString();
			// Accepts either a boolean word or a level number: "false" gives 0, "TRUE" gives 1,
			// "3" gives 3, and any other text throws NumberFormatException.
			if (traceioSetting.equalsIgnoreCase("false"))
				setTraceIO(0);
			else if (traceioSetting.equalsIgnoreCase("true"))
				setTraceIO(1);
			else
				setTraceIO(Integer.parseInt(obj.toString()));
		} else if (name.equalsIgnoreCase(CREDENTIALPROVIDER)) {
			String encodedString = obj.toString();
			try {
				String decrypted = CryptoFactory.getInstance(1).decrypt(encodedString);
				// String.split drops trailing empty fields, so "abc," yields ["abc"] and is kept,
				// while "abc,def" yields two fields and resets to the default.
				String[] values = decrypted.split(PROVIDERINFO_SEPARATOR);

				if (values != null) {
					if (values.length == 1) {
						m_CredentialProvider = values[PROVIDERID_INDEX].trim();;
					}
					else {
						m_CredentialProvider = CREDENTIALPROVIDER_DEFAULT;
					}
				}
			} catch (Exception e) {
				// Any failure in decrypting or splitting leaves the provider at the default rather
				// than keeping an earlier value.
				m_CredentialProvider = CREDENTIALPROVIDER_DEFAULT;
			}
		}  else if(name.equalsIgnoreCase(HOST_ID)) {
			setHostId(obj.toString());
		} else if(name.equalsIgnoreCase(GROUP_ID)) {
			setGroupId(obj.toString());			
		} else if(name.equalsIgnoreCase(GROUP_NAME)) {
			setGroupName(obj.toString());			
		}
	}
}
