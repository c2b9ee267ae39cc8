package com.elnetec.ecc.core.connections;

import com.elnetec.ecc.core.communications.HCICommunication;
import com.elnetec.ecc.core.communications.HCICommunicationsManager;
import com.elnetec.ecc.core.exceptions.EccException;

/**
 * Connection to HCI system.
 * 
 * 
 */

public abstract class BaseSystem extends Connection
{
	public static final int HCI = 1;
	public static final int TSO = 2;
	public static final int CICS = 4;
	public static final int USERHCI = 128;
	/**
	 * Bit flags: ALL is 1|2|4 = 7 and excludes USERHCI.
	 */
	public static final int ALL = HCI | TSO | CICS;

	protected Login m_login;
	protected LoginOptions.LoginOption m_loginOption;

	// keep active connection to remote host system
	protected HCICommunication m_hciComm;
	
	/**
	 * Stays ALL unless a subclass assigns its own type.
	 */
	protected int m_systemType = ALL;
	protected int m_ivpError = 0;
	
	protected HCIConnection m_parentHCIConnection;
	
	protected String m_systemID;

	protected BaseSystem()
	{

	}

	protected BaseSystem(String name, String host, int port, String systemID, HCIConnection hciConnection)
	{
		super(name, host, port);
		this.m_systemID = systemID;
		this.m_parentHCIConnection = hciConnection;
	}


	/**
	 * Connect to HCI using the default login option and the Login object maintained in
	 * the system object.
	 * 
	 * @return connection status
	 */
	public int connect() throws Exception
	{
		// Fills m_hciComm first so the private connect gets a non-null communication object.
		getHCIComm();
		return connect(this.m_hciComm, LoginOptions.LoginOption.DEFAULT);
	}

	/**
	 * Connect to HCI using the given login option and the Login object maintained in
	 * the system object.
	 * 
	 * @return connection status
	 */
	public int connect(LoginOptions.LoginOption loginOption) throws Exception
	{
		getHCIComm();
		return connect(this.m_hciComm, loginOption);
	}

	public void checkVersionCompatibility() throws EccException
	{
		getHCIComm();
		this.m_hciComm.checkVersionCompatibility();
	}

	/**
	 * Connect. Uses the product Login object maintained in the system object. CICS
	 * systems connect without security, all others send the Login info.
	 * 
	 * @param hciComm
	 * @return connection status, -1 if no connection was attempted
	 */
	private int connect(HCICommunication hciComm, LoginOptions.LoginOption loginOption) throws Exception
	{
		// Stays -1 whenever the login is null or the option is not DEFAULT.
		int connectStatus = -1;
		m_loginOption = loginOption;
		if (m_loginOption == LoginOptions.LoginOption.CLEAR_USERID_PASSWORD)
		{
			// Dropping the stored login means this call, and later DEFAULT calls, make no attempt
			// until setLogin is called again.
			m_login = null;
		}
		if ((m_login != null) && (m_loginOption == LoginOptions.LoginOption.DEFAULT))
		{
			// Exact equality, so a combined flag value such as ALL takes the secured path.
			if ((m_systemType == CICS))
			{
				connectStatus = hciComm.connect(getHost(), getPort());
			}
			else
			{
				connectStatus = hciComm.connectWithSecurity(getHost(), getPort(), m_login, false);
			}
		}

		return connectStatus;
	}

	@Override
	public boolean hasSystems(boolean performLoad)
	{
		return false;
	}

	@Override
	public Object[] getSystems(boolean performLoad)
	{
		return null;
	}

	public Login getLogin()
	{
		return m_login;
	}

	public void setLogin(Login login)
	{
		this.m_login = login;
	}

	public HCICommunication getHCIComm()
	{
		if (m_hciComm == null)
		{
			// Fetched once and cached, keyed by parent connection name and this system's name. The
			// parent must be set first.
			m_hciComm = HCICommunicationsManager.getHCICommunication(m_parentHCIConnection.getName(), getName());
		}
		return m_hciComm;
	}

	public int getIvpError()
	{
		return m_ivpError;
	}

	public void setIvpError(int error)
	{
		this.m_ivpError = error;
	}

	public void disconnect(boolean remove)
	{
		if (m_hciComm != null)
		{
			if (remove == false)
			{
				// Closes the link but keeps the cached object for reuse.
				disconnect(m_hciComm);
			}
			else
			{
				// Removing drops it from the manager and clears the cache. The next getHCIComm
				// fetches a new one.
				HCICommunicationsManager.removeHCICommunication(m_parentHCIConnection.getName(), getName());
				m_hciComm = null;
			}
		}
	}

	private void disconnect(HCICommunication hciComm)
	{
		if (hciComm != null)
		{
			hciComm.disconnect();
		}
	}
	
	/**
	 * Return the type of system:
	 * 
	 * <li>HCI</li> <li>TSO</li> <li>CICS</li> <li>USERHCI</li>
	 * 
	 * @return Type of System
	 */
	public int getSystemType() 
	{
		return this.m_systemType;
	}

	public HCIConnection getHCIConnection()
	{
		return m_parentHCIConnection;
	}
	
	public void setParentHCIConnection(HCIConnection parent)
	{
		this.m_parentHCIConnection = parent;
	}
	
	@Override
	public Object getParent()
	{
		return m_parentHCIConnection;
	}
	
	public boolean isConnected()
	{
		if(m_hciComm == null)
		{
			return false;
		}
		
		int status = m_hciComm.getConnectionStatus();
		// Status 0 or 1 counts as not connected. Any other value counts as connected.
		if(status == HCICommunication.DISCONNECTED || status == HCICommunication.NO_CONNECTION)
		{
			return false;
		}
		
		return true;
	}
	
	/**
	 * ping test server.
	 * 
	 * @return true if reachable, false otherwise
	 * @throws EccException 
	 */
	public boolean ping() throws EccException
	{
		return HCICommunicationsManager.pingHost(m_host, m_port);
	}
	
	public String getSysid()
	{
		return m_systemID;
	}
	
	public void setSysid(String sysid)
	{
		m_systemID = sysid;
	}
}
