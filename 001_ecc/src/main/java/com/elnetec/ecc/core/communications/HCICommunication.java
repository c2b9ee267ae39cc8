package com.elnetec.ecc.core.communications;

import com.elnetec.ecc.core.commandsets.ICommandSet;
import com.elnetec.ecc.core.connections.HCIConnection;
import com.elnetec.ecc.core.connections.HCIConnectionsManager;
import com.elnetec.ecc.core.connections.Login;
import com.elnetec.ecc.core.connections.LoginSmartcard;
import com.elnetec.ecc.core.connections.LoginUseridPassword;
import com.elnetec.ecc.core.exceptions.EccException;
import com.elnetec.ecc.core.exceptions.PasswordException;
import com.elnetec.ecc.core.util.CSSDebugUtilities;
import com.elnetec.ecc.core.util.CSSXMLParser;
import com.elnetec.ecc.core.util.CSSXMLParserInfo;
import com.elnetec.ecc.core.util.CWXMLParser;
import com.elnetec.ecc.core.util.CWXMLParserInfo;
import com.elnetec.ecc.core.util.XMLMultiRespService;
import com.elnetec.ecc.internal.css.api.HCICSS;
import com.elnetec.ecc.internal.css.api.services.CreateTask;
import com.elnetec.ecc.internal.css.api.services.GetList;
import com.elnetec.ecc.internal.css.api.services.Goodbye;
import com.elnetec.ecc.internal.css.api.services.Hello;
import com.elnetec.ecc.internal.css.api.services.Lms;
import com.elnetec.ecc.internal.css.api.services.Multitask;
import com.elnetec.ecc.internal.css.api.services.Ping;
import com.elnetec.ecc.internal.css.api.services.Query;
import com.elnetec.ecc.internal.css.api.services.RunUser;
import com.elnetec.ecc.notification.processing.CSSNotificationProcessor;
import com.elnetec.ecc.notification.processing.NotificationProcessorRegistry;
import com.elnetec.ecc.notification.processing.NotificationRegistrationException;
import com.elnetec.frameworks.hostservices.common.api.HostURI;
import com.elnetec.frameworks.hostservices.common.eventing.HostServicesEvent;
import com.elnetec.frameworks.hostservices.common.eventing.HostServicesEventManager;
import com.elnetec.frameworks.hostservices.common.logging.HostServicesLogger;
import com.elnetec.frameworks.hostservices.common.messaging.HostServicesMessages;
import com.elnetec.frameworks.hostservices.common.utilities.HostServicesCommonUtilities;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URISyntaxException;
import java.util.Hashtable;

import org.xml.sax.SAXException;

/**
 * 
 * Base class for HCI communications.
 * 
 */

public class HCICommunication extends HCICommunicationSocketChannel
{
	// Logging capability using HostServicesLogger
	private static final HostServicesLogger		logger						= new HostServicesLogger(HCICommunication.class);

	private static byte[]						fastBinaryEyeCatcher = null;
	
	/**
	 * Builds an 18-byte marker: four 0xFF bytes (the big-endian int -1), the 10 UTF-8 bytes of
	 * "FASTBINARY", then four more 0xFF bytes.
	 */
	static
	{
		ByteArrayOutputStream bos = null;
		DataOutputStream dos = null;
		
		try
		{
			bos = new ByteArrayOutputStream();
			dos = new DataOutputStream(bos);
			
			dos.writeInt(-1);
			dos.write("FASTBINARY".getBytes("UTF-8"));
			dos.writeInt(-1);
			
			// If building the marker fails, fastBinaryEyeCatcher stays null and
			// getFastBinaryEyeCatcher returns null.
			fastBinaryEyeCatcher = bos.toByteArray();
		}
		catch (IOException ioe)
		{
			// can safely ignore this exception
		}
		finally
		{
			try { if (dos != null) dos.close(); } catch (IOException ioe) { /* we tried */ }
			try { if (bos != null) bos.close(); } catch (IOException ioe) { /* we tried */ }
		}
	}
	
	/**
	 * Returns the shared static array itself, not a copy. Callers must not modify it.
	 */
	public static byte[] getFastBinaryEyeCatcher()
	{
		return fastBinaryEyeCatcher;
	}

	// Maximum XML segment length.
	public static final int XML_MAX_LENGTH = 30000;
	
	// Private static constants
	private static String MANAGER_PREFIX									= "HCICOMM.T";
	/**
	 * Sentinel meaning the inactivity timeout has not been read yet. processingInactivity loads
	 * the real value lazily, and postDisconnectEvent resets it.
	 */
	private static int UPDATE_INACTIVITY_VALUE								= -1;

	private static String INCORRECT_PASSWORD_REASON_CODE					= "00000001";
	private static String EXPIRED_PASSWORD_REASON_CODE						= "00000002";

	// Protected variables which define the XML parser information 
	protected CWXMLParserInfo m_ParserInfo									= null;

	// Private variables which define the connection state
	private boolean m_sstask												= false;
	private boolean m_Multitask												= false;
	private Hashtable<String, ICommandSet>	m_CommandSets					= null;

	private String m_cssAPIVersion											= null;
	private String m_cssProductVersion										= null;
	private String m_cmdAuth												= null;
	
	private final CSSXMLParser m_Parser;

	// Private variables which define the authentication information
	private Login m_login													= null;
	private String tsoUserId												= null;

	// Various private status information variables
	private boolean m_SupportsNotify										= false;

	// event and inactivity tracking
	private long m_ConnectionTime											= 0;
	private String m_CommunicationManagerKey								= null;
	private int m_InactivityTimeoutMinutes									= UPDATE_INACTIVITY_VALUE;

	/**
	 * CTOR for this class
	 */
	public HCICommunication()
	{
		this(null);
	}

	/**
	 * protected CTOR for this class
	 */
	protected HCICommunication(String communicationName)
	{
		super();
		
		m_ParserInfo = new CSSXMLParserInfo("resources/HCIXMLClasses");
		m_Parser = new CSSXMLParser(m_ParserInfo);
		
		if (communicationName == null)
		{
			// The generated key is "HCICOMM.T" followed by the current milliseconds, e.g.
			// "HCICOMM.T123456789".
			String hciInstance = Long.toString(System.currentTimeMillis());
			m_CommunicationManagerKey = MANAGER_PREFIX + hciInstance;
		}
		else
		{
			m_CommunicationManagerKey = communicationName;
		}

		logger.debug("Created instance of HCICommunication@" + Integer.toHexString(hashCode()));

		// whether the IO trace suspension is prevented is taken from a system property
		setPreventIOTraceSuspension(Boolean.valueOf(System.getProperty("hostsevices.prevent.diagnostic.iotrace.suspension", "false")));
		
		// A duplicate registration is taken to mean the processor already exists. It is only
		// logged, so construction never fails because of it.
		if (!notificationProcessorRegistered)
		{
			try
			{
				CSSNotificationProcessor processor = new CSSNotificationProcessor();
				// The same processor instance handles both the notify prefix and the timeout
				// prefix.
				NotificationProcessorRegistry.getInstance().registerProcessor("<CSS><ntfy>", processor);
				NotificationProcessorRegistry.getInstance().registerProcessor("<CSS><timeout>", processor);
			}
			catch (NotificationRegistrationException e) 
			{
				logger.debug("Notification processor already registered for CSS Notification Events");
			}
		}
	}
	
	/**
	 * This method connects the socket channel to the specified <b>host</b> and <b>port</b>.
	 * 
	 * @param host - Specifies the name of the targeted host OS. This may also be an IP address.
	 * @param portNum - Specifies the HCI port number of the targeted host.
	 * 
	 * @return - the status of the socket channel connection; zero if successful.
	 * @throws EccException
	 */
	public int connect(String host, int portNum) throws EccException
	{
		// this is the status to return to the caller
		int connectionStatus = -1;

		// for managing the return value for the connection
		try
		{
			// flag that the communicaiton services has make a connection
			HCICommunicationsManager.addConnectedHCICommunication(this);
			
			// try to make the connection
			connectionStatus = super.connectSocketChannel(host, portNum);
		}
		finally
		{
			// Only a status of exactly 0 keeps this communication registered as connected.
			if (connectionStatus != 0)
			{
				HCICommunicationsManager.removeConnectedHCICommunication(this);
			}
		}
		
		return connectionStatus;
	}

	/**
	 * This method is used to issue the HCI-Connect to a specified host.
	 * 
	 * @param host		Specifies the hostname (or IP address) of the targeted host.
	 * @param portNum	Specifies the HCI port number of the targeted host.
	 * @param login		Specifies an HCI-Login object; can be LoginUseridPassword or LoginSmartcard
	 * 
	 * @return	The status of the connection; zero if successful.
	 * @throws EccException
	 */
	public int connectWithSecurity(String host, int portNum, Login login) throws EccException
	{
		return connectWithSecurity(host, portNum, login, false);
	}

	/**
	 * This method can be used to re-establish a connection that was disconnected
	 * by issuing the disconnect method with the 'preserveCredentials' parameter
	 * set to 'true.'  This method will use the credentials (as a Login object)
	 * that were passed when the connectWithSecurity method was called originally
	 * and will then issue the Hello request to establish a new ConnectionID.
	 * 
	 * @param host		Specifies the hostname (or IP address) of the targeted host.
	 * @param portNum	Specifies the HCI port number of the targeted host.
	 * @param sstask	<b>true</b> to connect as a started task (sstask), <b>false</b>
	 * 					for a normal connection.
	 * 
	 * @return	The status received from attempting to re-establish the connection.  A
	 * 			status value of '0' is good; any other is an error.
	 * @throws	EccException
	 */
	public int reconnectWithSecurity(String host, int portNum, boolean sstask) throws EccException
	{
		// m_login is set only by a successful connectWithSecurity and is cleared by any disconnect
		// that does not preserve credentials.
		if (m_login == null)
		{
			String[] msgArgs = new String[]{host,
					Integer.toString(portNum)};
			EccException eccException = CSSDebugUtilities.printAPIError(msgArgs, -1, "hci_no_login_credentials", true);
			throw eccException;
		}
		return connectWithSecurity(host, portNum, m_login, sstask);
	}

	/**
	 * This method is used to issue the HCI-Connect to a specified host.
	 * 
	 * @param host		Specifies the hostname (or IP address) of the targeted host.
	 * @param portNum	Specifies the HCI port number of the targeted host.
	 * @param login		Specifies an HCI-Login object; can be LoginUseridPassword or LoginSmartcard
	 * @param sstask	<b>true</b> to connect as a started task (sstask), <b>false</b>
	 * 					for a normal connection.
	 * 
	 * @return	The status of the connection; zero if successful.
	 * @throws	EccException
	 */
	public int connectWithSecurity(String host, int portNum, Login login, boolean sstask) throws EccException
	{
		// this is the status to return to the caller
		int connectStatus = 0;

		// holds the manager for this connection's host / port 
		boolean smartcardRequired = false;
		HCIConnection hciConnection = null;
		
		// see if we have a connection
		String seapn = null;
		hciConnection = HCIConnectionsManager.getHCIConnection(host, portNum);
		
		// see if we have a connection
		if (!isConnectedTo(host, portNum, login))
		{
			// see if we have a live connection but not at the HCI layer
			if (super.getConnectionStatus() == CONNECTED_WITH_CREDENTIALS)
			{
				disconnect();
			}

			// make sure we have a model for the URI we are connecting to
			if (hciConnection != null)
			{				
				this.m_SupportsNotify = hciConnection.isComponentSupported("notify");
				smartcardRequired = hciConnection.isComponentSupported("oidcard");
				seapn = hciConnection.getSeapn();
			}
			
			// When the host requires "oidcard", the login must be a LoginSmartcard with a
			// non-empty encoded certificate. Otherwise this throws before any socket work is done.
			if (smartcardRequired)
			{
				String credentials = null;
				if (login instanceof LoginSmartcard)
				{
					credentials = ((LoginSmartcard)login).getEncodedUserCertificate();
				}
				if ((credentials == null) || (credentials.length() == 0))
				{
					String[] msgArgs = new String[]{host,
							Integer.toString(portNum)};
					EccException eccException = CSSDebugUtilities.printAPIError(msgArgs, -1, "hci_smartcard_required", true);
					throw eccException;
				}
			}
		}
		
		// For example, "HCI (host=h, port=1234)". The same text is reused by the "Connected to"
		// trace below.
		String hciHostPortInfo = "HCI (host=" + host + ", port=" + Integer.valueOf(portNum).toString() + ")";
		CSSDebugUtilities.printTrace("Connecting to " + hciHostPortInfo, CSSDebugUtilities.LOG_DEBUG);

		// for managing the return value for the connection
		try
		{
			connectStatus = this.connect(host, portNum);
			
			// A non-zero socket status skips Hello entirely and is returned to the caller as is.
			if (connectStatus == 0)
			{
				// Before issuing the Hello for the main task we must issue a sstask.
				if (sstask)
				{
					// The started-task request must precede Hello. It is written without reading
					// any reply.
					String startedTask = "<CSS><stask></stask></CSS>";
					this.writeData(startedTask);
						
					// If connected using a sstask Notify should not be enable.
					login.setNotify(false);
				}
				else if (!m_SupportsNotify)
				{
					login.setNotify(false);
				}

				// Send Hello to create the connection
				HCICSS hciCSS = new HCICSS();
				Hello hello = new Hello();
	
				hello.setIPAddress(this.getLocalHostAddress());
				hello.setLogin(login);
				
				// A seapn is sent only when an HCIConnection model exists for this host and port.
				if (seapn != null)
				{
					hello.setSeapn(seapn);
				}
	
				hciCSS.setRequest(hello);
				hciCSS = (HCICSS)this.writeAndReadCSSData(m_ParserInfo, hciCSS.genXML());
	
				String hciJobID = null;
				if (hciCSS.getReturnCode() == 0)
				{
					Object respObj = hciCSS.getResponse();
					if (respObj instanceof Hello)
					{
						Hello helloResp = (Hello)respObj;
	
						connectStatus = helloResp.getReturnCode();
						String reasonCode = helloResp.getReasonCode();
						
						// The TP id, job id, job name, TSO user and command authority are recorded
						// from the reply even when Hello failed.
						this.setTpId(helloResp.getTPID());
						hciJobID = helloResp.getHCIJobID();
						this.setHCIJobID(hciJobID);
						this.setHCIJobName(helloResp.getHCIJobName());
						tsoUserId = helloResp.getUserId();
						m_cmdAuth = helloResp.getCmdAuth();
						
						if (connectStatus != 0)
						{
							// Never returns normally. The exception reaches the EccException catch
							// below, which calls disconnect() and so clears m_login.
							handleHelloResponseError(connectStatus, reasonCode, hciJobID, hciConnection);
						}
						else
						{
							// flag the socketchannel that we have completed HCI
							this.setConnectionStatus(4);

							// After a successful password change, the new encrypted password
							// becomes the current one, so a later reconnect with the stored login
							// does not resend the change. An empty new password is ignored, the
							// same as null.
							if (login instanceof LoginUseridPassword)
							{
								LoginUseridPassword uipLogin = (LoginUseridPassword)login;
								String newPassword = uipLogin.getNewEncryptedPassword();
								if (newPassword != null)
								{
									if (newPassword.length() != 0)
									{
										uipLogin.setEncryptedPassword(newPassword);
										uipLogin.setNewEncryptedPassword(null);
									}
								}
							}
							
							// The login is stored only after a successful Hello.
							// reconnectWithSecurity depends on this value.
							m_login = login;
	
							if (sstask)
							{
								m_sstask = true;
							}
							
							CSSDebugUtilities.printTrace("Connected to " + hciHostPortInfo, CSSDebugUtilities.LOG_INFO);
	
							// determine the version numbers for use in later decision making
							m_cssAPIVersion = helloResp.getVersion();
							m_cssProductVersion = helloResp.getLevel();
	
							// Must follow the assignment of m_login, because postConnectEvent
							// posts nothing while m_login is null.
							this.postConnectEvent();
						}
	
					}
					else
					{
						String[] msgArgs = new String[]{respObj.getClass().getName(),
								"Hello"};
						connectStatus = -1;
						String reasonCode = hciCSS.getReasonCode();
	
						CSSDebugUtilities.printAPIError(msgArgs, -1, "css_invalid_object");
						throw createEccExceptionUsingReturnAndReasonCodes(connectStatus, reasonCode, msgArgs, connectStatus, reasonCode, msgArgs);	
					}
				}
				else
				{
					connectStatus = hciCSS.getReturnCode();
					String reasonCode = hciCSS.getReasonCode();
					
					CSSDebugUtilities.printAPIError(connectStatus, reasonCode);
					throw createEccExceptionUsingReturnAndReasonCodes(connectStatus, reasonCode, null, connectStatus, reasonCode, null);
				}
	
				// refresh the data on this particular HCIConnection / Job
				if (hciConnection != null)
				{
					// The connection model is refreshed only for a non-empty job id.
					if (hciJobID != null)
					{
						if (hciJobID.length() != 0)
						{
							// A communication manager key containing "_SSTASK." marks this as a
							// secondary connection rather than the main one.
							boolean isMainConnection = !this.m_CommunicationManagerKey.contains("_SSTASK.");
							hciConnection.refreshData(hciJobID, isMainConnection);
						}
					}
				}
			}
		}
		catch (EccException e)
		{
			// HCI-level failures drop the credentials and send Goodbye. After a failed Hello,
			// reconnectWithSecurity therefore fails with hci_no_login_credentials.
			connectStatus = -1;
			this.disconnect();
			throw e;
		}
		catch (Exception e)
		{
			// Unexpected failures, including a reply that is not an HCICSS, keep the credentials
			// and skip Goodbye.
			connectStatus = -1;
			this.disconnect(true, false);
			
			String reasonTextKey = null;
			if (sstask) { reasonTextKey = "hci_sstask_connect_error"; }
			else { reasonTextKey = "hci_connect_error"; }
			
			throwEccException(e, reasonTextKey, host, portNum);
		}

		return connectStatus;
	}
	
	private void handleHelloResponseError(int rc, String reasonCode, String jobId, HCIConnection hciConnection) throws EccException
	{			
		// Only return code 8 with reason 00000001 or 00000002 becomes a PasswordException. Every
		// other code becomes a plain API error.
		if ((rc == 8) && ((INCORRECT_PASSWORD_REASON_CODE.equals(reasonCode)) || (EXPIRED_PASSWORD_REASON_CODE.equals(reasonCode))))
		{
			// if the HCI job changed since the last authentication, flag the reason code as recycled
			if (hciConnection != null)
			{
				if (!jobId.equalsIgnoreCase(hciConnection.getHCIJobID()))
				{
					// For example, "00000001" becomes "00000001_RECYCLED" when the job id differs
					// from the one held by the connection model. The suffixed code selects the
					// message and is stored in the error info.
					reasonCode = reasonCode + "_RECYCLED";
				}
			}
			
			String message = HostServicesMessages.getInstance().getLocalizedMessage(rc, reasonCode, null);
			EccException eccException = new PasswordException(message);
			eccException.setErrorInfo(rc, reasonCode, null);
			throw eccException;				
		}
		else
		{
			throw CSSDebugUtilities.printAPIError(null, rc, reasonCode, true);
		}
	}
	
	public void checkVersionCompatibility() throws EccException
	{
		CSSDebugUtilities.checkVersionCompatibility(m_cssAPIVersion, m_cssProductVersion, getConnectionHost(), getConnectionPort());
	}

	/**
	 * This method return the user id associated with this HCI connection to a
	 * given host.
	 * 
	 * @return	The user id of the login associated with this HCI connection, or null.
	 */
	public String getUserID()
	{
		if (m_login != null)
		{
			return m_login.getUserid();
		}
		return null;
	}

	/**
	 * returns true if the socket indicates that it is connected, otherwise it is false
	 * 
	 * This is not the same as indicate that the HCI on the zOS side is still connected.
	 * 
	 * @return TRUE if connected, otherwise FALSE
	 */
	protected boolean isConnected()
	{
		return super.isSocketChannelConnected();
	}

	/**
	 * This method is used to determine if we have a live connection to the host specified by <b>host</b>,
	 * <b>port</b>, and <b>login</b>.
	 * 
	 * @param host Specifies the name of the targeted host OS. This may also be an IP address.
	 * @param port Specifies the HCI port number of the targeted host.
	 * @param login Specifies the instance of the HCI-Login which was passed when attempting to connect security.
	 * @return TRUE if there is an HCI connection to the specified host, otherwise FALSE
	 */
	protected boolean isConnectedTo(String host, int port, Login login)
	{
		if (!super.isSocketChannelConnectedTo(host, port))
		{
			return false;
		}
		// The socket must be connected to this host and port, and the stored login must match the
		// given one.
		return (m_login != null) && m_login.isSameLogin(login);
	}

	/**
	 * This method will read data from the socket into a CSSXMLParser and return the resulting object.  It will
	 * use the HCIInputStream DataQueue to retrieve the data in synchronized mode.  This method will 
	 * block until data is received from the socket depending upon how the socket was created.
	 * 
	 * @param parserInfo The CSSXMLParserInfo to use to parse the data.
	 * @return The object parsed from the socket data.
	 * @exception IOException
	 * @exception SAXException
	 */
	public Object readCSSData(CWXMLParserInfo parserInfo) throws IOException, SAXException
	{
		return readCSSData(parserInfo, true);
	}
	
	/**
	 * This method will read data from the socket into a CSSXMLParser and return the resulting object.  It will
	 * use the HCIInputStream DataQueue to retrieve the data in synchronized mode.  This method will 
	 * block until data is received from the socket unless allowTimeout is set to true.
	 * 
	 * @param parserInfo The CSSXMLParserInfo to use to parse the data.
	 * @param allowTimeout Whether or not to timeout while waiting for data from the socket.
	 * @return The object parsed from the socket data.
	 * @exception IOException
	 * @exception SAXException
	 */
	public Object readCSSData(CWXMLParserInfo parserInfo, boolean allowTimeout) throws IOException, SAXException
	{
		// A new parser is built for every read.
		return readAndParseData(allowTimeout, new CSSXMLParser(parserInfo));
	}

	/**
	 * This method will read data from the socket and return the resulting object.  It will
	 * use the HCIInputStream DataQueue to retrieve the data in synchronized mode.  This method will 
	 * block until data is received from the socket depending upon how the socket was created.
	 * 
	 * @param parser The CWXMLParser to use to parse the data.
	 * @return The object parsed from the socket data.
	 * @exception IOException
	 * @exception SAXException
	 */
	public Object readAndParseData(CWXMLParser parser) throws IOException, SAXException
	{
		return readAndParseData(true, parser);
	}
	
	/**
	 * This method will read data from the socket and return the resulting object.  It will
	 * use the HCIInputStream DataQueue to retrieve the data in synchronized mode.  This method will 
	 * block until data is received from the socket unless allowTimeout is set to true.
	 * 
	 * @param allowTimeout Whether or not to timeout while waiting for data from the socket.
	 * @param parser The CWXMLParser to use to parse the data.
	 * @return The object parsed from the socket data.
	 * @exception IOException
	 * @exception SAXException
	 */
	public Object readAndParseData(boolean allowTimeout, CWXMLParser parser) throws IOException, SAXException
	{
		byte[] msgIn = readRawData(allowTimeout);
		return parser.parse(msgIn);
	}

	/**
	 * This method will read data from the socket and return the resulting byte array.  It will
	 * use the HCIInputStream DataQueue to retrieve the data in synchronized mode.  This method
	 * will block until data is received from the socket.
	 * @return The byte array retrieved from the socket.
	 * @exception IOException
	 */
	public byte[] readRawData() throws IOException
	{
		return readRawData(false);
	}
	
	/**
	 * This method will read data from the socket and return the resulting byte array.  It will
	 * use the HCIInputStream DataQueue to retrieve the data in synchronized mode.  This method will
	 * block until data is received from the socket unless allowTimeout is true.
	 * 
	 * @param allowTimeout Whether or not to timeout while waiting for data from the socket.
	 * @return The byte array retrieved from the socket.
	 * @exception IOException
	 */
	public byte[] readRawData(boolean allowTimeout) throws IOException
	{
		// Zero is passed when no timeout is wanted. Note that readRawData() defaults to no
		// timeout, while readCSSData and writeAndReadRawData default to using one.
		int millisecondReadTimeout = 0;
		if (allowTimeout)
		{
			millisecondReadTimeout = getMillisecondReadTimeout();
		}
		return readRawData(millisecondReadTimeout);
	}
	
	/**
	 * This method will read data from the socket and return the resulting byte array.  It will
	 * use the HCIInputStream DataQueue to retrieve the data in synchronized mode.
	 * 
	 * @param millisecondReadTimeout The time in milliseconds to wait for data from the queue.
	 * @return The byte array retrieved from the socket; empty if there is no input stream.
	 * @throws IOException
	 */
	public byte[] readRawData(long millisecondReadTimeout) throws IOException
	{
		// With no input stream, an empty array is returned, and a parser receives zero bytes.
		byte[] bytes = new byte[0];
		HCICommunicationInputStream inputStream = getHCICommunicationInputStream();
		if (inputStream != null)
		{
			bytes = inputStream.getDataFromQueue(millisecondReadTimeout);
		}
		return bytes;
	}


	/**
	 * This method is used to write a block of data to the established host connection.
	 * This is a blocking method and will block until all of the data is sent to the host.
	 * 
	 * @param data The data to send to the host.
	 * @exception IOException
	 */
	public void writeData(String data) throws IOException
	{
		writeData(data, false);
	}

	/**
	 * This method is used to write a block of data to the established host connection.
	 * This is a blocking method and will block until all of the data is sent to the host.
	 * 
	 * @param data The data to send to the host.
	 * @param convertToUTF16 Whether or not to convert the character data to UTF-16.
	 * @exception IOException
	 */
	public void writeData(String data, boolean convertToUTF16) throws IOException
	{
		byte[] msgBytes;

		if (!convertToUTF16)
		{
			// The lower-cased copy is used only for the prefix test, so any case of "<?xml
			// version=" counts as an existing declaration. Leading whitespace defeats the test and
			// a second declaration gets prepended.
			String testData = data.toLowerCase();
			if (!testData.startsWith("<?xml version="))
						{
				// For example, "<CSS><ping/></CSS>" goes out with the 38-byte UTF-8 declaration in
				// front of it.
				data = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + data;
			}
			msgBytes = data.getBytes("UTF-8");
		}
		else
		{
			// In UTF-16 mode the 39-byte declaration stays ASCII/UTF-8 while the body is UTF-16BE
			// without a byte order mark. The data must not carry its own declaration here, because
			// none is checked for or stripped.
			byte[] headerBytes = "<?xml version=\"1.0\" encoding=\"UTF-16\"?>".getBytes("UTF-8");
			byte[] dataBytes = data.getBytes("UTF-16BE");

			// For example, a body of "AB" gives 4 body bytes, so 43 bytes are sent in total.
			msgBytes = new byte[headerBytes.length + dataBytes.length];
			System.arraycopy(headerBytes, 0, msgBytes, 0, headerBytes.length);
			System.arraycopy(dataBytes, 0, msgBytes, headerBytes.length, dataBytes.length);
		}

		// The UTF-16 flag is passed on so the output stream knows how the payload is encoded.
		getHCICommunicationOutputStream().write(msgBytes, convertToUTF16);
	}

	/**
	 * This method is used to write a block of data to the established host connection.
	 * This is a blocking method and will block until all of the data is sent to the host.
	 * 
	 * @param msgBytes The data to send to the host.
	 * @param convertToUTF16 Whether or not the data is UTF-16.
	 * @exception IOException
	 */
	public void writeRawData(byte[] msgBytes, boolean convertToUTF16) throws IOException
	{
		getHCICommunicationOutputStream().write(msgBytes, convertToUTF16);
	}

	/**
	 * This method will write data to the host and then read and parse the data
	 * receive from the host.
	 * 
	 * @param parserInfo The CSSXMLParserInfo used to initialize the parser that will
	 * 					process the returning data.
	 * @param data The data to be written to the host.
	 * @return The object parsed from the data received from the host.
	 * @exception IOException
	 * @exception SAXException
	 */
	public Object writeAndReadCSSData(CWXMLParserInfo parserInfo, String data) throws IOException, SAXException
	{
		return writeAndReadCSSData(parserInfo, data, true);
	}
	
	/**
	 * This method will write data to the host and then read and parse the data
	 * receive from the host.
	 * 
	 * @param parserInfo The CSSXMLParserInfo used to initialize the parser that will
	 * 					process the returning data.
	 * @param data The data to be written to the host.
	 * @param allowTimeout Whether or not to timeout while waiting for data from the socket.
	 * @return The object parsed from the data received from the host.
	 * @exception IOException
	 * @exception SAXException
	 */
	public Object writeAndReadCSSData(CWXMLParserInfo parserInfo, String data, boolean allowTimeout) throws IOException, SocketTimeoutException, SAXException
	{
		writeData(data);
		return readCSSData(parserInfo, allowTimeout);
	}

	/**
	 * This method will write data to the host and then read and parse the data
	 * receive from the host.
	 * 
	 * @param data The data to be written to the host.
	 * @param parser The CWXMLParser used to parse the returning data.
	 * @return The object parsed from the socket data.
	 * @exception IOException
	 * @exception SAXException
	 */
	public Object writeAndReadParseData(String data, CWXMLParser parser) throws IOException, SAXException
	{
		return writeAndReadParseData(data, parser, true);
	}
	
	/**
	 * This method will write data to the host and then read and parse the data
	 * receive from the host.
	 * 
	 * @param data The data to be written to the host.
	 * @param parser The CWXMLParser used to parse the returning data.
	 * @param allowTimeout Whether or not to timeout while waiting for data from the socket.
	 * @return The object parsed from the socket data.
	 * @exception IOException
	 * @exception SAXException
	 */
	public Object writeAndReadParseData(String data, CWXMLParser parser, boolean allowTimeout) throws IOException, SAXException
	{
		writeData(data);
		return readAndParseData(allowTimeout, parser);
	}

	public byte[] writeAndReadRawData(String data) throws IOException
	{
		return writeAndReadRawData(data, true);
	}

	public byte[] writeAndReadRawData(String data, boolean allowTimeout) throws IOException
	{
		writeData(data);
		return readRawData(allowTimeout);
	}
	/**
	 * This method is used to disconnect from the current host.
	 * 
	 * @param preserveCredentials preserve the login credentials and login status
	 */
	public void disconnect(boolean preserveCredentials)
	{
		disconnect(preserveCredentials, true);
	}

	/**
	 * This method is used to disconnect from the current host.
	 * 
	 * @param preserveCredentials preserve the login credentials
	 * @param sayGoodBye communicate the client's intention to close the connection
	 */
	protected void disconnect(boolean preserveCredentials, boolean sayGoodBye)
	{
		super.disconnectSocketChannel(preserveCredentials, sayGoodBye);
		
		// The superclass disconnect runs first. Multitask and started-task flags are always reset,
		// so enableMultitask must be reissued after reconnecting.
		if (preserveCredentials == false)
		{
			m_login = null;
		}

		m_Multitask = false;
		m_sstask = false;

		// flag the root
		HCICommunicationsManager.removeConnectedHCICommunication(this);
	}

	/**
	 * This method is used to disconnect from the current host.
	 * 
	 */
	public void disconnect()
	{
		disconnect(false);
	}

	/**
	 * Method used internally to clear the contents of the queue used by the Communication HCI layer 
	 */
	protected void clearDataQueue()
	{
		HCICommunicationInputStream inputStream = getHCICommunicationInputStream();
		if (inputStream != null)
		{
			getHCICommunicationInputStream().clearDataQueue();
		}
	}

	/**
	 * This method is used to issue the HCI-GetList and closes the connection afterwards.
	 * 
	 * @return	The combined GetList response, or null if there is no socket channel.
	 *  
	 * @exception EccException
	 */
	public Object getSystemList() throws EccException
	{
		return getSystemList(true);
	}

	/**
	 * This method is used to issue the HCI-GetList. All response segments are
	 * appended to the first one.
	 * 
	 * @param closeConnection Whether or not to disconnect afterwards.
	 * @return	The combined GetList response, or null if there is no socket channel.
	 *  
	 * @exception EccException
	 */
	public Object getSystemList(boolean closeConnection) throws EccException
	{
		// the return object from get list request
		XMLMultiRespService getListResp = null;

		try
		{
			HCICSS hciCSS = null;
			Object respObj = null;
			int hciRC = 0;
			String reasonCode = null;

			// see if we have a connection
			if (this.getSocketChannel() != null)
			{
				// create and fill in the getlist request
				hciCSS = new HCICSS();
				GetList getListReq = new GetList();
				getListReq.setIPAddress(this.getLocalHostAddress());
				hciCSS.setRequest(getListReq);

				// write the request and read the response
				hciCSS = (HCICSS)writeAndReadCSSData(m_ParserInfo, hciCSS.genXML());

				// handle return code
				hciRC = hciCSS.getReturnCode();
				if (hciRC == 0)
				{
					respObj = hciCSS.getResponse();
					if (respObj instanceof XMLMultiRespService)
					{
					
						// get the first return segment
						getListResp = (XMLMultiRespService)respObj;

						// read segments until the last one was returned
						while (true)
						{
							// The loop ends only when isLastResponse() on the accumulated first
							// segment becomes true. It relies on append carrying the last-response
							// state of the appended segment forward.
							if (getListResp.isLastResponse()) 
							{
								hciRC = getListResp.getReturnCode();
								// 160 is accepted as well as 0. Only the final segment's return
								// code is examined.
								if ((hciRC != 0) && (hciRC != 160))
								{
									hciRC = getListResp.getReturnCode();
									reasonCode = getListResp.getReasonCode();
	
									CSSDebugUtilities.printAPIError(hciRC, reasonCode);
									getListResp = null;
									throw createEccExceptionUsingReturnAndReasonCodes(hciRC, reasonCode, null, hciRC, reasonCode, null);
								}
								break;
							}

							// get the next segment
							hciCSS = (HCICSS)readAndParseData(m_Parser);
							respObj = hciCSS.getResponse();
							if (respObj instanceof XMLMultiRespService)
							{
								XMLMultiRespService nextGetList = (XMLMultiRespService)hciCSS.getResponse();
								// append this segement to the results
								getListResp.append(nextGetList);
							}
							else
							{
								// A segment that is not an XMLMultiRespService stops the loop, and
								// the check below then turns it into a css_invalid_object error.
								break;
							}
						}

						if ((respObj instanceof XMLMultiRespService) == false)
						{
							// if the return object wasn't what we expected then throw an exceptiom
							String[] msgArgs = new String[]{respObj.getClass().getName(),
									"GetList"};
							hciRC = -1;
							reasonCode = hciCSS.getReasonCode();
	
							CSSDebugUtilities.printAPIError(msgArgs, -1, "css_invalid_object");
							throw createEccExceptionUsingReturnAndReasonCodes(hciRC, reasonCode, msgArgs, hciRC, reasonCode, msgArgs);
						}
					}
					else
					{
						// if the return object wasn't what we expected then throw an exceptiom
						String[] msgArgs = new String[]{respObj.getClass().getName(),
								"GetList"};
						hciRC = -1;
						reasonCode = hciCSS.getReasonCode();
						
						CSSDebugUtilities.printAPIError(-1, "css_invalid_object");
						throw createEccExceptionUsingReturnAndReasonCodes(hciRC, reasonCode, msgArgs, hciRC, reasonCode, msgArgs);
					}
				}
				else
				{
					hciRC = hciCSS.getReturnCode();
					reasonCode = hciCSS.getReasonCode();
					
					CSSDebugUtilities.printAPIError(hciRC, reasonCode);
					throw createEccExceptionUsingReturnAndReasonCodes(hciRC, reasonCode, null, hciRC, reasonCode, null);
				}
			}
		}
		catch (EccException e)
		{
			throw e;
		}
		catch (SocketException e)
		{
			EccException eccException = printExceptionAndConvertToEccException(e, "hci_secure_protocol_error", getConnectionHost(), getConnectionPort());
			throw eccException;
		}
		catch (IOException e)
		{
			EccException eccException = printExceptionAndConvertToEccException(e, "hci_connection_error", getConnectionHost(), getConnectionPort());
			throw eccException;
		}
		catch (Exception e)
		{
			EccException eccException = printExceptionAndConvertToEccException(e, "hci_connect_error", getConnectionHost(), getConnectionPort());
			throw eccException;
		}
		finally
		{
			// if we have a connection then disconnect
			if (closeConnection)
			{
				this.disconnect();
			}
		}

		return getListResp;
	}

	/**
	 * This method is used to issue the HCI-Ping to the currently connected host.
	 * 
	 * @return The status (boolean) of the ping.  'true' indicates it was received.
	 * @exception EccException
	 */
	public boolean pingHost()throws EccException
	{
		// The no-argument form closes the connection after pinging.
		return pingHost(true);
	}

	/**
	 * This method is used to issue the HCI-Ping to the currently connected host.
	 * 
	 * @return The status (boolean) of the ping.  'true' indicates it was received.
	 * @exception EccException
	 */
	public boolean pingHost(boolean closeConnection)throws EccException
	{
		try
		{
			// see if we have a connection
			if (this.getSocketChannel() == null)
			{
				String reasonCode = "hci_not_connected_error";
				throw createEccExceptionUsingReturnAndReasonCodes(-1, reasonCode, null, -1, reasonCode, null);
			}
			
			HCICSS hciCSS = null;
			Object respObj = null;
			int hciRC = 0;
			String hciReasonCode = null;

			// create and fill in the ping request
			hciCSS = new HCICSS();
			Ping pingReq = new Ping();
			hciCSS.setRequest(pingReq);

			// write the request and read the response
			hciCSS = (HCICSS)writeAndReadCSSData(m_ParserInfo, hciCSS.genXML());

			// handle return code
			hciRC = hciCSS.getReturnCode();
			hciReasonCode = hciCSS.getReasonCode();
			if (hciRC == 0)
			{
				respObj = hciCSS.getResponse();
				if (respObj instanceof Ping)
				{
					// if the status ok, then process it
					Ping pingResp = (Ping)respObj;
					hciRC = pingResp.getReturnCode();
					// The Ping body's return code 160 is treated as success, like 0.
					if ((hciRC == 0) || (hciRC == 160))
					{
						// return true to indicate positive response
						return true;
					}
					else
					{
						// set the return code and throw an exception
						hciRC = pingResp.getReturnCode();
						String reasonCode = pingResp.getReasonCode();

						CSSDebugUtilities.printAPIError(hciRC, reasonCode);
						pingResp = null;
						throw createEccExceptionUsingReturnAndReasonCodes(hciRC, reasonCode, null, hciRC, reasonCode, null);
					}
				}
				else
				{
					// if the return object wasn't what we expected then throw an exceptiom
					String[] msgArgs = new String[]{respObj.getClass().getName(),
							"Ping"};
					hciRC = -1;
					String reasonCode = hciCSS.getReasonCode();
					
					CSSDebugUtilities.printAPIError(msgArgs, -1, "css_invalid_object");
					throw createEccExceptionUsingReturnAndReasonCodes(hciRC, reasonCode, msgArgs, hciRC, reasonCode, msgArgs);
				}
			}
			else if ((hciRC == 0xA0) && (hciReasonCode.equalsIgnoreCase("0000000C")))
			{
				// An outer return code of 0xA0 (160) with reason "0000000C" is also counted as a
				// successful ping.
				return true;
			}
			else
			{
				hciRC = hciCSS.getReturnCode();
				String reasonCode = hciCSS.getReasonCode();
				
				CSSDebugUtilities.printAPIError(hciRC, reasonCode);
				throw createEccExceptionUsingReturnAndReasonCodes(hciRC, reasonCode, null, hciRC, reasonCode, null);
			}
		}
		catch (EccException e)
		{
			throw e;
		}
		catch (SocketException e)
		{
			EccException eccException = printExceptionAndConvertToEccException(e, "hci_secure_protocol_error", getConnectionHost(), getConnectionPort());
			throw eccException;
		}
		catch (IOException e)
		{
			EccException eccException = printExceptionAndConvertToEccException(e, "hci_connection_error", getConnectionHost(), getConnectionPort());
			throw eccException;
		}
		catch (Exception e)
		{
			EccException eccException = printExceptionAndConvertToEccException(e, "hci_connect_error", getConnectionHost(), getConnectionPort());
			throw eccException;
		}
		finally
		{
			// if we have a connection then disconnect
			if (closeConnection)
			{
				// Status 4 (an HCI session was completed) keeps the credentials so
				// reconnectWithSecurity can be used. Otherwise they are dropped. Neither path
				// sends Goodbye.
				if (getConnectionStatus() == CONNECTED_WITH_CREDENTIALS)
				{
					this.disconnect(true, false);
				}
				else
				{
					this.disconnect(false, false);
				}
			}
		}
	}

	/**
	 * This method is used to issue the LMS QUERY request for the base collection.
	 * 
	 * @return The query response object (Query).
	 * @exception EccException 
	 */
	public Object lmsQuery() throws EccException
	{
		// The code sent is the last six digits of the current millisecond clock, e.g.
		// "...1700123456" gives "123456". The "000000" prefix keeps substring from going negative
		// if the clock value has fewer than six digits.
		String validationCode = "000000" + Long.toString(System.currentTimeMillis());
		int len = validationCode.length();
		validationCode = validationCode.substring(len - 6);

		try
		{
			HCICSS hciCSS = null;
			Lms lms = null;
			Query queryReq = null;
			int hciRC = 0;
			String hciReasonCode = null;

			// create and fill in the lms query request
			hciCSS = new HCICSS();
			lms = new Lms();
			hciCSS.setRequest(lms);
			queryReq = new Query();
			lms.setQueryReq(queryReq);
			queryReq.setValidationCode(validationCode);
			hciCSS = (HCICSS)writeAndReadCSSData(m_ParserInfo, hciCSS.genXML());

			// handle return code
			hciRC = hciCSS.getReturnCode();
			hciReasonCode = hciCSS.getReasonCode();
			if (hciCSS.getReturnCode() != 0)
			{
				CSSDebugUtilities.printAPIError(hciRC, hciReasonCode);
				throw createEccExceptionUsingReturnAndReasonCodes(hciRC, hciReasonCode, null, hciRC, hciReasonCode, null);
			}
			Object respObj = hciCSS.getResponse();
			Lms lmsResp = CSSDebugUtilities.verifyInstance(respObj, Lms.class);
			Query queryResp = lmsResp.getQueryResp();
			int returnCode = queryResp.getReturnCode();

			// The validation code is checked only when the query succeeded. A Query with a
			// non-zero return code is returned to the caller without any exception.
			if (returnCode == 0)
			{
				String calcValidationCode = this.calculateValidationCode(validationCode);
				String queryValidationCode = queryResp.getRetValidationCode();

				// A mismatch is reported as "hci_invalid_validationcode" with return code -1, even
				// though the host reported success.
				if (queryValidationCode.equals(calcValidationCode) == false)
				{
					int errorReturnCode = -1;
					String errorReasonCode = "hci_invalid_validationcode";
					throw createEccExceptionUsingReturnAndReasonCodes(errorReturnCode, errorReasonCode, null, errorReturnCode, errorReasonCode, null);
				}
			}
			return queryResp;
		}
		catch (EccException e)
		{
			throw e;
		}
		catch (SocketException e)
		{
			EccException eccException = printExceptionAndConvertToEccException(e, "hci_secure_protocol_error", getConnectionHost(), getConnectionPort());
			throw eccException;
		}
		catch (Exception e)
		{
			EccException eccException = printExceptionAndConvertToEccException(e, "hci_connect_error", getConnectionHost(), getConnectionPort());
			throw eccException;
		}
	}

	/**
	 * This method is used to issue the HCI-Multitask to the currently connected host.
	 * 
	 * @return	The status (boolean) of the multitask request.  'true' indicates it was
	 *			honored.
	 * @exception EccException
	 */
	public boolean enableMultitask() throws EccException
	{
		try
		{
			// Repeat calls after success return true without contacting the host.
			if(m_Multitask)
			{
				return m_Multitask;
			}
			
			// see if we have a connection
			if (this.getSocketChannel() == null)
			{
				String reasonCode = "hci_not_connected_error";
				throw createEccExceptionUsingReturnAndReasonCodes(-1, reasonCode, null, -1, reasonCode, null);
			}
			
			HCICSS hciCSS = null;
			Object respObj = null;
			int hciRC = 0;

			// create and fill in the multitask request
			hciCSS = new HCICSS();
			Multitask multitaskReq = new Multitask();
			hciCSS.setRequest(multitaskReq);

			// write the request and read the response
			hciCSS = (HCICSS) writeAndReadCSSData(m_ParserInfo, hciCSS.genXML());

			// handle return code
			hciRC = hciCSS.getReturnCode();
			if (hciRC == 0)
			{
				// if the multitask status ok, then check for additional completion codes
				respObj = hciCSS.getResponse();
				if (respObj instanceof Multitask)
				{
					Multitask multitaskResp = (Multitask) respObj;
					hciRC = multitaskResp.getReturnCode();
					if ((hciRC == 0))
					{
						m_Multitask = true;
					}
					else
					{
						// set the return code and throw an exception
						hciRC = multitaskResp.getReturnCode();
						String reasonCode = multitaskResp.getReasonCode();

						CSSDebugUtilities.printAPIError(hciRC, reasonCode);
						multitaskResp = null;
						throw createEccExceptionUsingReturnAndReasonCodes(hciRC, reasonCode, null, hciRC, reasonCode, null);
					}
				}
				else
				{
					// if the return object wasn't what we expected then throw an exceptiom
					String[] msgArgs = new String[]{respObj.getClass().getName(),
							"Multitask"};
					hciRC = -1;
					String reasonCode = hciCSS.getReasonCode();
					
					CSSDebugUtilities.printAPIError(msgArgs, hciRC, "css_invalid_object");
					throw createEccExceptionUsingReturnAndReasonCodes(hciRC, reasonCode, msgArgs, hciRC, reasonCode, msgArgs);
				}
			}
			else
			{
				// set the return code and throw an exception
				hciRC = hciCSS.getReturnCode();
				String reasonCode = hciCSS.getReasonCode();
				
				CSSDebugUtilities.printAPIError(hciRC, reasonCode);
				throw createEccExceptionUsingReturnAndReasonCodes(hciRC, reasonCode, null, hciRC, reasonCode, null);
			}
		}
		catch (EccException ex)
		{
			throw ex;
		}
		catch (Exception ex)
		{
			EccException eccException = printExceptionAndConvertToEccException(ex, "hci_connect_error", getConnectionHost(), getConnectionPort());
			throw eccException;
		}

		// Reached only when the Multitask response returned 0. Every other path throws.
		return m_Multitask;
	}

	/**
	 * This method will create a MVS task running the specified program.
	 * 
	 * @param programName The name of the program to be run.
	 * @return A string containing the taskId for the task.
	 * @exception EccException
	 */
	public String createTask(String programName) throws EccException
	{
		try
		{
			int returnCode = -1;
			String reasonCode = null;
			String[] msgArgs = null;
			if (this.getSocketChannel() != null)
			{
				// create and fill in the create task request
				HCICSS hciCSS = new HCICSS();
				CreateTask createTaskReq = new CreateTask();
				createTaskReq.setProgramName(programName);
				hciCSS.setRequest(createTaskReq);

				// write the request and read the response
				hciCSS = (HCICSS) writeAndReadCSSData(m_ParserInfo, hciCSS.genXML());

				// handle return code
				int hciRC = hciCSS.getReturnCode();
				if (hciRC == 0)
				{
					Object respObj = hciCSS.getResponse();
					if (respObj instanceof CreateTask)
					{
						CreateTask createTaskResp = (CreateTask) respObj;
						returnCode = createTaskResp.getReturnCode();
						if (returnCode == 0)
						{
							return createTaskResp.getTaskId();
						}
						
						// For 0x76D and 0x76F the host's reason text becomes the single message
						// argument, and the reason code used is "00000000".
						if ((returnCode == 0x76D) || (returnCode == 0x76F))
						{
							reasonCode = "00000000";
							msgArgs = new String[1];
							msgArgs[0] = createTaskResp.getReasonCode();
						}
						else if (returnCode == 0x770)
						{
							reasonCode = "00000000";
							String reasonText = createTaskResp.getReasonCode();
							msgArgs = new String[2];
							// The 0x770 reason text is split into its first three characters and
							// everything after the fourth. For example, "ABC-detail" gives "ABC"
							// and "detail". Text shorter than four characters throws and is
							// reported as hci_connect_error.
							msgArgs[0] = reasonText.substring(0,3);
							msgArgs[1] = reasonText.substring(4);
						}
						else
						{
							reasonCode = createTaskResp.getReasonCode();
						}
					}
					else
					{
						returnCode = -1;
						reasonCode = "css_invalid_object";
						msgArgs = new String[2];
						msgArgs[0] = respObj.getClass().getName();
						msgArgs[1] = "CreateTask";
					}
				}
				else
				{
					returnCode = hciCSS.getReturnCode();
					reasonCode = hciCSS.getReasonCode();
				}
			}
			else
			{
				returnCode = -1;
				reasonCode = "hci_not_connected_error";
			}

			// Every path that did not return a task id ends here with an exception.
			CSSDebugUtilities.printAPIError(returnCode, reasonCode);
			throw createEccExceptionUsingReturnAndReasonCodes(returnCode, reasonCode, msgArgs, returnCode, reasonCode, msgArgs);
		}
		catch (EccException ex)
		{
			throw ex;
		}
		catch (Exception ex)
		{
			EccException eccException = printExceptionAndConvertToEccException(ex, "hci_connect_error", getConnectionHost(), getConnectionPort());
			throw eccException;
		}
	}

	/**
	 * This method will start a MVS job running the specified user script and user program. 
	 * 
	 * @param userProcedureName The name of the user script (procedure) to be run.
	 * @param userProgramName The name of the user program to be run.
	 * @return A string containing the jobId for the Mainframe job.
	 * @exception EccException
	 */
	public String runUserTask(String userProcedureName, String userProgramName) throws EccException
	{
		int returnCode = -1;
		String reasonCode = null;
		String[] msgArgs = null;
		try
		{
			// build the RunUser to request to submit the user script
			HCICSS hciCSS = new HCICSS();
			RunUser runUser= new RunUser();
			runUser.setProceduremName(userProcedureName);
			runUser.setProgramName(userProgramName);
			hciCSS.setRequest(runUser);

			// write the request and read the response
			hciCSS= (HCICSS) writeAndReadCSSData(m_ParserInfo, hciCSS.genXML());

			// handle return code
			if (hciCSS.getReturnCode() == 0)
			{
				Object respObj = hciCSS.getResponse();
				if (respObj instanceof RunUser)
				{
					RunUser runUserResp = (RunUser) respObj;
					// get the return code
					returnCode = runUserResp.getReturnCode();
					// get the reason code
					reasonCode = runUserResp.getReasonCode();
					// A non-zero RunUser return code falls through with the RunUser codes and no
					// message arguments.
					if (returnCode == 0)
					{
						// return the assigned jobId for the submitted user script
						return runUserResp.getJobId();
					}	
				}
				else
				{
					returnCode = hciCSS.getReturnCode();
					reasonCode = hciCSS.getReasonCode();
				}
			}
			else
			{
				// An outer failure is reported as hci_runuser_error. Its arguments are the
				// procedure, the program and the host's return and reason codes.
				returnCode = -1;
				reasonCode = "hci_runuser_error";
				msgArgs = new String[4];
				msgArgs[0] = userProcedureName;
				msgArgs[1] = userProgramName;
				msgArgs[2] = Integer.toString(hciCSS.getReturnCode());
				msgArgs[3] = hciCSS.getReasonCode();
			}
			CSSDebugUtilities.printAPIError(msgArgs, returnCode, reasonCode);
			throw createEccExceptionUsingReturnAndReasonCodes(returnCode, reasonCode, msgArgs, returnCode, reasonCode, msgArgs);
		}
		catch (EccException ex)
		{
			throw ex;
		}
		catch (IOException ex)
		{
			// SocketException is an IOException, so it also ends up here as hci_runuser_exception.
			returnCode = -1;
			reasonCode = "hci_runuser_exception";
			msgArgs = new String[3];
			msgArgs[0] = userProcedureName;
			msgArgs[1] = userProgramName;
			msgArgs[2] = ex.getLocalizedMessage();
			CSSDebugUtilities.printAPIError(msgArgs, returnCode, reasonCode);
			throw createEccExceptionUsingReturnAndReasonCodes(returnCode, reasonCode, msgArgs, returnCode, reasonCode, msgArgs);
		}
		catch (Exception ex)
		{
			EccException eccException = printExceptionAndConvertToEccException(ex, "hci_connect_error", getConnectionHost(), getConnectionPort());
			throw eccException;
		}
	}

	/**
	 * This method is used to calculate the query validation. It returns a string
	 * contains the calculated validation code based on the input string.
	 * 
	 * @param validationCode
	 * @return A string contains the calculated validation code
	 */
	private String calculateValidationCode(String validationCode)
	{
		// Derives the 8-digit reply expected from the host for a 6-digit validation code. For
		// "123456": i = 123456 * 100 * (5 + 1) = 74073600; adding "234" gives 74073834; XOR 0x9696
		// gives 74109052; dividing by ('1' + 1) = 2 gives 37054526; adding "1234" gives
		// "37055760".
		int i = 0;
		int j = 0;
		String computedValue = null;

		// The input must be exactly six decimal digits, because charAt(4) and substring(0, 4)
		// index into it. The largest product, 999999 * 100 * 10 = 999999000, still fits in an int.
		i = Integer.parseInt(validationCode);
		String wk = validationCode;
		// Masking a digit character '0'..'9' (0x30..0x39) with 0x0F yields its numeric value, so j
		// here ranges from 1 to 10 and the later division never divides by zero.
		j = wk.charAt(4) & 0x0F;
		j += 1;
		i = (i * 100) * j;
		j = Integer.parseInt(wk.substring(1, 4));
		i += j;
		// The XOR changes only the low 16 bits, so the sign and the size of i stay as they were.
		i = i ^ 0x9696;
		j = wk.charAt(0) & 0x0F;
		j += 1;
		i = i / j;
		j = Integer.parseInt(wk.substring(0, 4));
		i += j;
		// A result longer than eight digits is cut to its last eight. For example, 1000009998
		// becomes "00009998", and only those digits are compared with the host's value.
		String tempVal = "0000000" + Integer.toString(i);
		int len = tempVal.length();
		computedValue = tempVal.substring(len - 8);
		return computedValue;
	}

/* -------------------------------------------------------------------------
 * Overrides of HCICommunicationSocketChannel
 * ------------------------------------------------------------------------- */

	@Override
	protected void sayGoodbye() throws IOException
	{
		// only when the connection was started or established
		if ((getConnectionStatus() & IS_CONNECTED) != 0)
		{
			// if we are actually connected, let the host know we are outta here (on the socket)
			if (getSocketChannel() != null && getSocketChannel().isConnected())
			{
				HCICSS hciCSS = new HCICSS();
				Goodbye goodbyeReq = new Goodbye();
				hciCSS.setRequest(goodbyeReq);
				// Goodbye is written without waiting for a reply.
				writeData(hciCSS.genXML());
			}
		}
	}

	/**
	 * This method returns the local host address as a string.
	 * 
	 * @return A string containing the local IP address.
	 */
	public String getLocalHostAddress()
	{
		return HostServicesCommonUtilities.getInstance().getLocalHostAddress();
	}

	/**
	 * This method returns the local host port as an integer. TCP/IP picks a
	 * session number for any outgoing request to a server.
	 * 
	 * @return A integer representing the local port.
	 */
	public int getLocalHostPort()
	{
		int port = -1;

		if (super.getSocketChannel() != null)
		{
			if (super.getSocketChannel().isConnected())
			{
				// Returns -1 when there is no channel or it is not connected.
				port = super.getSocketChannel().socket().getLocalPort();
			}
		}
		return port;
	}

	/**
	 * This method is used to add an instance of a command set to this HCI
	 * communication object. This command set will be available to all processes
	 * that use the HCI communication object.
	 * 
	 * @param commandSet Typically one of the derivatives of the command sets (eg.
	 *                   JESCommandSet) but this can be any class derived from
	 *                   ICommandSet.
	 */
	public void addCommandSet(ICommandSet commandSet)
	{
		String commandSetName = commandSet.getCommandSetName();
		if (m_CommandSets == null)
		{
			m_CommandSets = new Hashtable<String, ICommandSet>();
		}
		// A command set with the same name replaces the previous one. Hashtable rejects a null
		// name or value with a NullPointerException.
		m_CommandSets.put(commandSetName, commandSet);
	}

	/**
	 * This method is used to retrieve an instance of a command set from this HCI
	 * communication object. Generally this will be used to retrieve an instance of
	 * one of the HCI derived command sets.
	 * 
	 * @return A command set instance of the specified name.
	 */
	public ICommandSet getCommandSet(String commandSetName)
	{
		if (m_CommandSets != null)
		{
			// Returns null when no command sets have been added.
			return m_CommandSets.get(commandSetName);
		}
		return null;
	}

	public boolean getSSTASK()
	{
		return m_sstask;
	}

	public boolean getMultitask()
	{
		return m_Multitask;
	}

	/* (non-Javadoc)
	 * @see com.elnetec.ecc.core.communications.HCICommunicationSocketChannel#clearInputBuffer()
	 */
	@Override
	public void clearInputBuffer() throws IOException
	{
		// The socket buffer is cleared before the queued messages.
		super.clearInputBuffer();
		clearDataQueue();
	}

	private EccException createEccExceptionUsingReturnAndReasonCodes(int rc,
			String reason, String[] args, int errorInfoRC,
			String errorInfoReason, String[] errorInfoArgs) 
	{

		String exMessage = CSSDebugUtilities.getReasonText(rc, reason, args);
		
		EccException eccException = new EccException(exMessage);

		// The message is built from rc, reason and args, while the error info is stored from the
		// separate error-info arguments. Every caller here passes the same values for both.
		eccException.setErrorInfo(errorInfoRC, errorInfoReason, errorInfoArgs);
		
		return eccException;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#toString()
	 */
	public String toString()
	{
		StringBuffer strBuff = new StringBuffer();
		strBuff.append("HCICommunication@" + Integer.toHexString(hashCode()));
		strBuff.append(" [Host: " + this.getConnectionHost());
		strBuff.append(" Port: " + this.getConnectionPort());
		if (m_login != null)
		{
			strBuff.append(" User: " + m_login.getUserid());
		}
		strBuff.append("]");
		return strBuff.toString();
	}

	/* (non-Javadoc)
	 * @see com.elnetec.ecc.core.communications.HCICommunicationSocketChannel#postDisconnectEvent()
	 */
	protected void postDisconnectEvent()
	{
		if (m_login != null)
		{
			if (this.getConnectionHost() != null && this.getConnectionPort() != 0)
			{
				if (processingInactivity())
				{
					try
					{
						HostServicesEvent hsEvent = new HostServicesEvent("HCI_DISCONNECT_EVENT", 
								HostURI.createInstanceForHCIHost(this.getConnectionHost(), this.getConnectionPort()), m_login.getUserid());
						// EVENT_DATA carries the start time, in milliseconds, of the session that
						// is ending.
						hsEvent.setProperty("EVENT_DATA", new Long(this.m_ConnectionTime));
						HostServicesEventManager.getInstance().postEvent(hsEvent);
					}
					catch (URISyntaxException e)
					{
						logger.error(e.getMessage());
					}
				}
			}
		}
		// Reset on every disconnect, even when no event was posted, so the next connection reads
		// the timeout again.
		m_InactivityTimeoutMinutes = UPDATE_INACTIVITY_VALUE;
	}

	/* (non-Javadoc)
	 * @see com.elnetec.ecc.core.communications.HCICommunicationSocketChannel#postConnectEvent()
	 */
	protected void postConnectEvent()
	{
		// Recorded before the checks, so the disconnect event always has a start time even if no
		// connect event was posted.
		this.m_ConnectionTime = System.currentTimeMillis();

		if (m_login != null)
		{
			if (this.getConnectionHost() != null && this.getConnectionPort() != 0)
			{
				if (this.processingInactivity())
				{
					try
					{
						HostServicesEvent hsEvent = new HostServicesEvent("HCI_CONNECT_EVENT", 
								HostURI.createInstanceForHCIHost(this.getConnectionHost(), this.getConnectionPort()), m_login.getUserid());
						hsEvent.setProperty("EVENT_DATA", new Long(this.m_ConnectionTime));
						HostServicesEventManager.getInstance().postEvent(hsEvent);
					}
					catch (URISyntaxException e)
					{
						logger.error(e.getMessage());
					}
				}
			}
		}
	}

	/* (non-Javadoc)
	 * @see com.elnetec.ecc.core.communications.HCICommunicationSocketChannel#postWriteEvent()
	 */
	protected void postWriteEvent()
	{
		// refresh the inactivity timeout for this connection
		if (m_login != null)
		{
			if (this.getConnectionHost() != null && this.getConnectionPort() != 0)
			{
				// Called only to load the timeout value. Writes post no event.
				this.processingInactivity();
			}
		}
	}

	/* (non-Javadoc)
	 * @see com.elnetec.ecc.core.communications.HCICommunicationSocketChannel#postReadEvent()
	 */
	protected void postReadEvent()
	{
		if (m_login != null)
		{
			if (this.getConnectionHost() != null && this.getConnectionPort() != 0)
			{
				if (this.processingInactivity())
				{
					try
					{
						HostServicesEvent hsEvent = new HostServicesEvent("HCI_READ_ACTIVITY_EVENT", 
								HostURI.createInstanceForHCIHost(this.getConnectionHost(), this.getConnectionPort()), m_login.getUserid());
						// Read events carry the last activity time rather than the connection
						// time.
						hsEvent.setProperty("EVENT_DATA", new Long(this.getLastActivity()));
						HostServicesEventManager.getInstance().postEvent(hsEvent);
					}
					catch (URISyntaxException e)
					{
						logger.error(e.getMessage());
					}
				}
			}
		}
	}

	/**
	 * This returns the key that the HCICommunicationsManager will use to manage the HCI connections.
	 * This can be used for keeping track of like HCICommunications and for looking to see if you have
	 * any HCICommunications using a common key.
	 * 
	 * @return The HCI communications manager key.
	 */
	public String getCommunicationManagerKey()
	{
		return m_CommunicationManagerKey;
	}

	/**
	 * This returns true if we are processing activity use case; otherwise false.
	 *
	 * @returns true if we are processing activity use case; otherwise false.
	 */
	private boolean processingInactivity()
	{
		// assume we could do nothing...
		boolean processingInactivity = false;
		
		// check to see if we have not gotten the inactivity timeout value yet
		if (m_InactivityTimeoutMinutes == UPDATE_INACTIVITY_VALUE)
		{
			// we need to make sure we can do something about it...
			if (this.getConnectionHost() != null && this.getConnectionPort() != 0)
			{
				// When no model exists, the value stays at the sentinel and the lookup is retried
				// on the next call.
				HCIConnection modelHCIConnection = HCIConnectionsManager.getHCIConnection(this.getConnectionHost(), this.getConnectionPort());
				if (modelHCIConnection != null)
				{
					// if there is then get it
					m_InactivityTimeoutMinutes = modelHCIConnection.getInactivityTimeout();
				}
			}
		}
		
		// if we have to do something about it...
		if (m_InactivityTimeoutMinutes > 0)
		{
			// process accordingly
			processingInactivity = true;
		}
		
		// let the callers do what they must
		return processingInactivity;
	}

	public String getCmdAuth()
	{
		return m_cmdAuth;
	}

	public Login getLogin()
	{
		return m_login;
	}

	public String getCssAPIVersion()
	{
		return m_cssAPIVersion;
	}

	public String getTsoUserId()
	{
		return tsoUserId;
	}
	
	// checked before registering the CSS notification processor
	private static boolean notificationProcessorRegistered = false;
}
