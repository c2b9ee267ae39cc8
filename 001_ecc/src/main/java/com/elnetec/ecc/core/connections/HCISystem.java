package com.elnetec.ecc.core.connections;

import com.elnetec.ecc.core.communications.HCICommunication;
import com.elnetec.ecc.core.communications.HCICommunicationsManager;
import com.elnetec.ecc.core.exceptions.EccException;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

public class HCISystem extends BaseSystem implements Serializable
{
	/************************************************************************************************************************
	 * NOTE: Do not allow changes to this class that would make it difficult to maintain serialization compatibility!
	 */
    private final static long serialVersionUID = 1929665649030272848L;   
    private final static long m_serialVersion  = 1L;     // Used when custom persisting (fields, order and types)

	private Set<String> ssTaskKeySet;         // All started tasks connected under this HCIConnection are stored in
	                                          // their own HCICommunication object.  The name of that 
	                                          // HCICommunication object is built for each started task connection by appending
	                                          // "_SSTASK.<key>" onto the existing HCIConnection name.
	                                          // To manage the started task HCICommunication objects a set containing as its
	                                          // items just the started task names (key values) are held in this field.  This
	                                          // key set gets initialized the first time a started task connection request is
	                                          // made.
	
	//--- Default Constructor ---
	public HCISystem()
	{
		super();
		m_systemType = HCI;
	}
	
	public HCISystem(String pname, String host, int port, String sysid, HCIConnection hciConn)
	{
		super(pname, host, port, sysid, hciConn);
		m_systemType = HCI;
	}
	
	//--- copy constructor ---
	public HCISystem(HCISystem that)
	{
		super(that.getName(), that.getHost(), that.getPort(), that.getSysid(), that.getHCIConnection());
		m_systemType = that.m_systemType;
		this.m_login = that.getLogin();
		
	}
	
	//--- Constructor ---
	
	public HCISystem(String pname, String host, int port, HCIConnection hciConn)
	{
		super(pname, host, port, pname, hciConn);
		m_systemType = USERHCI;
	}
	
	/**
	 * Constructs a system object with the specified parameters. The login object created will be null.
	 * 
	 * @param pname the object name the user wants. This value can be null or empty. In that case the 
	 *              sysid value is assigned to this pname.
	 * @param host the host name or address where the system is located.
	 * @param port the port number of this system.
	 * @param sysid the system id (also known as the SEAPN).
	 */
	public HCISystem(String pname, String host, int port, String sysid)
	{
		super(pname, host, port, sysid, null);
		m_systemType = HCI;
	}
	
	@Override
	protected void finalize() throws Throwable
	{
		disconnect(true);
		super.finalize();
	}
	
	// Persist only the minimum required
	private void writeObject(ObjectOutputStream out) throws IOException
	{
		out.writeLong(m_serialVersion);
		out.writeObject(getName());
		out.writeObject(getHost());
		out.writeInt(getPort());
		out.writeObject(getSysid());
		out.writeInt(m_systemType);
	}
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
	{
		in.readLong();
		setName((String) in.readObject());
		setHost((String) in.readObject());
		setPort(in.readInt());
		setSysid((String) in.readObject());
		m_systemType = in.readInt();
	}

	/**
	 * This method connects as a started task.  The existing HCICommunication for the input started task is connected
	 * using this system's login, if both are present.
	 * 
	 * @param startedTaskKey The started task name being used to connect to the target system.
	 * 
	 * @return The status result of the connection.  A negative status is considered a failed connection.  A positive status is
	 *         considered a successful connection.
	 *         
	 * @exception EccException
	 */
	public int connectAsStartedTask(String startedTaskKey) throws EccException
	{
		int                ssTaskHCICommConnectStatus = -1;
		String             commName = createStartedTaskCommName(startedTaskKey);
		HCICommunication   ssTaskHCIComm = HCICommunicationsManager.findHCICommunication(commName,getName());
		
		if( ssTaskHCIComm != null  &&  m_login != null )
		{
			  ssTaskHCICommConnectStatus = ssTaskHCIComm.connectWithSecurity(getHost(), getPort(), m_login, true);
		}
		return ssTaskHCICommConnectStatus;
	}

	/**
	 * Disconnects (disabled) and optionally removes the HCICommunication connections. The HCISystem object with its login
	 * remains in place.
	 *
	 * @param remove If set to true removes the connection; if set to false disconnects the connection.
	 */
	@Override
	public void disconnect(boolean remove)
	{
		if( ssTaskKeySet != null  &&  !ssTaskKeySet.isEmpty() )
		{
			HCICommunication   ssTaskHCIComm;
			String             commName;
			
			for( String startedTaskKey : ssTaskKeySet )
			{
				commName = createStartedTaskCommName(startedTaskKey);
				ssTaskHCIComm = HCICommunicationsManager.findHCICommunication(commName,getName());
				if( ssTaskHCIComm != null )
				{
					if( !remove )
					{
						ssTaskHCIComm.disconnect();
					}
					else
					{
						HCICommunicationsManager.removeHCICommunication(commName,getName());
					}
				}
			}
		}
		if( remove  &&  ssTaskKeySet != null )
		{
			ssTaskKeySet.clear();
			ssTaskKeySet = null;
		}
		super.disconnect(remove);
	}
	
	/**
	 * Disconnects the started task HCIComm connection for the input started task and removes from the HCICommunicationsManager.
	 * 
	 * @param startedTaskKey The started task name being used to connect to the target system.
	 */
	public void disconnectStartedTaskHCIComm(String startedTaskKey)
	{
		disconnectStartedTaskHCIComm(startedTaskKey,true);
	}
	
	/**
	 * Disconnects the started task HCIComm connection for the input started task, and either removes the disconnected 
	 * HCICommunication object from the HCICommunicationsManager or leaves it in the HCICommunicationsManager so that a 
	 * reconnection request can be sent on the same connection object.
	 * 
	 * @param startedTaskKey The started task name being used to connect to the target system.
	 * 
	 * @param removeHCIComm Disconnects/removes the HCICommunication object from the HCICommunicationsManager when set to true. 
	 *                      Disconnects the HCICommunication object (does not remove it) when set to false.
	 */
	public void disconnectStartedTaskHCIComm(String startedTaskKey, boolean removeHCIComm)
	{
		String              commName = createStartedTaskCommName(startedTaskKey);
		HCICommunication    ssTaskHCIComm = HCICommunicationsManager.findHCICommunication(commName,getName());
		
		if( ssTaskHCIComm != null )
		{
			if( removeHCIComm )
			{
				HCICommunicationsManager.removeHCICommunication(commName,getName());
				if( ssTaskKeySet != null )
					ssTaskKeySet.remove(startedTaskKey);
			}
			else
			{
				ssTaskHCIComm.disconnect();
			}
		}
	}
	
	/**
	 * Returns the started task HCIComm reference for the input started task name (key).  A HCICommunication connection is created
	 * for the input started task if it doesn't exist and is added to the started task pool.  If the created connection fails to 
	 * connect, the exception used for the connection attempt is forwarded and the connection is removed.  A valid connection is 
	 * not guaranteed to exist when this method completes.
	 * 
	 * @param startedTaskKey The started task name being used to connect to the target system.
	 * 
	 * @return The HCI Communications reference for the started task name specified.
     * @throws EccException 
	 */
	public HCICommunication getStartedTaskHCIComm(String startedTaskKey) throws EccException
	{
		String              commName = createStartedTaskCommName(startedTaskKey);
		HCICommunication    ssTaskHCIComm = HCICommunicationsManager.getHCICommunication(commName, getName());
		
		if( ssTaskHCIComm != null )
		{
			if( ssTaskKeySet == null )
				ssTaskKeySet = new HashSet<String>();
			if( !ssTaskKeySet.contains(startedTaskKey) )
				ssTaskKeySet.add(startedTaskKey);
			if( !isStartedTaskHCICommConnected(startedTaskKey) )
			{
				try {
					connectAsStartedTask(startedTaskKey);
				} catch (EccException ex) {
					// force removal of this started task connection
					HCICommunicationsManager.removeHCICommunication(commName,getName());
					ssTaskHCIComm = null;
					ssTaskKeySet.remove(startedTaskKey);
					throw ex;
				}
			}
		}
		return ssTaskHCIComm;
	}

	public void reconnectStartedTaskHCIComm(String startedTaskKey) throws EccException
	{
		disconnectStartedTaskHCIComm(startedTaskKey,false);
		connectAsStartedTask(startedTaskKey);
	}
	
	public boolean isStartedTaskHCICommConnected(String startedTaskKey)
	{
		String              commName = createStartedTaskCommName(startedTaskKey);
		HCICommunication    ssTaskHCIComm = HCICommunicationsManager.findHCICommunication(commName,getName());
		
		if( ssTaskHCIComm != null )
		{
			int status = ssTaskHCIComm.getConnectionStatus();
			
			// status 4 means connected
			if( status == HCICommunication.CONNECTED_WITH_CREDENTIALS )
				return true;
		}
		return false;
	}
	
	public void setAsUserDefined()
	{
		m_systemType = USERHCI;
	}
	
	private String createStartedTaskCommName(String startedTaskKey)
	{
		StringBuilder  nameSb = new StringBuilder(String.valueOf(m_parentHCIConnection.getName()));
		
		nameSb.append("_SSTASK.");
		nameSb.append(startedTaskKey);
		return nameSb.toString();
	}
}
