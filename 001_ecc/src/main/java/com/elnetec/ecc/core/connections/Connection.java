/*
 * Base for nodes that have a name, a host and a port. setHost resolves the host given as a name or
 * an IP address into both forms, and the constants are status codes: 0 means connected, and
 * negative values mean disconnected or an error.
 */
package com.elnetec.ecc.core.connections;

import com.elnetec.ecc.core.util.INode;
import com.elnetec.frameworks.hostservices.common.utilities.HostServicesCommonUtilities;

public abstract class Connection implements INode
{

	public static final int DISCONNECTED = -1;
	public static final int CONNECTED = 0;
	public static final int SOCKETERROR = -2;
	public static final int HOSTERROR = -3;
	public static final int PORTERROR = -4;
	public static final int READERROR = -5;
	
	protected int m_port;
	protected String m_host;
	protected String m_hostIPAddress;
	private String m_name;

	public Connection()
	{

	}

	public Connection(String name, String host, int port)
	{
		this();
		setName(name);
		setHost(host);
		setPort(port);
	}

	public void setName(String name)
	{
		// The name is assigned only when none is set or when compareTo finds it different from the
		// current one.
		if ((this.m_name == null) || (this.m_name.compareTo(name) != 0))
		{
			this.m_name = name;
		}
	}

	public String getName()
	{
		return m_name;
	}

	public void setPort(int port)
	{
		m_port = port;
	}

	public int getPort()
	{
		return m_port;
	}

	public void setHost(String host)
	{
		// Resolution happens here, when the host is set. Given a host name, it is stored and its
		// IP address is looked up; given an IP address, it is stored and the host name is looked
		// up.
		boolean isIPAddress = HostServicesCommonUtilities
								.getInstance().isIPAddress(host);
		if (!isIPAddress)
		{
			m_host = host;
			m_hostIPAddress = HostServicesCommonUtilities
					.getInstance().getIPAddress(m_host);
		}
		else
		{
			m_hostIPAddress = host;
			m_host = HostServicesCommonUtilities.getInstance()
					.getHostName(m_hostIPAddress);
		}
	}

	public String getHost()
	{
		return m_host;
	}

	public String getHostIPAddress()
	{
		return m_hostIPAddress;
	}

}
