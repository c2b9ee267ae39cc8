package com.elnetec.ecc.core.commandsets;

import com.elnetec.ecc.core.communications.HCICommunication;
import com.elnetec.ecc.core.exceptions.EccException;
import com.elnetec.ecc.core.util.CWXMLParserInfo;
import com.elnetec.frameworks.hostservices.common.eventing.HostServicesEvent;
import com.elnetec.frameworks.hostservices.common.eventing.HostServicesEventManager;

import java.net.SocketTimeoutException;

/**
 * The base class for all Command Set implementations.
 *
 */
public abstract class CommandSetBase implements ICommandSet
{
	private final HCICommunication m_hciCommunication;
	private String m_Name = null;
	protected 	CWXMLParserInfo m_ParserInfo = null;
	
	/**
	 * Name, parser info and communication object are stored as given, without null checks. Only
	 * getHCIHost handles a null communication object. isConnected, isSSTASK and disconnect all
	 * need a non-null one.
	 */
	protected CommandSetBase(String commandSetName, HCICommunication hciCommunication,
      CWXMLParserInfo parserInfo)
   {
	   m_Name = commandSetName;
	   m_ParserInfo = parserInfo;
      m_hciCommunication = hciCommunication; 
      
   } 
	
	/**
	 * 
	 * @return The command set name.
	 */
	public String getCommandSetName() { return m_Name; }

	/**
	 * Get the HCI Communication Instance associated with this command set.
	 * 
	 * @return The HCI Communication Instance associated with this command set.
	 */
	protected HCICommunication getHCIComm()
	{
	   if (m_hciCommunication != null)
	      return m_hciCommunication;
	   return null;
	}

	/**
	 * Is our connection to the host or not (optionally attempt to reconnect if disconnected)?
	 * 
	 * @param bReconnect True if we will attempt to reconnect if not connected already.
	 * 
	 * @return True if connected to the host or false otherwise.
	 * 
	 */
	protected boolean isConnected(boolean bReconnect) throws EccException
	{
	   return isConnected(m_hciCommunication, bReconnect);
	}

	/**
	 * Is our connection to the host or not (attempting to reconnect if disconnected)?  
	 * 
	 * @return True if connected to the host or false otherwise.
	 * 
	 */
	protected boolean isConnected()  throws EccException
	{
	   return isConnected(m_hciCommunication, true);
	}

   /**
    * Is our connection to the host or not or are we expecting more response data (optionally attempt to reconnect if disconnected)?	
    * 
    * @param hciComm  The HCI Communication Object to check.
    *  
    * @param bReconnect True if we will attempt to reconnect if not connected already.  
    * 
    * @return True if connected to the host or false otherwise.
    * 
    */
	protected boolean isConnected(HCICommunication hciComm, boolean bReconnect)  throws EccException
	{
      // A reconnect is attempted only when the status is exactly 1 and bReconnect is true. Any
      // other status is tested as read.
      int status = hciComm.getConnectionStatus();
      
      // If not connected, attempt to reconnect
      if (status == HCICommunication.DISCONNECTED && bReconnect)
      {
         String host = hciComm.getConnectionHost();
         int portNum = hciComm.getConnectionPort();
         boolean sstask = hciComm.getSSTASK();
         
         // The reconnect reuses the current host, port and SSTASK setting. A return of 0 leads to
         // re-reading the status. Any other return value goes straight to the bit test below.
         status = hciComm.reconnectWithSecurity(host, portNum, sstask);
         if (status == 0)
            status = hciComm.getConnectionStatus();
      }         
      
      // A status counts as connected when bit 2 or bit 4 is set. For example, 2, 4 and 6 give
      // true, while 0 and 1 give false.
      if ( (status & HCICommunication.IS_CONNECTED) > 0)
      {
         return true;
      }	

      return false;
	}
	
   /**
    * Is our connection using steplib credentials or not?  
    * 
    * @param hciComm  The HCI Communication Object to check.
    *  
    * @return True if we are using steplib credentials to authenticate to the host.
    * 
    */
	protected boolean isSSTASK(HCICommunication hciComm)
	{
	   return hciComm.getSSTASK();
	}
	

	/**
	 * Disconnect from the active connection without saving the credentials.
	 * 
	 */
	protected void disconnect()
	{
		// Passes false, so credentials are dropped. The cleanup path after an error passes true
		// instead.
		disconnect(getHCIComm(), false);
	}
	
	/**
	 * Disconnect from the active connection
	 * 
	 * @param hciComm	The HCI Communication Object to disconnect.
	 * 
	 * @param saveCredentials True if the credentials are to be saved.
	 * 
	 */
	protected void disconnect(HCICommunication hciComm, boolean saveCredentials)
	{
	   hciComm.disconnect(saveCredentials);
	}
	
	/**
	 * Return the host with which we are currently communicating.
	 * 
	 * @return The host name.
	 */
	protected String getHCIHost()
	{
		String hciHost = "<Unknown>";
		
		if (m_hciCommunication != null)
		{
			String host = m_hciCommunication.getConnectionHost();
			int portNum = m_hciCommunication.getConnectionPort();
			// Port 0 and -1 are shown as no port, so the result is just the host, e.g. "host"
			// rather than "host:0".
			if (portNum != 0 && portNum != -1)
			{
				hciHost = host + ":" + portNum;
			}
			else
			{
				hciHost = host;
			}
		}
		return hciHost;
	}
	
	/**
	 * Cleans up and disconnects after an OutOfMemoryError.
	 * 
	 * @return The given error.
	 */
	 protected OutOfMemoryError handleOutOfMemoryException(Object obj, HCICommunication hciComm, 
			 											   OutOfMemoryError e )
	 {
		 	cleanUpAndDisconnect(hciComm, obj);
			return e;
	 }
	 
	 /**
	  * Posts SOCKET_TIMEOUT_EVENT before disconnecting, so listeners learn of the timeout. The
	  * exception is returned so the caller can throw it.
	  */
	 protected SocketTimeoutException handleSocketTimeoutException(Object obj, HCICommunication hciComm, 
			 SocketTimeoutException e )
	 {
		// post a socket timeout event
		HostServicesEvent hsEvent = new HostServicesEvent( "SOCKET_TIMEOUT_EVENT" );
		HostServicesEventManager.getInstance().postEvent( hsEvent );
		cleanUpAndDisconnect(hciComm, obj);
		return e;
	 }	 
		
	 /**
	  * Requests a garbage collection, then disconnects while keeping the credentials.
	  */
	 private void cleanUpAndDisconnect(HCICommunication hciComm, Object obj)
	 {
		 obj = null;
		 Runtime runtime = Runtime.getRuntime();
		 runtime.gc();
		 this.disconnect(hciComm,true);
		 
	 }	 
}
