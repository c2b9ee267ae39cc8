/*
 * Maintains one client connection to a host and port over a non-blocking SocketChannel that is
 * registered with a shared selector, and adds TLS through an SSLEngine when the configuration asks
 * for it. connectSocketChannel must run first: it opens the channel and, for secure links, runs a
 * blocking handshake. After that, readSocketChannelData assembles incoming messages,
 * doSocketChannelWrite sends data, and disconnectSocketChannel tears everything down. Each message
 * arrives as one or more segments, each with a 5-byte header holding a length int and a final
 * flag; segments are joined until a final one arrives, then handed to a notification processor or
 * queued on the input stream. Bytes read past a message end are kept in remainingSocketData, and
 * decrypted leftovers in remainingUnwrappedData, for the next read, while writes and selector
 * registration coordinate with the selector thread through wait and notify on dedicated locks.
 */
package com.elnetec.ecc.core.communications;

import com.elnetec.ecc.core.configuration.HCIConfiguration;
import com.elnetec.ecc.core.configuration.HCIConfigurationProperties;
import com.elnetec.ecc.core.exceptions.EccException;
import com.elnetec.ecc.core.structures.ENCODE_PROTOCOL_ENUM;
import com.elnetec.ecc.core.util.CSSDebugUtilities;
import com.elnetec.ecc.core.util.DebugUtilities;
import com.elnetec.ecc.notification.processing.INotificationProcessor;
import com.elnetec.ecc.notification.processing.NotificationProcessorRegistry;
import com.elnetec.frameworks.hostservices.common.logging.HostServicesLogger;
import com.elnetec.frameworks.hostservices.common.utilities.HostServicesCommonUtilities;
import com.elnetec.java.utilities.SafeByteBuffer;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.SocketChannel;
import java.nio.channels.UnresolvedAddressException;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLEngineResult;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSession;

/**
 * Handles channel communications between the client and the server.
 */
public class HCICommunicationSocketChannel extends HCICommunicationTrace implements PropertyChangeListener
{

	private static final HostServicesLogger logger = new HostServicesLogger(HCICommunicationSocketChannel.class);
	
    /**
     * Connection states kept in m_connStatus. The two connected values are separate bits, so
     * callers test for a connection with the mask 2 + 4 = 6, as IS_CONNECTED does; NO_CONNECTION
     * and DISCONNECTED both give 0 under that mask.
     */
    public static final int NO_CONNECTION = 0;
    public static final int DISCONNECTED = 1;
    public static final int CONNECTED_WITHOUT_CREDENTIALS = 2;
    public static final int CONNECTED_WITH_CREDENTIALS = 4;
    public static final int IS_CONNECTED = CONNECTED_WITHOUT_CREDENTIALS + CONNECTED_WITH_CREDENTIALS;
    
    /**
     * Upper bound on how long registerSocketChannel blocks waiting for the selector to confirm
     * registration; notifySocketChannelRegistered ends the wait early.
     */
    private static final int SOCKETCHANNEL_REGISTER_MILLISECOND_WAITTIME = 10000;          // 10 seconds
   
    /**
     * Upper bound on the wait for unregistration, also used as the idle keep-alive of the
     * write-interest scheduler thread.
     */
    private static final int SOCKETCHANNEL_UNREGISTER_MILLISECOND_WAITTIME = 10000;        // 10 seconds
    
    /** The socket data is read in 100 millisecond increments looking for data 
     * before a read timeout is reported. */
    private static final int AVAILABLE_DATA_MILLISECOND_WAITTIME = 100; // 100 milliseconds
    /**
     * Size of the handshake, unwrap and plain-read buffers. Unless large blocks are allowed,
     * populateMessageHeader rejects a decoded segment length above this value.
     */
    public static final int BUFFER_SIZE_32K = 32768; // 32k is the current max size of an HCI packet
    // Text used to determine data received is in UTF-8 format
    protected static final String UTF8_HEADER = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
    // Text used to determine data received is in UTF-16 format
    protected static final String UTF16_HEADER = "<?xml version=\"1.0\" encoding=\"UTF-16\"?>";
    /**
     * Marker searched for in the first 100 bytes of a stalled write; finding it decides that a
     * write timeout ends the connection without leaving it reconnectable.
     */
    private static final String GOODBYE_TAG = "<goodbye>";
    /**
     * Reason-text key shared by every read-timeout path in getSecureSocketData and getSocketData.
     */
    private static final String HCI_ENCOUNTERED_READ_TIMEOUT = "hci_encountered_read_timeout";

    
    /**
     * Set by registerSocketChannel or establishConnection and set to null by
     * closeSocketsAndStreams; every read and write path fetches it through getSocketChannel and
     * treats null as no connection.
     */
    private SocketChannel m_socketChannel;
    /**
     * Volatile so that the null written while closing, and the new stream created by openStreams,
     * are seen by other threads that read or write through these streams.
     */
    private volatile HCICommunicationInputStream m_inputStream;
    private volatile HCICommunicationOutputStream m_outputStream;
    /**
     * True while a writer is parked on m_writeLock waiting for the selector to report the channel
     * writable. notifyChannelWriteAvailable clears it, so a value still true after the wait means
     * the write timed out.
     */
    private AtomicBoolean m_WaitingForSocketChannelWrite = new AtomicBoolean();
	private final Object m_writeLock = new Object();                    
	private final Object m_registerChannelLock = new Object(); 
	private final Object m_unRegisterChannelLock = new Object(); 
    /**
     * Tracks whether the selector holds this channel; registerSocketChannel acts only when it is
     * false and unregisterSocketChannel only when it is true.
     */
    private AtomicBoolean m_IsRegistered = new AtomicBoolean();
    /**
     * Single-thread scheduler that hands write-interest requests to the selector after a short
     * delay, used by doSocketChannelWrite when a write is only partly done.
     */
    private final ScheduledExecutorService scheduler = createWriteInterestScheduler();

    private static ScheduledExecutorService createWriteInterestScheduler()
    {
        // One core thread that may time out after 10 seconds idle, so a connection that is not
        // writing holds no thread.
        ScheduledThreadPoolExecutor executor = new ScheduledThreadPoolExecutor(1);
        executor.setKeepAliveTime(SOCKETCHANNEL_UNREGISTER_MILLISECOND_WAITTIME, TimeUnit.MILLISECONDS);
        executor.allowCoreThreadTimeOut(true);
        return executor;
    }
    /**
     * Serialises closeSocketsAndStreams so concurrent disconnects do not close and null the same
     * objects at once.
     */
    private final Object m_closeSocketsAndStreamsLock = new Object();                  

    
    /**
     * Null until the first secure connect; closeSocketsAndStreams runs the TLS close exchange only
     * when it is set.
     */
    private SSLEngine sslEngine;

    /**
     * Raw socket bytes (encrypted on a secure link) read past the end of the current segment. They
     * are used before any new socket read, and readSocketChannelData loops while they are
     * non-empty.
     */
    private final ByteArrayOutputStream remainingSocketData = new ByteArrayOutputStream();
    /**
     * Decrypted bytes beyond the current segment, copied back into unwrappedSecureData before any
     * further unwrap.
     */
    private final ByteArrayOutputStream remainingUnwrappedData = new ByteArrayOutputStream();
    /**
     * Decrypt target for one readSecureData call: allocated at its start, replaced by a larger
     * buffer on BUFFER_OVERFLOW, and set to null at its end.
     */
    private SafeByteBuffer unwrappedSecureData;

    private String m_host;
    private int m_port;
    private int m_tpid = 0;
    private String m_hciJobID;
    private String m_hciJobName;
    private AtomicInteger m_connStatus = new AtomicInteger();
    private byte[] m_EOFBytes;
    private byte[] m_IOExceptionBytes;
    /**
     * Time in milliseconds of the last completed read; 0 until the first one.
     */
    private long lastActivityTime = 0L;
    /**
     * -1 means use the configured read timeout (seconds times 1000); any other value, set through
     * setMillisecondReadTimeout, overrides it.
     */
    private int socketChannelMillisecondReadTimeout = -1; // Uninitialized value
	/**
	 * Created on the first write and reused for every scheduled write-interest request.
	 */
	private AddWriteInterestRunnable m_addWriteInterestRunnable = null;
    /**
     * Cached configuration for the current host and port; propertyChange clears it so the next
     * lookup reloads it.
     */
    private HCIConfiguration m_hciConfig;
	private Object m_configSynchObj = new Object();
    /**
     * Result of the latest read in getSocketData: a positive count, 0 for nothing available, or -1
     * at end of stream. The loop there runs while it is 0.
     */
    private long unsecureBytesRead;
    /**
     * Consecutive empty reads in getSocketData, compared against the poll count derived from the
     * read timeout; any data resets it.
     */
    private int unsecureZeroByteReadCount = 0;
    private long unsecureZeroByteReadCountTotal = 0L;
    private int totalUnsecureBytesRead;

    
	protected void setConnectionStatus(int connectionStatus)
    {
		if (m_connStatus == null)
		{
			m_connStatus = new AtomicInteger();
		}
		this.m_connStatus.set(connectionStatus);
    }
    
    /**
     * Returns one of the state constants; a missing holder is created and reported as
     * NO_CONNECTION.
     */
    public int getConnectionStatus()
    {
    	if (m_connStatus == null)
		{
			m_connStatus = new AtomicInteger();
    		m_connStatus.set(HCICommunicationSocketChannel.NO_CONNECTION);
		}
    	return m_connStatus.get();
    }
    
    public String getConnectionHost()
    {
    	return m_host;
    }
    
    public int getConnectionPort()
    {
    	return m_port;
    }

    public int getTpId()
    {
    	return m_tpid;
    }
    
    public void setTpId(int tpid)
    {
    	m_tpid = tpid;
    }

    public String getHCIJobID()
    {
    	return m_hciJobID;
    }
    
    public void setHCIJobID(String hciJobID)
    {
    	m_hciJobID = hciJobID;
    }
    
    public String getHCIJobName()
    {
    	return m_hciJobName;
    }
    
    public void setHCIJobName(String hciJobName)
    {
    	m_hciJobName = hciJobName;
    }

    public HCICommunicationSocketChannel()
    {
    	super();
        // Starts in NO_CONNECTION, unregistered and with no waiting writer. The marker byte arrays
        // built next are prefixed to exception text that is queued on EOF or I/O failure, and the
        // streams are created so callers have them before any connect.
        m_connStatus.set(HCICommunicationSocketChannel.NO_CONNECTION);
        this.m_IsRegistered.set(false);
        this.m_WaitingForSocketChannelWrite.set(false);
        String eofText = "<INPUT-EOF>";
        this.m_EOFBytes = eofText.getBytes(StandardCharsets.UTF_8);
        String ioText = "<INPUT-IOException>";
        this.m_IOExceptionBytes = ioText.getBytes(StandardCharsets.UTF_8);
        openStreams();
        logger.debug("Created instance of HCICommunicationSocketChannel@" + Integer.toHexString(this.hashCode()));
    }

    /** 
     * Notifies the Socket Channel that it has been registered with the Selector.
     * Notify any threads that are waiting for registration to complete. 
     */
    
    public void notifySocketChannelRegistered()
    {
    	// The flag is set inside the lock before notifyAll, so the thread waiting in
    	// registerSocketChannel sees the channel as registered when it wakes.
    	synchronized (this.m_registerChannelLock)
    	{
    		this.m_IsRegistered.set(true);
    		this.m_registerChannelLock.notifyAll();
    	}
    }
    
    public void notifySocketChannelUnRegistered()
    {
    	// Mirror of the registration signal; it wakes the thread waiting in
    	// unregisterSocketChannel, and is also called directly there when the selector reports the
    	// removal as already done.
    	synchronized (this.m_unRegisterChannelLock)
    	{
    		this.m_IsRegistered.set(false);
    		this.m_unRegisterChannelLock.notifyAll();
    	}
    }
   
    public SocketChannel getSocketChannel()
    {
    	return this.m_socketChannel;
    }
    
    /** Create a SocketChannel and connect it to the given host and port. 
     * Register that socket within the Selector.
     *  */
    private SocketChannel createSocketChannelAndConnect(String host, int port) throws IOException
    {

    	traceIO("ENTER createSocketChannelAndConnect", host, port);
    	
    	SocketChannel socketChannel = null;
    	// Clears and remembers the interrupt flag, so a pending interrupt does not close the
    	// interruptible channel during the blocking connect; the finally block sets it again.
    	boolean isInterupted = Thread.interrupted();
    	
    	try
    	{
    		socketChannel = SocketChannel.open();
    		// Connects in blocking mode so connect returns only once the connection is
    		// established, then switches to non-blocking mode, which selector registration
    		// requires.
    		socketChannel.configureBlocking(true);
    		socketChannel.connect(new InetSocketAddress(host, port));
    		socketChannel.configureBlocking(false);
    		// Registers with the shared selector, waiting up to 10 seconds for confirmation, then
    		// recreates any streams that an earlier disconnect closed and set to null.
    		registerSocketChannel(socketChannel);
    		openStreams();
    		
    		return socketChannel;
    	}
    	catch (IOException ex)
    	{
    		// A partly opened channel is closed before the exception is logged and rethrown, so
    		// the failed attempt leaves no open channel behind.
    		if (socketChannel != null)
    		{
    			closeSocketIgnoreException(socketChannel);
    		}
    		socketChannel = null;

    		String hostInfo = host + ":" + Integer.toString(port); 
        	DebugUtilities.printTrace("An exception occurred creating socket channel for host '" + hostInfo + "'.  Exception: " + ex.toString(), DebugUtilities.LOG_ERROR);
    		throw ex;
    	}
    	finally
    	{
    		if (isInterupted)
    		{
	            //propagate the interrupt
        		Thread.currentThread().interrupt();
    		}
    		traceIO("EXIT createSocketChannelAndConnect", host, port);
    	}
    }
       
    private void closeSocketsAndStreams(String traceHost, int tracePort)
    {
    	// Runs the TLS close exchange when an engine exists, then closes and nulls the channel and
    	// both streams. I/O failures are logged rather than thrown, so a disconnect always goes on
    	// to its later steps.
    	traceIO("ENTER closeSocketsAndStreams", traceHost, tracePort);
    	synchronized (m_closeSocketsAndStreamsLock)
    	{
	        try
	        {
	        	if (sslEngine != null)
	        	{
        			SafeByteBuffer appData = SafeByteBuffer.allocate(33320);
        			SafeByteBuffer peerData = SafeByteBuffer.allocate(33320);
        			try {
        				sslEngine.closeOutbound();
        				SSLEngineResult res = null;
        				// Wrapping an empty application buffer after closeOutbound makes the
        				// engine emit its close_notify record. The loop ends once the engine
        				// reports outbound done, or on overflow or underflow so it cannot spin.
        				while (!sslEngine.isOutboundDone()) {
        					appData.clear();
        					res = sslEngine.wrap(appData.getByteBuffer(), peerData.getByteBuffer());
        					if (res.getStatus() == SSLEngineResult.Status.CLOSED) 
        					{       						  
        						while (peerData.hasRemaining()) 
        						{
    			                    peerData.flip();
        							m_socketChannel.write(peerData.getByteBuffer());
        						}
	        				}
	        				if (res.getStatus() == SSLEngineResult.Status.BUFFER_OVERFLOW ||
	        						res.getStatus() == SSLEngineResult.Status.BUFFER_UNDERFLOW)
	        				{
	        					break;
	        				}
	        			}

	        		} catch (IOException e) {
	        			DebugUtilities.printException("An exception occurred closing socket and data streams.", e);
	        		}
	        	}
	        	// The channel is closed only after the TLS exchange, so the close record can still
	        	// be written on it.
	        	if (m_socketChannel != null)
	        	{
	        		m_socketChannel.close();
	    	        m_socketChannel = null;
	        	}
	
	        	if (m_inputStream != null)
	        	{
	        		m_inputStream.closeStream(false);
	        		m_inputStream = null;
	        	}
	
	        	if (m_outputStream != null)
	        	{
	        		m_outputStream.closeStream();
	        		m_outputStream = null;
	        	}
	        }
	        catch (IOException e)
	        {
	        	DebugUtilities.printException("An exception occurred closing socket and data streams.", e);
	        }
    	}
    	
    	traceIO("EXIT closeSocketsAndStreams", traceHost, tracePort);
    }
    
    
    /** Register the Socket Channel */
    private void registerSocketChannel(SocketChannel socketChanel)
    {
   	   // Does nothing if the channel is already registered or the argument is null. It adopts the
   	   // channel as m_socketChannel only when none is set, asks the selector to register this
   	   // object and, if the request was scheduled, waits up to 10 seconds. A timeout returns
   	   // quietly with m_IsRegistered still false.
   	   if (this.m_IsRegistered.get() == false && socketChanel != null )
   	   {
   		   if (this.m_socketChannel == null)
   		   {
   			  this.m_socketChannel = socketChanel;
   		   }
   		   boolean registrationScheduled = false;
   		   // The request is made while holding the lock, and notifySocketChannelRegistered needs
   		   // the same lock, so the notify cannot be delivered before this thread is waiting.
   		   synchronized(m_registerChannelLock)
           {
   			    
        	    registrationScheduled = HCICommunicationsSelector.getInstance().registerSocketChannel(this);
           		if (registrationScheduled)
        	    {
        	    	//Wait for the registration to be completed or for timeout to occur
        	    	try 
        	    	{
        	    		// An interrupted wait sets the interrupt flag again instead of throwing,
        	    		// and the connect continues.
        	    		m_registerChannelLock.wait(HCICommunicationSocketChannel.SOCKETCHANNEL_REGISTER_MILLISECOND_WAITTIME);
     		    	} 
        	    	catch (InterruptedException e) 
        	    	{
        	    		//Propagate the interrupt
                   		Thread.currentThread().interrupt();
        			}
        	    }
           }
   	 }
    }
     
      /** UnRegister the Socket Channel */
    private void unregisterSocketChannel()
    { 
    	   // Acts only when the channel is registered and present. Selector status 1 means the
    	   // removal is pending, so this waits up to 10 seconds; status 2 means it is already
    	   // done, so the flag is cleared here; any other status leaves the flag set.
    	   if (this.m_IsRegistered.get() == true && this.m_socketChannel != null)
    	   {
    		   synchronized(m_unRegisterChannelLock)
               {
        		    int unregisterStatus = HCICommunicationsSelector.getInstance().unregisterSocketChannel(this);
	        	    if (unregisterStatus == 1)
	        	    {
	        	    	//Wait for the unregistration to be completed or for timeout to occur
	        	    	try 
	        	    	{
	        	    		m_unRegisterChannelLock.wait(HCICommunicationSocketChannel.SOCKETCHANNEL_UNREGISTER_MILLISECOND_WAITTIME);
	     		    	} 
	        	    	catch (InterruptedException e) 
	        	    	{
	        	    		//Propagate the interrupt
	                   		Thread.currentThread().interrupt();
	        			}
	        	    }
	        	    else if (unregisterStatus == 2)
	        	    {
	        	    	notifySocketChannelUnRegistered();
	        	    }
               }
    	   }
    }
     
    private int doHandshake(SSLEngine engine, SafeByteBuffer myNetData, SafeByteBuffer peerNetData,
    						String host, int portNum) throws EccException
    {
		// Runs the TLS handshake in blocking mode. The loop follows the engine's status: NEED_WRAP
		// sends a wrapped record, NEED_UNWRAP reads and unwraps, NEED_TASK runs delegated tasks,
		// until FINISHED or NOT_HANDSHAKING. It returns 0 on success, or -5 when a read during
		// unwrap throws so connectSocketChannel can retry; SSL and I/O errors become EccException.
		// The finally block restores non-blocking mode and re-registers whenever the channel is
		// still set.
		final SocketChannel socketChannel = getSocketChannel();
    	int connectStatus = 0;
    	boolean isPeerNetDataRemaining = false;
		
    	// myAppData stays empty, because wrap only needs to emit handshake bytes. peerAppData
    	// takes unwrap output that is discarded, and tempByteData holds a partial record between
    	// reads.
    	final SafeByteBuffer myAppData = SafeByteBuffer.allocate(BUFFER_SIZE_32K);
    	final SafeByteBuffer peerAppData = SafeByteBuffer.allocate(BUFFER_SIZE_32K);
    	final SafeByteBuffer tempByteData = SafeByteBuffer.allocate(BUFFER_SIZE_32K);

    	try{
    	
    		// The channel leaves the selector first, because a channel registered with a selector
    		// cannot be switched to blocking mode.
    		unregisterSocketChannel();
    		socketChannel.configureBlocking(true);
	    	engine.beginHandshake();
	    	SSLEngineResult.HandshakeStatus hs = engine.getHandshakeStatus();
	    	traceIO("Do Handshake: handshake status is " + hs, host, portNum);
	
	    	while (hs != SSLEngineResult.HandshakeStatus.FINISHED && hs != SSLEngineResult.HandshakeStatus.NOT_HANDSHAKING)
	    	{
	    		switch (hs) {
	
		    		case NOT_HANDSHAKING:
		    			traceIO("Do Handshake: NOT HANDSHAKING", host, portNum);
		    			hs = engine.getHandshakeStatus();
		    			traceIO("Do Handshake: handshake status during not handshaking is " + hs, host, portNum);
		    			break;
	
		    		case FINISHED:
		    			traceIO("Do Handshake: FINISHED", host, portNum);
		    			hs = engine.getHandshakeStatus();
		    			traceIO("Do Handshake: handshake status during finish " + hs, host, portNum);
		    			break;
		
		    		case NEED_TASK:
			        	Runnable task;
			        	traceIO("Do Handshake: NEED TASK", host, portNum);
		    			
			        	// Each delegated task starts on its own new thread, and the handshake
			        	// status is read again right away.
			        	while ((task = engine.getDelegatedTask()) != null) {
			        		new Thread(task).start();
			        	}
		    			hs = engine.getHandshakeStatus();
		    			traceIO("Do Handshake: handshake status need task is " + hs, host, portNum);
			        	break;
		
		    		case NEED_WRAP:
		    			traceIO("Do Handshake: NEED WRAP", host, portNum);
		    			// Cleared so each wrap writes one fresh record from index 0, which the
		    			// flip below then exposes for sending.
		    			myNetData.clear();
		    			SSLEngineResult res = engine.wrap(myAppData.getByteBuffer(), myNetData.getByteBuffer());
		    			hs = res.getHandshakeStatus();
		    			traceIO("Do Handshake: handshake status after wrap is " + hs, host, portNum);
		    			traceIO("Do Handshake: status after wrap is " + res.getStatus(), host, portNum);
		    			// Check status
		    			switch (res.getStatus()) {
		    
		    				case OK:
				    			traceIO("Do Handshake: after wrap, STATUS OK", host, portNum);
		    					// On the blocking channel the loop writes until the whole record
		    					// has gone out.
		    					myNetData.flip();
		    					// Send the handshake data to the peer, check for EOF
		    					while (myNetData.hasRemaining()) 
		    					{
		    						if (socketChannel.write(myNetData.getByteBuffer()) < 0) 
		    						{
		    			              	closeInboundIgnoreException();
		    						}
		    					}
		    					break;
		
		    				// Overflow, underflow and closed results only update hs, which the
		    				// outer loop then acts on.
		    				case BUFFER_OVERFLOW:
		    				case BUFFER_UNDERFLOW:
		    				case CLOSED:
		    					break;
		    			}
		    			break;
		
		    		case NEED_UNWRAP:
		
		    			/* 
		    			 * At this point the negotiation offer has been sent to the peer in a wrapped network record.
		    			 * The next data I/O action is to read the peer's response.
		    			 */
		    			int bytesRead;
		    			// Start of the unconsumed part of a partial record carried from the
		    			// previous read; -1 when nothing is carried.
		    			int successfulUnwrapToPosition = -1;
		    			do 
		    			{
			    			traceIO("Do Handshake: NEED UNWRAP", host, portNum);
		    				bytesRead = 0;
						
			    			try 
			    			{
			    				peerNetData.clear();
				    			traceIO("Do Handshake: before CALL doSocketChannelRead", host, portNum);
					    		// A blocking read, so it waits for the peer's reply. Any exception
					    		// closes the engine and socket and returns -5, so the whole secure
					    		// connect can be retried.
					    		bytesRead = doSocketChannelRead(peerNetData, true);
				    			traceIO("Do Handshake: after CALL doSocketChannelRead, bytesRead = " + bytesRead, host, portNum);
			    			} 
			    			catch (Exception ex)
			    			{
			    				traceIO("Handshake Exception: " + ex.toString(), host, portNum);
		    					closeInboundIgnoreException();
		    					sslEngine.closeOutbound();
		    					closeSocketIgnoreException(socketChannel);
		    					return -5;
			    			}
		    				// -1 means end of stream or a closed channel. The handshake is
		    				// abandoned with an IOException, which the catch below turns into an
		    				// EccException.
		    				if (bytesRead < 0) 
		    				{
				    			traceIO("Do Handshake: Terminate the attempt to securely connect.", host, portNum);
		    					closeInboundIgnoreException();
		    					sslEngine.closeOutbound();
		    					closeSocketIgnoreException(socketChannel);
			    				throw new IOException("No bytes available to read from the socket.  Terminating the attempt to securely connect.");
		    				}
	
		    				// After an underflow, tempByteData holds the earlier bytes, with
		    				// position at the unconsumed start and limit at their end. The new
		    				// read is appended after them, everything is copied back into
		    				// peerNetData, and unwrapping resumes at the saved position. Example:
		    				// 300 bytes kept with a partial record starting at 250, plus 200 new
		    				// bytes, leave peerNetData at position 250 with limit 500.
		    				if (successfulUnwrapToPosition >= 0)
		    				{
		    					//We have unconsumed data from the previous unwrap 
				    			traceIO("Do Handshake: before next unwrap, append required bytes, temp pos: " + successfulUnwrapToPosition, host, portNum);
							    traceIO("Do Handshake: before append limit is " + peerNetData.limit(), host, portNum);
							    traceIO("Do Handshake: before append capacity is " + peerNetData.capacity(), host, portNum);
							    traceIO("Do Handshake: before append pos is " + peerNetData.position(), host, portNum);
								
		    					peerNetData.flip();
		
			    				tempByteData.position(tempByteData.limit());//append after the retained bytes
			    				tempByteData.limit(tempByteData.capacity());
			    				tempByteData.put(peerNetData);
			    				peerNetData.clear();
	
			    				tempByteData.flip();
			    				peerNetData.put(tempByteData);
		    					peerNetData.limit(peerNetData.position());
		    					peerNetData.position(successfulUnwrapToPosition);//next unwrap from the position
		    					tempByteData.clear();
		    					successfulUnwrapToPosition = -1;
							    traceIO("Do Handshake: after append limit is " + peerNetData.limit(), host, portNum);
							    traceIO("Do Handshake: after append capacity is " + peerNetData.capacity(), host, portNum);
							    traceIO("Do Handshake: after append pos is " + peerNetData.position(), host, portNum);
		    				}
		    				else
		    				{
		    					//No previous unconsumed data
		    					peerNetData.flip();
		    				}
			    			do
			    			{//this may represent a new record therefore we want to unwrap again before doing another read.
			    				isPeerNetDataRemaining = false;
				    			peerAppData.clear();
					    		// Unwrap output is discarded during the handshake; only the status
					    		// and the consumed bytes matter.
					    		res = engine.unwrap(peerNetData.getByteBuffer(), peerAppData.getByteBuffer());
		    					hs = res.getHandshakeStatus();
				    			traceIO("Do Handshake: handshake status after unwrap is " + hs, host, portNum);
				    			traceIO("Do Handshake: after unwrap status is " + res.getStatus(), host, portNum);
				    			traceIO("Do Handshake: after unwrap bytes consumed is " + res.bytesConsumed(), host, portNum);
				    			traceIO("Do Handshake: after unwrap bytes produced is " + res.bytesProduced(), host, portNum);
			    				traceIO("Do Handshake: after unwrap bytes remaining is " + peerNetData.remaining(), host, portNum);
			    						
			    				switch (res.getStatus()) {
			    					case BUFFER_UNDERFLOW:
						    			traceIO("Do Handshake: after unwrap, BUFFER_UNDERFLOW status", host, portNum);
			    	    				// Underflow with bytes left means an incomplete record.
			    	    				// The whole buffer is copied to tempByteData, whose
			    	    				// position and limit mark the unconsumed tail for the
			    	    				// append above. Underflow with nothing left just reads
			    	    				// again.
			    	    				if (peerNetData.hasRemaining())
			    	    				{
			    	    					//We have unconsumed data from the previous unwrap, come back round and append
			    		    				successfulUnwrapToPosition = peerNetData.position();
								    		traceIO("Do Handshake: after unwrap, limit is " + peerNetData.limit(), host, portNum);
								    		traceIO("Do Handshake: after unwrap, capacity is " + peerNetData.capacity(), host, portNum);
								    		traceIO("Do Handshake: hasRemaining bytes, unwrap to position = " + successfulUnwrapToPosition, host, portNum);
								    		//Resetting position
								    		peerNetData.position(0);
				    						tempByteData.clear();
				    						tempByteData.put(peerNetData);
								    		tempByteData.position(successfulUnwrapToPosition);//set for the next pass (do not clear as new data needs to appended to the end)
								    		tempByteData.limit(peerNetData.limit());

								    		traceIO("Do Handshake: for next unwrap, limit is "+ tempByteData.limit(), host, portNum);
								    		traceIO("Do Handshake: for next unwrap, capacity is " + tempByteData.capacity(), host, portNum);
								    		traceIO("Do Handshake: for next unwrap, pos is " + tempByteData.position(), host, portNum);
			    	    				}
			    						break;
			    					case OK:
						    			traceIO("Do Handshake: after unwrap, OK status", host, portNum);

			    	    				if (peerNetData.hasRemaining())
			    	    				{
			    	    					//The remaining bytes may be another record, unwrap them before reading again
			    	    					//once the tasks of this one have run (until then unwrap consumes nothing)
			    	    					while ((task = engine.getDelegatedTask()) != null)
			    	    						task.run();
			    	    					isPeerNetDataRemaining = true;
								    		traceIO("Do Handshake: after unwrap, limit is " + peerNetData.limit(), host, portNum);
								    		traceIO("Do Handshake: after unwrap, capacity is " + peerNetData.capacity(), host, portNum);
								    		traceIO("Do Handshake: hasRemaining bytes, unwrap to position = " + successfulUnwrapToPosition, host, portNum);
			    	    				}
			    	    				else
			    	    				{
			    		    				// With nothing left, compact leaves peerNetData empty
			    		    				// and ready for the next read.
			    		    				peerNetData.compact();
			    	    				}
			    						break;
			    				}
			    			}  while (isPeerNetDataRemaining);  // Check status
		    			} while (res.getStatus() == SSLEngineResult.Status.BUFFER_UNDERFLOW ||
		      					 res.getStatus() == SSLEngineResult.Status.CLOSED);
	  					 
		    			break;
	    		}
	    	}
    	} catch (SSLException e) {
    		String reasonTextKey = "hci_secure_connection_handshake_exception";
	    	// The false argument stops throwEccException from sending a goodbye on a link whose
	    	// handshake failed.
	    	throwEccException(e, reasonTextKey, host, portNum, false);
    	} catch (IOException e) {
    		String reasonTextKey = "hci_secure_connection_handshake_exception";
	    	throwEccException(e, reasonTextKey, host, portNum, false);
    	} finally {
 		   if (this.m_socketChannel != null)
 		   {
 			   try 
 			   {
 				   this.m_socketChannel.configureBlocking(false);
			   }
 			   catch (IOException e) 
 			   {// ignore
			   }
 			   registerSocketChannel(this.m_socketChannel);
 		   }
    	}
    	return connectStatus;
    }

    private void closeSocketIgnoreException(SocketChannel socketChannel)
    {
        try 
        {
	        // Used on failure paths, where an error from close must not replace the original
	        // failure.
	        socketChannel.close();
		}
        catch (IOException e) 
        {// ignore
		}
    }

    private void closeInboundIgnoreException()
    {
        try 
        {
    		// Same pattern for the engine's inbound side, which can throw when the peer's close
    		// record never arrived.
    		sslEngine.closeInbound();
		}
        catch (SSLException e) 
        {// ignore
		}
    }

    private int doSocketChannelRead(SafeByteBuffer inputBB, boolean allowTimeout) throws IOException
    {
    	// Performs one read into the buffer at its current position. It returns the bytes read, 0
    	// when the non-blocking channel has nothing, or -1 at end of stream, on a closed channel,
    	// or when there is no channel; any other I/O error is rethrown.
    	final SocketChannel socketChannel = getSocketChannel();
    	if (socketChannel == null)
    	{
			return -1;
    	}
    	
    	// The interrupt flag is cleared for the read so a pending interrupt does not close the
    	// interruptible channel, and it is set again afterwards.
    	boolean isInterupted = Thread.interrupted();
    	int bytesRead = 0;
    	
    	try 
    	{
    		bytesRead = socketChannel.read(inputBB.getByteBuffer());
    	}
		catch (ClosedChannelException ex)// just return -1  Socket was Closed.
		{
			traceIO("doSocketChannelRead Exception: " + ex.toString(), m_host, m_port);
			bytesRead = -1;
		}
    	catch (IOException ex)
    	{
    		traceIO("doSocketChannelRead Exception: " + ex.toString(), m_host, m_port);
    		throw ex;
    	}
    	
    	if (isInterupted)
    	{
            //propagate the interrupt
    		Thread.currentThread().interrupt();
    	}
    	
    	traceIODetail("doSocketChannelRead", "bytesRead=%s", bytesRead);
    	return bytesRead;
    }
   
    /*Initiate a write on a Socket Channel and wait for the write to finish
     *  until the timeout occurs or the write is complete.
    */
    protected int doSocketChannelWrite(SafeByteBuffer byteBuffer) throws IOException
    {
    	// Writes the buffer from its position to its limit. After a direct first write, while
    	// bytes remain it schedules a write-interest request and waits on m_writeLock up to the
    	// read timeout for notifyChannelWriteAvailable, then writes again. A wait that ends with
    	// the flag still set drops the connection and throws. Returns the count of the last write
    	// call, not the total, or -1 without a channel or buffer.
    	final SocketChannel socketChannel = getSocketChannel();
        int bytesWritten = 0;
       
        if (this.m_addWriteInterestRunnable == null)
        {
        	   m_addWriteInterestRunnable = new AddWriteInterestRunnable(this);
        }
       
       boolean isInterupted = Thread.interrupted();
       
       traceIO("ENTER doSocketChannelWrite", m_host, m_port);
       
       try 
       {

		   if (socketChannel != null && byteBuffer != null) 
		   {
			   // Cleared before the first write, so a stale true from an earlier write is not
			   // taken as a timeout.
			   setWaitingForSocketChannelWrite(false);
			   bytesWritten = socketChannel.write(byteBuffer.getByteBuffer());
     	    
			   while (byteBuffer.hasRemaining()) 
			   {
				   logger.debug("doSocketChannelWrite - entering while loop - bytesWritten=" + bytesWritten);
				   // Schedule the request to add the write interest to the
				   // selector after 10 ms
				   scheduler.schedule(m_addWriteInterestRunnable, 10, TimeUnit.MILLISECONDS);
				   try 
				   {
					   synchronized (this.m_writeLock) 
					   {
						   setWaitingForSocketChannelWrite(true);
						   // A read timeout of 0 makes this wait(0), which blocks until notified
						   // with no time limit.
						   this.m_writeLock.wait(getMillisecondReadTimeout());
						   if (this.m_WaitingForSocketChannelWrite.get()) 
						   {
							   // Data could not be written within the HCI read timeout.
	            			   // Disconnect and throw an IO exception.
		                	   String reasonText = "hci_encountered_write_timeout";
		                	   String exMessage = CSSDebugUtilities.getReasonText(-1, reasonText, null);
		                	   IOException exception = new IOException(exMessage);
		                	   DebugUtilities.printException(exMessage, exception);
		                	   // A stalled goodbye ends in NO_CONNECTION with host and port
		                	   // cleared; any other stalled message leaves DISCONNECTED with host
		                	   // and port kept for a reconnect. Neither path sends a goodbye.
		                	   if (!isGoodbye(byteBuffer.duplicate())) {
		                		   // Disconnect but allow a reconnect.
		                		   disconnectSocketChannel(true, false);
		                	   }
		                	   else {
		                		   disconnectSocketChannel(false, false);	   
		                	   }
		                       	   
	            			   throw exception;							
						   }
					   }
					   bytesWritten = socketChannel.write(byteBuffer.getByteBuffer());
				   } 
				   catch (InterruptedException ex) 
				   {
					   // An interrupted wait clears the flag and tries the write again; the
					   // interrupt is restored on exit.
					   setWaitingForSocketChannelWrite(false);
					   //Interrupted Exception...the thread was interrupted  
					   isInterupted = true;//propagate the interrupt
				   }
			   }
		   }
		   else 
		   {
			   bytesWritten = -1;
		   }
       } 
       catch (IOException e)
       {
    	   traceIO("doSocketChannelWrite IOException: " + e.toString(), m_host, m_port);
    	   throw e;
       } finally {
           if (isInterupted)
        	{
	               //propagate the interrupt
        		Thread.currentThread().interrupt();
        	}
       }
       
       traceIO("EXIT doSocketChannelWrite, bytes written = " + bytesWritten, m_host, m_port);	
       return bytesWritten;
    }

    /**
     * Sends a goodbye message to the host. Does nothing by default.
     */
    protected void sayGoodbye() throws IOException
    {

    }
    
    
    /**
     * Checks if the buffer thats waiting on write is a goodbye message.
     */
    private boolean isGoodbye(SafeByteBuffer buffer)
    {
    	// Decodes up to the first 100 bytes from index 0 with the platform default charset and
    	// searches for the goodbye tag; it moves the position of the buffer it is given.
    	boolean isGoodbye = false;
    	
    	buffer.position(0);
    	int arrayLength = Math.min(100, buffer.limit()); // Look at the first 100 bytes
    	byte[] bytes = new byte[arrayLength];
    	buffer.get(bytes, 0, arrayLength);
    	String bfrText = new String(bytes);
    	isGoodbye = bfrText.contains(GOODBYE_TAG);
    	
    	return isGoodbye;
    }

    
    /** Notify the waiting Write thread that write is available.
        Set write is no longer waiting */
    public void notifyChannelWriteAvailable()
    {
    	// Called when the channel becomes writable. The flag is cleared before notifyAll, which
    	// tells the waiting writer its wait ended by signal rather than by timeout.
    	synchronized(this.m_writeLock) 
    	{
    	  this.setWaitingForSocketChannelWrite(false);
    	  this.m_writeLock.notifyAll();
    	} 
    }
    
    
    /*Set's waiting for socket channel write*/
    private void  setWaitingForSocketChannelWrite(boolean waiting)
    {
    	// Changed under m_writeLock so each change is ordered with the wait and notify done on
    	// that lock.
    	synchronized(this.m_writeLock) 
    	{
    	  this.m_WaitingForSocketChannelWrite.set(waiting);
    	} 
    }
    
    
    
    private int establishConnection(String host, int portNum) throws EccException 
    {
    	// Opens a plain connection. It first drops any existing one, which clears the connection
    	// and sends a goodbye, then records host and port and creates a channel only when none
    	// exists, moving to CONNECTED_WITHOUT_CREDENTIALS. Any exception clears host and port and
    	// is mapped to a reason key and negative status before throwEccException throws, so a
    	// normal return is always 0.
    	int connectionStatus = 0;
        try 
        {// Already connected to the host and port
            if ((getConnectionStatus() & (CONNECTED_WITH_CREDENTIALS + CONNECTED_WITHOUT_CREDENTIALS)) != 0) 
            {// Disconnect from this socket and connect to new host and port
                disconnectSocketChannel(true);
            }
            
            m_host = host;
 	        m_port = portNum;

            if (m_socketChannel == null) 
            {
                m_socketChannel = createSocketChannelAndConnect(host, portNum);
                setConnectionStatus(CONNECTED_WITHOUT_CREDENTIALS);
            }
        }
        catch (Exception e) 
        {
        	String reasonTextKey = "hci_connect_exception";
        	connectionStatus = -1;

        	m_host = null;
        	m_port = 0;
        	
           	// ConnectException is a SocketException, so it must be tested first to keep its own
           	// key; reordering these checks would change the key reported.
           	if (e instanceof ConnectException)
        	{
	        	reasonTextKey = "hci_connect_error";
	        	connectionStatus = -1;
	        }
	        else if (e instanceof SocketException)
	        {
	        	reasonTextKey = "hci_socket_error";
	        	connectionStatus = -2;
	        }
	        else if (e instanceof UnknownHostException)
	        {
	        	reasonTextKey = "hci_host_error";
	        	connectionStatus = -3;
	        }
	        else if (e instanceof NumberFormatException)
	        {
	        	reasonTextKey = "hci_port_error";
	        	connectionStatus = -4;
	        }
	        else if (e instanceof UnresolvedAddressException)
	        {
	           	reasonTextKey = "hci_unresolvedaddress_error";
	           	connectionStatus = -1;
	        }
    		throwEccException(e, reasonTextKey, host, portNum);
        }
        
        return connectionStatus;
    }
    
    
    private void openStreams()
    {
       
    	// Creates only missing streams, so existing ones keep their queued data.
    	if (this.m_inputStream == null)
    	{
    		m_inputStream = new HCICommunicationInputStream(this);
    	}
    	
    	if (this.m_outputStream == null)
    	{
    		m_outputStream = new HCICommunicationOutputStream(this, 32000);
    	}
    }

    private int establishSecureConnection(String host, int portNum) throws EccException
    {
    	// Builds an SSLContext with an empty key store, so no client certificate, and the default
    	// trust managers, then creates a client-mode engine, opens the plain socket and runs the
    	// handshake. Returns 0 on success, or -5 when a handshake read failed; other failures
    	// close the socket and throw EccException.
    	int connectionStatus = -1;
    	
        KeyStore ksKeys = null;
        KeyManagerFactory kmf = null;
        SSLContext sslContext = null;
        String savedProtocol = "AUTO";

    	traceIO("ENTER establishSecureConnection", host, portNum);

        try 
        {
        	ksKeys = KeyStore.getInstance(KeyStore.getDefaultType());
        	ksKeys.load(null, null);
        	
            kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
	        kmf.init(ksKeys, null);
    		traceIO("keystore initialized", host, portNum);
    		
        	// A blank or AUTO setting picks a protocol from the list below; any other value is
        	// requested by name.
        	savedProtocol = getProtocol(host, portNum).toString();
        	if (savedProtocol.length() > 0) 
        	{
				traceIO("savedProtocol=" + savedProtocol, host, portNum);
        	}
        	
        	if (savedProtocol.length() <= 0 || savedProtocol.equalsIgnoreCase("AUTO")) 
        	{ 
    	        String[] standardProtocols = {"SSLv3", "TLS", "TLSv1", "TLSv1.1", "TLSv1.2"};
    	        // Tries names from the end of the list backwards, stopping at the first one the
    	        // runtime provides. Example: if TLSv1.2 is missing, index drops to 3 and TLSv1.1
    	        // is tried next.
    	        int index = standardProtocols.length-1;
    	        do
    	        {
    	        	try 
    	        	{
    	        		sslContext = SSLContext.getInstance(standardProtocols[index]);
    	        	} catch (NoSuchAlgorithmException e)
    	        	{
    	        		index --;
    	        	}
    	        }
    	        while (index > 0 && sslContext == null);
        	} else  
        	{ 
    			sslContext = SSLContext.getInstance(savedProtocol);
            }

	        // Create SSLContext and initialize it with KeyManager
	        sslContext.init(kmf.getKeyManagers(), null, new SecureRandom());
	        
	        logger.info("SSL protocol for " + host + ":" + portNum + " = " + sslContext.getProtocol());
    		traceIO("sslContext initialized", host, portNum);
        }
        catch (Exception e)
        {
        	String reasonTextKey = "hci_secure_connection_initialization_exception";
        	throwEccException(e, reasonTextKey, host, portNum);
        }
        
        // Create SSLEngine from HostName and Port
        sslEngine = sslContext.createSSLEngine(host, portNum);
        sslEngine.setUseClientMode(true);
        // A host given by name must be the one its certificate names. Systems from the host's
        // list are reached by address, which certificates seldom name, so an address is not checked.
        if (!HostServicesCommonUtilities.getInstance().isIPAddress(host))
        {
            SSLParameters sslParams = sslEngine.getSSLParameters();
            sslParams.setEndpointIdentificationAlgorithm("HTTPS");
            sslEngine.setSSLParameters(sslParams);
        }
        
        // Establish a socket connection
        establishConnection(host, portNum);
       
        // Do the handshake
        try 
        {


        	SafeByteBuffer myNetData = SafeByteBuffer.allocate(BUFFER_SIZE_32K);
        	SafeByteBuffer peerNetData = SafeByteBuffer.allocate(BUFFER_SIZE_32K);
                        
	        traceIO("Before doHandshake", host, portNum);
	        connectionStatus = doHandshake(sslEngine, myNetData, peerNetData, host, portNum);
	        if (connectionStatus == -5)
	        {
	        	//always return the handshake exception so it can be restarted if necessary.
	        	return connectionStatus;
	        }
	        traceIO("After doHandshake", host, portNum);
            
            if ((getConnectionStatus() & (CONNECTED_WITH_CREDENTIALS + CONNECTED_WITHOUT_CREDENTIALS)) == 0) 
            {// Not connected, clean up the socket and streams
                disconnectSocketChannel(true);
            }
            
            // After a completed handshake the status is set to connected and the host and port are
            // recorded again.
            setConnectionStatus(CONNECTED_WITHOUT_CREDENTIALS);
            m_host = host;
 	        m_port = portNum;
        }
        catch (Exception e)
        {
            // The channel is closed directly; throwEccException then drops the connection as well
            // if the status still shows it as connected.
            if (m_socketChannel != null && m_socketChannel.isOpen()) 
            {
                try 
                {
					m_socketChannel.close();
				} catch (IOException e1) 
				{// ignore
				}
            }
            
        	connectionStatus = -1;

        	// An unresolved address gets its own key. Because throwEccException throws, the
        	// generic key below applies only to other exceptions.
        	if (e instanceof UnresolvedAddressException)
        	{
        		//throws EccException
	        	String reasonTextKey = "hci_unresolvedaddress_error";
	    		throwEccException(e, reasonTextKey, host, portNum);
        	}
        	
        	//throws EccException
        	String reasonTextKey = "hci_connection_error";
        	throwEccException(e, reasonTextKey, host, portNum);
        }
        	
    	traceIO("EXIT establishSecureConnection", host, portNum, logger);
    	return connectionStatus;
    }
    
    protected ENCODE_PROTOCOL_ENUM getProtocol(String host, int portNum)
    {
    	// Overridable lookup of the configured protocol text for this host and port, converted to
    	// the enum whose toString establishSecureConnection compares.
    	String strProtocol = HCIConfigurationProperties.getProtocol(host, portNum);
    	return ENCODE_PROTOCOL_ENUM.parseOrDefault(strProtocol);    	
    }
	
	public void readSocketChannelData() throws IOException
	{
		// Reads one complete message, traces it, and hands it to a notification processor matched
		// by content or else queues it on the input stream. It loops while saved socket or
		// decrypted bytes remain, so several messages from one network read are all delivered. On
		// EOF or an I/O error it queues a marker plus the exception text, sets DISCONNECTED,
		// closes everything and rethrows.
		byte[] msgIn = null;
		boolean allowTimeout = true;
		// Decided once per call from the cached configuration, or from the stored properties when
		// no configuration is found.
		boolean secureConnection = isSecureConnection(m_host, m_port);
		boolean readRequired = true;

		while (readRequired) {
			readRequired = false;

			// A closed or absent channel is handled as a disconnect before any read is tried.
			if (!isSocketChannelConnected()) 
			{
				setConnectionStatus(DISCONNECTED);
				closeSocketsAndStreams(m_host, m_port);
				throw new IOException("Socket is closed.");
			}
	
			try
			{
				if (secureConnection)
				{
					msgIn = readSecureData(allowTimeout);
					traceDataIO(DataIOAction.RECEIVED, msgIn, getConnectionHost(), getConnectionPort(), getTpId(), logger);
				}
				else
				{
					msgIn = readUnSecureData(allowTimeout);
					traceDataIO(DataIOAction.RECEIVED, msgIn, getConnectionHost(), getConnectionPort(), getTpId(), logger);
				}
			}
	        catch(EOFException ex) 
	        {
	           	try 
	        	{
					Thread.sleep(200);
					// The queued bytes are the EOF marker followed by the exception text, so a
					// reader of the input stream receives the end of the connection as data.
					byte[] exText = ex.toString().getBytes(StandardCharsets.UTF_8);
					msgIn = new byte[this.m_EOFBytes.length + exText.length];
					
					System.arraycopy(this.m_EOFBytes, 0, msgIn, 0, this.m_EOFBytes.length);
					System.arraycopy(exText, 0, msgIn, this.m_EOFBytes.length, exText.length);
		
					addNetworkData(msgIn);
	
					//Disconnect socket channel
					setConnectionStatus(DISCONNECTED);
					closeSocketsAndStreams(m_host, m_port);
				} 
	           	catch (Exception eofHandlingException) 
	           	{
	           		logger.error(ex.getMessage(), eofHandlingException);
		        } 
	        	
				traceIO("EXIT readSocketChannelData throwing exception: " + ex.getClass().getSimpleName(), m_host, m_port);	        	
	        	throw ex;
	        }
			catch (IOException ex) 
			{			
	           try 
	           {
	    
					Thread.sleep(200);
					// A forcible close by the remote host, matched by exact message text ignoring
					// case, is queued with the EOF marker, so readers treat it like an end of
					// stream.
					String testmsg = "An existing connection was forcibly closed by the remote host";
				    if (!testmsg.equalsIgnoreCase(ex.getMessage()))
				    {// Append IOException text to data queue
						byte[] exText = ex.toString().getBytes(StandardCharsets.UTF_8);
						msgIn = new byte[this.m_IOExceptionBytes.length + exText.length];
	
						System.arraycopy(this.m_IOExceptionBytes, 0, msgIn, 0, this.m_IOExceptionBytes.length);
						System.arraycopy(exText, 0, msgIn, this.m_IOExceptionBytes.length, exText.length);
			
						addNetworkData(msgIn);
					}
					else
					{// Append EOFException text to data queue
						byte[] exText = ex.toString().getBytes(StandardCharsets.UTF_8);
						msgIn = new byte[this.m_EOFBytes.length + exText.length];
	
						System.arraycopy(this.m_EOFBytes, 0, msgIn, 0, this.m_EOFBytes.length);
						System.arraycopy(exText, 0, msgIn, this.m_EOFBytes.length, exText.length);
			
						addNetworkData(msgIn);
					}
	
					//Disconnect socket channel
					setConnectionStatus(DISCONNECTED);
					closeSocketsAndStreams(m_host, m_port);
			   } 
			   catch(Throwable th) 
			   {
		           logger.error(ex.getMessage(), th);
			   } 
			
				traceIO("EXIT readSocketChannelData throwing exception: " + ex.getClass().getSimpleName(), m_host, m_port);	        	
			   throw ex;
			}
	
			lastActivityTime = System.currentTimeMillis();
	
	        if (msgIn != null) 
	        {	
	        	// A matching processor consumes the message, and it is then not queued on the
	        	// input stream.
	        	INotificationProcessor processor = NotificationProcessorRegistry.getInstance().locateProcessor(msgIn);
	        	if (processor != null) 
	        	{
	        		traceIO("BEFORE call processNotification", m_host, m_port);	
	        		processor.processNotification(this, msgIn);
	        		traceIO("AFTER CALL processNotification", m_host, m_port);	        		
	        	}
	        	else
	        	{
	        		addNetworkData(msgIn);
	        	}
	        	
	        	// if there are bytes remaining from the previous read we need to 
	        	// read again so that queues are processed
	        	if (remainingSocketData.size() > 0 || this.remainingUnwrappedData.size() > 0)
	        	{
	        		traceIO(String.format("Number of bytes from previous request: remainingSocketData(%s), remainingUnwrappedData(%s)", 
	        				remainingSocketData.size(), this.remainingUnwrappedData.size()), m_host, m_port);
	        		readRequired = true;
	        	}
	        }
		}
	}
    
	private void addNetworkData(byte[] msgBytes) throws IOException
	{
		// Does nothing once the input stream has been closed and set to null.
		HCICommunicationInputStream hciCommInputStream = getHCICommunicationInputStream();
		if (hciCommInputStream != null) 
		{
			hciCommInputStream.addToDataQueue(msgBytes);
		}
	}
   
    private byte[] readSecureData(boolean allowTimeout) throws IOException
	{
    	// Builds one logical message from segments. Each segment starts with a 5-byte header and
    	// is collected into its own stream until its length is reached. Segments repeat until one
    	// has the final flag, and their payloads are joined without headers. Encrypted bytes are
    	// read only when the current segment needs more, and leftovers of both kinds are saved
    	// after each segment.
    	String methodName = "readSecureData";
    	SafeByteBuffer encryptedSocketData, encryptedWorkingData;
    	
    	final int millisecondReadTimeout = getMillisecondReadTimeout();
    	// Number of 100 ms polls before a read timeout; for example, 30000 ms gives 300. A timeout
    	// of 0 turns timeouts off.
    	int maxReadWaitCount = millisecondReadTimeout / AVAILABLE_DATA_MILLISECOND_WAITTIME;
    	if (allowTimeout && millisecondReadTimeout == 0)
    	{//No timeouts if the read timeout is set to zero
    		allowTimeout = false;
    	}
    	
    	traceIODetail("readSecureData", "millisecondReadTimeout=%s, allowTimeout=%s, maxReadWaitCount=%s", 
    	                               millisecondReadTimeout, allowTimeout, maxReadWaitCount);
    	
    	SSLSession session = sslEngine.getSession();
        int appDataBufferSize = session.getApplicationBufferSize();
        int packetBufferSize = session.getPacketBufferSize();
    	traceIODetail(methodName, "packetBufferSize=%s, appDataBufferSize=%s", packetBufferSize, appDataBufferSize);
        
        // Sized from the session. A single read takes one packet, and the working buffer takes
        // two, so a partial record plus a new packet fit.
        encryptedSocketData = SafeByteBuffer.allocate(packetBufferSize);
    	encryptedWorkingData = SafeByteBuffer.allocate(packetBufferSize * 2);
    	unwrappedSecureData = SafeByteBuffer.allocate(BUFFER_SIZE_32K);

    	List<ByteArrayOutputStream> messages = new ArrayList<>();
    	MessageHeader msgHeader = new MessageHeader();
    	ByteArrayOutputStream msgData;
    	
    	// The header starts empty, so the loop runs at least once; reset at the top of each pass
    	// clears the previous segment's header.
    	while (!isFinalMessage(msgHeader))
    	{
        	traceIODetail(methodName, "whileNotFinalMessage - start");
    		msgHeader.reset();
    		// Saved decrypted bytes are used before any socket read.
    		boolean needMoreEncryptedData = (remainingUnwrappedData.size() == 0); 
    		
    		msgData = new ByteArrayOutputStream(BUFFER_SIZE_32K);
    		messages.add(msgData);
			// isMessageComplete stays false until a header with a positive length has been parsed.
			while (!isMessageComplete(msgHeader, msgData.size()))
    		{
	        	traceIODetail(methodName, "whileMsgNotComplete start: needMoreEncryptedData=%s, remainingUnwrappedData.size=%s, remainingSocketData.size=%s, msgDataSize=%s, workingEncryptedData%s, unwrappedData%s", 
	        						  needMoreEncryptedData, remainingUnwrappedData.size(), remainingSocketData.size(), msgData.size(), encryptedWorkingData.getDetails(), unwrappedSecureData.getDetails());

	    		if (needMoreEncryptedData)
	    		{
		    		getSecureSocketData(encryptedSocketData, allowTimeout, maxReadWaitCount);
		    		moveEncryptedData(encryptedSocketData, encryptedWorkingData);
	    		}
	    		
	        	needMoreEncryptedData = processEncryptedData(encryptedWorkingData, msgHeader, msgData);
    		}
	        	traceIODetail(methodName, "singleMessage loop complete, needMoreEncryptedData=%s", needMoreEncryptedData);
	        	
	    	// Save leftover unwrapped and encrypted data for the next message
    		// in remainingUnwrappedData and remainingSocketData
    		storeRemainingSecureData(encryptedWorkingData);
    	}
    	
    	traceIODetail(methodName, "isFinalMessage loop complete, unwrappedData%s, workingEncryptedData%s", unwrappedSecureData.getDetails(), encryptedWorkingData.getDetails());
    	this.lastActivityTime = System.currentTimeMillis();
		postReadEvent(); 
		// Releases the buffer; the next call allocates a fresh one.
		unwrappedSecureData = null;    		

    	// convert the list of ByteArrayOutputStreams to a single byte array
		byte[] bytes = getMessageBytes(messages);

        return bytes;
	}

    /** 
     * Process remaining encrypted data, unwrap it into unwrapped data
     * and parse the unwrappedData into a message. A message may be
     * complete or it may require more unwrapped data or more encrypted data.
     * 
     * @param workingEncryptedData as input contains bytes to be unwrapped and then added to the outgoing message
     * @param header the header of the current message
     * @param msgData as input contains unprocessed message data or is empty. as output it may be filled up or incomplete.
     * @return whether we want more encrypted data or have the data needed to to construct the current message
     * @throws IOException
     */
    private boolean processEncryptedData(SafeByteBuffer workingEncryptedData,
    									 MessageHeader header,
    									 ByteArrayOutputStream msgData) throws IOException
    {
    	// Takes saved decrypted bytes when there are any, otherwise unwraps the working buffer,
    	// then parses the result into the segment. Returns false, meaning no socket read is
    	// needed, when encrypted bytes were left unconsumed or the output buffer overflowed and
    	// was enlarged; otherwise true. Example: 600 encrypted bytes with 400 consumed leave 200,
    	// so the next pass unwraps again without reading.
    	String methodName = "processEncryptedData";
    	traceIODetail(methodName, "start: workingEncryptedData%s, %s, msgData.size=%s", workingEncryptedData.getDetails(), header.toString(), msgData.size());

    	boolean needMoreData = true;
    	// Captured before unwrapping, because unwrapSecureData flips and compacts the buffer.
    	final int encryptedDataSize = workingEncryptedData.position();
    	SSLEngineResult unwrapResult = null;    	
    	
		if (this.remainingUnwrappedData.size() > 0)
		{
			unwrapResult = addSavedUnwrappedData();
		}
		else
		{
			unwrapResult = unwrapSecureData(workingEncryptedData);
		}
		
        if (unwrapResult.getStatus() == SSLEngineResult.Status.OK)    		
        {
        	int bytesConsumed = unwrapResult.bytesConsumed();
        	processUnwrappedData(this.unwrappedSecureData, header, msgData);
        	if (encryptedDataSize > 0) // If there is leftover data...
        	{
        		int bytesUnprocessed = encryptedDataSize - bytesConsumed;
        		if (bytesUnprocessed > 0)  
        		{
        			needMoreData = false;
        		}
        	}
        }
        else if (unwrapResult.getStatus() == SSLEngineResult.Status.BUFFER_OVERFLOW)
        {
        	needMoreData = false;     		
        }
        
    	traceIODetail(methodName, "end: needMoreData=%s", needMoreData);
        
        return needMoreData;
    }

	/**
	 * Converts an array of message byte arrays to a single byte array.
	 */
	private byte[] getMessageBytes(List<ByteArrayOutputStream> messages) throws IOException
	{
		// An empty list gives an empty array, one message is copied directly, and several are
		// written in order into one stream and then copied out.
		byte[] bytes = new byte[0];
		
		if (messages.size() == 1)
		{
			ByteArrayOutputStream msgData = messages.get(0);
    		bytes = Arrays.copyOf(msgData.toByteArray(), msgData.size());
		}
		else if (messages.size() > 1)
		{
    		ByteArrayOutputStream allMessages = new ByteArrayOutputStream(BUFFER_SIZE_32K); 
    		for (ByteArrayOutputStream msgData : messages)
    		{
    			msgData.writeTo(allMessages);
    		}
    		bytes = Arrays.copyOf(allMessages.toByteArray(), allMessages.size());
		}

		return bytes;
	}


	/**
	 * Processes the unwrappedData, reading in the header if required and adding
	 * any unwrapped data bytes to the msgData bytes. 
	 * 
	 * This method does:
	 *  - reads the header if there is NO header data and the unwrapped position > 4 
	 *  - appends unwrapped data to msgData up to the smaller of hciMsgData or totalUnwrappedBytes.
	 *  - after processing, if no data is left the unwrapped buffer is cleared
	 */
	private void processUnwrappedData(SafeByteBuffer unwrappedData, 
									  MessageHeader header, 
									  ByteArrayOutputStream msgData) throws IOException
	{
		String methodName = "processUnwrappedData";

		// The segment size is taken before anything is added; it decides how many new bytes the
		// segment still accepts.
		int currentMsgSize = msgData.size();   // Before processing any unwrappedData get the msgData size.
		
		traceIODetail(methodName, "unwrappedData%s, %s, msgData.size=%s", 
				   unwrappedData.getDetails(), header.toString(), msgData.size());

		int bytesAddedToMessage = 0;
    	final int unwrappedEndPosition = unwrappedData.position();

    	int unwrappedDataLength = 0;
    	// With no header yet and at least 5 decrypted bytes, the header is parsed and its 5 bytes
    	// shifted out. With fewer than 5, nothing is taken and the bytes wait for more data.
    	if (header.getMessageLength() == 0) 
    	{ 	//If no header information and we have 5 bytes or more...read the header and 
    		//     remove the header from the unwrapped data.
        	if (unwrappedEndPosition > 4)
        	{
				populateMessageHeader(unwrappedData, header);

				unwrappedDataLength = unwrappedEndPosition - 5;
				
				// compact moves the payload to index 0 and leaves position at its length, so the
				// write below can copy from the start of the array.
				unwrappedData.position(5);//set position to the start of the payload
				unwrappedData.limit(unwrappedEndPosition);//set limit to the end of the unwrapped data
				unwrappedData.compact();
				if (unwrappedDataLength == 0)
				{
					unwrappedData.clear();
				}
        	}
    	}
		else
		{
			// With the header already known, the flip exposes all decrypted bytes from index 0.
			unwrappedData.flip();
			unwrappedDataLength = unwrappedEndPosition;
		}    	
    	
		traceIODetail(methodName, "afterHeaderOrFlip - unwrappedData%s, unwrappedDataLength=%s, %s, byteNeededToCompleteMessage=%s", 
					   unwrappedData.getDetails(), unwrappedDataLength, header.toString(), header.getMessageLength() - currentMsgSize);

    	if (unwrappedDataLength > 0)
    	{
        	final int hciMsgLength = header.getMessageLength();
        	
        	// Example: segment length 100 with 60 bytes held. If 30 bytes are decrypted, all 30
        	// are appended and the buffer is cleared. If 50 are decrypted, only 40 are taken, and
        	// position 40 with limit 50 marks the 10 bytes that storeRemainingSecureData keeps.
        	if (currentMsgSize + unwrappedDataLength <= hciMsgLength)
        	{ 
        		bytesAddedToMessage = unwrappedDataLength;
	            msgData.write(unwrappedData.array(), 0, bytesAddedToMessage);
	            unwrappedData.clear();
        	}
        	else
        	{
        		// Copy bytes from the unwrappedData up to the end of the message
        		// The unwrappedData remaining position will be after those bytes
        		// and limit will equal the endPosition (before the flip)
        		bytesAddedToMessage = hciMsgLength - currentMsgSize;
        		msgData.write(unwrappedData.array(), 0, bytesAddedToMessage);
        		unwrappedData.position(bytesAddedToMessage);//set next position
        		unwrappedData.limit(unwrappedDataLength);  // The limit represents the end of the unwrapped data
        	}
        	
    		traceIODetail(methodName, "after msgData.write() - unwrappedData%s, unwrappedDataLength=%s, bytesAddedToMessage=%s, %s, msgData.size=%s", 
    				             unwrappedData.getDetails(), unwrappedDataLength, bytesAddedToMessage, header.toString(), msgData.size());
        }
	}
	    

	/**
	 * Returns true if the end of a message has been reached.
	 */
	private boolean isFinalMessage(MessageHeader header)
	{
		// Only a flag value of exactly 1 counts as final here.
		boolean isFinalMessage = false;
		if (header != null)
		{
			isFinalMessage = header.isFinalMessage();
		}
		return isFinalMessage;
	}

	
	/**
	 * Returns true if the dataProcessed equals or exceeds the message length.
	 */
	private boolean isMessageComplete(MessageHeader header, int dataProcessed)
	{
		// A zero length never counts as complete, so a segment whose header has not arrived keeps
		// the loop reading.
		boolean isMessageComplete = false;
		
		if (header != null && header.getMessageLength() > 0)
		{
			isMessageComplete = dataProcessed >= header.getMessageLength();
		}
		return isMessageComplete;
	}
	
	private int addSavedEncryptedData(SafeByteBuffer workingEncryptedData)
	{
		String methodName = "addSavedEncryptedData";
    	// Moves saved socket bytes into the buffer and empties the store. A positive count stands
    	// in for a socket read in getSecureSocketData, so no read happens on that pass.
    	int bytesProcessed = this.remainingSocketData.size();
    	
    	traceIODetail(methodName, "remainingUnprocessedEncryptedData.size=%s", bytesProcessed);
    	if (bytesProcessed > 0)
    	{
			byte[] tempBytes = this.remainingSocketData.toByteArray();
			int tempBytesLength = tempBytes.length;
	        workingEncryptedData.put(tempBytes, 0, tempBytesLength);
	        this.remainingSocketData.reset();
	        
	    	traceIODetail(methodName, "saved: workingEncryptedData%s", workingEncryptedData.getDetails());
    	}
 		
 		return  bytesProcessed;
	}

	
	/**
	 * Returns an SSLEngineResult with Status == OK if there is saved unwrapped data. The number of bytes represents
	 * the number of saved bytes.  Otherwise it returns a result with a Status == BUFFER_UNDERFLOW.
	 */
	private SSLEngineResult addSavedUnwrappedData()
	{
		// The saved bytes are appended at the current position of unwrappedSecureData and the
		// store is emptied; the count is reported as both consumed and produced.
		String methodName = "addSavedUnwrappedData";
		SSLEngineResult.Status status = SSLEngineResult.Status.BUFFER_UNDERFLOW;
    	int bytesAdded = this.remainingUnwrappedData.size();
    	
    	traceIODetail(methodName, "remainingUnwrappedData.size=%s", bytesAdded);
    	if (bytesAdded > 0)
    	{
			byte[] tempBytes = this.remainingUnwrappedData.toByteArray();
			int tempBytesLength = tempBytes.length;
	        this.unwrappedSecureData.put(tempBytes, 0, tempBytesLength);
	        this.remainingUnwrappedData.reset();
	        status = SSLEngineResult.Status.OK;
	        
	    	traceIODetail(methodName, "saved: unwrappedSecureData%s", unwrappedSecureData.getDetails());
    	}
    	
    	return new SSLEngineResult(status, SSLEngineResult.HandshakeStatus.NOT_HANDSHAKING, bytesAdded, bytesAdded);
	}
	
    private void storeRemainingSecureData(SafeByteBuffer encryptedData)
    {
		String methodName = "storeRemainingSecureData";
    	// Runs after each finished segment. Decrypted bytes between the position and limit of
    	// unwrappedSecureData go to remainingUnwrappedData, and encrypted bytes before the working
    	// buffer's position go to remainingSocketData. Each store is replaced, not appended to.
    	traceIODetail(methodName, "start: encryptedData%s, unwrappedSecureData%s", encryptedData.getDetails(), this.unwrappedSecureData.getDetails());

		int unwrappedPos = this.unwrappedSecureData.position();
    	if (unwrappedPos > 0)
    	{
        	int unwrappedBytesRemaining = this.unwrappedSecureData.limit() - unwrappedPos;
        	this.remainingUnwrappedData.reset();
			this.remainingUnwrappedData.write(this.unwrappedSecureData.array(), unwrappedPos, unwrappedBytesRemaining);
			this.unwrappedSecureData.clear();
	    	traceIODetail(methodName, "stored remainingUnwrappedData.size=%s, unwrappedSecureData%s", 
	    							  this.remainingUnwrappedData.size(), this.unwrappedSecureData.getDetails());
		}

		// After compact, the working buffer holds unconsumed encrypted bytes from index 0 up to
		// its position.
		int encryptedBytesRemaining = encryptedData.position();
		if (encryptedBytesRemaining > 0)  // Place the remaining byte data back into the queue
		{
			encryptedData.flip();
            this.remainingSocketData.reset();
            this.remainingSocketData.write(encryptedData.array(), 0, encryptedBytesRemaining);
			encryptedData.clear();
	    	traceIODetail(methodName, "stored  remainingUnprocessedEncryptedData.size=%s, encryptedData%s",
	    								this.remainingSocketData.size(), encryptedData.getDetails());
		}
    }

    private void getSecureSocketData(SafeByteBuffer encryptedSocketData, 
    								 boolean allowTimeout,
    								 int maxReadCount) throws IOException
    {
    	String methodName = "getSecureSocketData";
    	// Fills the buffer with saved encrypted bytes when there are any; otherwise polls the
    	// non-blocking channel, sleeping 100 ms after each empty read. With timeouts on, reaching
    	// maxReadCount empty reads discards saved bytes and throws a read-timeout IOException; end
    	// of stream throws EOFException.
    	encryptedSocketData.clear();
    	int readCount = 0;
    	int bytesRead = 0;
    	
		bytesRead = addSavedEncryptedData(encryptedSocketData);
		
    	while (bytesRead == 0)
    	{
        	try 
        	{
            	traceIODetail(methodName, "before doSocketChannelRead, readCount=%s", readCount);
    			bytesRead = doSocketChannelRead(encryptedSocketData, allowTimeout);
             	// readCount is incremented inside this trace call's argument list, which is
             	// evaluated whether or not tracing is on; removing the call would stop the count.
             	traceIODetail(methodName, "bytesRead=%s, readCount=%s, maxReadCount=%s", bytesRead, readCount++, maxReadCount);
    			if (bytesRead == 0) 
    	        {
    	        	// Example: a 30000 ms timeout gives maxReadCount 300, so the timeout is thrown
    	        	// on the 300th empty read, about 30 seconds in.
    	        	if (allowTimeout && (readCount >= maxReadCount))
    	        	{
                	   // Data is not available, possibly due to mainframe issues
                	   // Throw a read timeout IO exception.
    	        	   this.remainingSocketData.reset();  // Clear previous byte data.	                	   
                	   String[] messageArgs = { m_host, 
                							Integer.toString(m_port),
                							Integer.toString(this.getMillisecondReadTimeout() / 1000)};

                	   String reasonText = HCI_ENCOUNTERED_READ_TIMEOUT;
 	            	   String exMessage = CSSDebugUtilities.getReasonText(-1, reasonText, messageArgs);
	            	   IOException exception = new IOException(exMessage);
	            	   DebugUtilities.printException(exMessage, exception);
            		   throw exception;							
    	        	}
                     sleep(AVAILABLE_DATA_MILLISECOND_WAITTIME);
    	        }
    		} 
		   	catch (SocketTimeoutException ex) 
		   	{
               // Data cannot be read in the length of time specified by the HCI read timeout
         	   // Throw an IO read timeout exception
         	   String[] messageArgs = { m_host, 
         			                    Integer.toString(m_port),
         			                    Integer.toString(this.getMillisecondReadTimeout() / 1000)};

        	   String reasonText = HCI_ENCOUNTERED_READ_TIMEOUT;
        	   String exMessage = CSSDebugUtilities.getReasonText(-1, reasonText, messageArgs);
        	   IOException exception = new IOException(exMessage);
        	   DebugUtilities.printException(exMessage, exception);
        	   
        	   throw exception;
	        } 
    		catch (IOException ex) 
    		{
    			throw ex;
	        }
    	} // END while(bytesRead == 0)
    	
    	// A -1 from the read means end of stream, reported as EOFException with the secure-link
    	// reason text.
    	if (bytesRead == -1)
    	{	   
        	   String[] messageArgs = { m_host, Integer.toString(m_port) };
        	   String exMessage = CSSDebugUtilities.getReasonText(-1, "hci_secure_eof", messageArgs);
    		throw new EOFException(exMessage);
    	}
    }

	
	/** 
	 * Moves all in the incomingSocketData to the workingEncryptedData, but ends with
	 * the workingEncryptedData position and limit at the available byte count.
	 */
	private void moveEncryptedData(SafeByteBuffer encryptedSocketData, SafeByteBuffer workingEncryptedData)
	{
		// Opens the working buffer's limit to its capacity and appends after its position, so
		// unconsumed bytes from an earlier unwrap stay in front of the new ones.
		String methodName = "moveEncryptedData";
    	traceIODetail(methodName, "start: encryptedSocketData%s, encryptedWorkingData%s", 
    			                   encryptedSocketData.getDetails(), workingEncryptedData.getDetails());
		
		int incomingBytes = encryptedSocketData.position();
		workingEncryptedData.limit(workingEncryptedData.capacity());
		int workingRemainingBytes = workingEncryptedData.remaining();  
		encryptedSocketData.flip();
		traceIODetail(methodName, "beforePut: incomingBytes=%s, workingRemainingBytes=%s, encryptedWorkingData%s", 
				   incomingBytes, workingRemainingBytes, workingEncryptedData.getDetails());

		workingEncryptedData.put(encryptedSocketData);
		workingEncryptedData.limit(workingEncryptedData.position());
    	traceIODetail(methodName, "afterPut: encryptedWorkingData%s", workingEncryptedData.getDetails());
	}
	

	private void populateMessageHeader(SafeByteBuffer unwrappedData, 
									   MessageHeader header) throws IOException
	{
		String methodName = "populateMessageHeader";
		traceIODetail(methodName, "start: unwrappedData%s, %s", unwrappedData.getDetails(), header.toString());
		
		// Reads the length int at index 0 and the flag byte at index 4. The stored length is the
		// int minus 1, so the int counts the flag byte plus the payload; an int of 11 means 10
		// payload bytes. Unless large blocks are allowed, a length above 32768 fails the read.
		int unwrappedLength = unwrappedData.position();
		if (unwrappedLength > 4)
		{
			unwrappedData.position(0);
			int msgLength = unwrappedData.getInt(0);
            msgLength = msgLength - 1;
			unwrappedData.position(4);
			int finalMsg = unwrappedData.get();
			
			header.setMessageLength(msgLength);
			header.setFinalMessage(finalMsg);
			
			traceIODetail(methodName, "populated %s, unwrappedData%s", header.toString(), unwrappedData.getDetails());
			
	        if (!isAllowLargeBlocks() && msgLength > BUFFER_SIZE_32K)
	        {
	        	throw new IOException("Unexpected HCI message length=" + msgLength);
	        }
		}
	}
	
	
	public boolean isAllowLargeBlocks() 
	{
		return allowLargeBlocks;
	}

	/**
	 * False by default, so the 32K segment limit applies until a caller enables large blocks.
	 */
	private boolean allowLargeBlocks;

	public void setAllowLargeBlocks(boolean allowLargeBlocks) 
	{
		this.allowLargeBlocks = allowLargeBlocks;
	}

	private SSLEngineResult unwrapSecureData(SafeByteBuffer encryptedData) throws IOException
	{
		String methodName = "unwrapSecureData";
		// Decrypts from the working buffer into unwrappedSecureData. On OK the consumed bytes are
		// dropped and the rest moved to the front; on underflow the buffer is compacted back for
		// appending. On overflow the output is replaced by a buffer sized to both limits that
		// keeps what was decrypted so far, and the encrypted bytes stay in read mode for the
		// retry.
		traceIODetail(methodName, "starting: encryptedData%s, unwrappedSecureData%s", encryptedData.getDetails(), this.unwrappedSecureData.getDetails());

		SSLEngineResult unwrapResult = null;
        try
        {
        	int encryptedPos = encryptedData.position();
        	// Flips only when bytes were added since the last compact. Position 0 means the buffer
        	// is empty or still in read mode after an overflow, so it is unwrapped as is.
        	if (encryptedPos > 0)
        	{
        		encryptedData.flip();
        		traceIODetail(methodName, "after flip: encryptedData%s", encryptedData.getDetails());
        	}
        	
        	unwrapResult = this.sslEngine.unwrap(encryptedData.getByteBuffer(), unwrappedSecureData.getByteBuffer());
            switch (unwrapResult.getStatus())
            {
                case BUFFER_UNDERFLOW:
            		encryptedData.compact();
                	traceIODetail(methodName, "unwrapResult=%s, encryptedData%s, unwrappedSecureData%s",  
                							  unwrapResult.toString(), encryptedData.getDetails(), unwrappedSecureData.getDetails());
                    break;
                case BUFFER_OVERFLOW:   
                	traceIODetail(methodName, "unwrapResult=%s", unwrapResult.toString());
                    SafeByteBuffer biggerBuffer = SafeByteBuffer.allocate(unwrappedSecureData.limit() + encryptedData.limit());
                    unwrappedSecureData.flip();
                    biggerBuffer.put(unwrappedSecureData);
                    unwrappedSecureData = biggerBuffer;
                	traceIODetail(methodName, "increased buffer size: unwrappedSecureData%s", unwrappedSecureData.getDetails());
                    break;
                case OK:
                	int bytesConsumed = unwrapResult.bytesConsumed();
                	traceIODetail(methodName, "OK: bytesConsumed=%s, bytesProduced=%s", bytesConsumed, unwrapResult.bytesProduced());
                	traceAbbreviatedData(this.unwrappedSecureData.array(), unwrapResult.bytesProduced(), methodName, "unwrappedSecureData");
                    // compact shifts the unconsumed rest to index 0 and leaves position at its
                    // length. Example: 500 bytes with 320 consumed leave 180 at the front,
                    // position 180.
                    encryptedData.position(bytesConsumed);
            		encryptedData.compact();
                	traceIODetail(methodName, "OK: encryptedData%s, unwrappedSecureData%s", encryptedData.getDetails(), unwrappedSecureData.getDetails());
                    break;
                case CLOSED:
                default:
                	traceIODetail(methodName, "default: unwrapResult=%s, ", unwrapResult.toString());
                break;
            }
        } 
	    catch (IOException exc)
	    {
	    	logger.error(exc);
	    	throw exc;
	    }			
        
		return unwrapResult;
	}

	private void traceAbbreviatedData(byte[] data, int dataLength, String methodName, String dataName)
	{
    	// Traces at most the first 150 and the last 150 bytes as UTF-8, never overlapping.
    	// Example: 400 bytes give bytes 0-149 and 250-399, and 200 bytes give 0-149 and 150-199.
    	if (dataLength > 0)
    	{
	    	int end = Math.min(150,  dataLength);
			String bufferBegin = new String(data, 0, end, StandardCharsets.UTF_8);
			int begin = Math.max(end,  dataLength - 150);
			String bufferEnd = new String(data, begin, dataLength - begin, StandardCharsets.UTF_8);
	    	
	    	traceIODetail(methodName, "\n%sBegin=[%s]\n%sEnd=[%s]", dataName, bufferBegin, dataName, bufferEnd);
    	}
	}
	

    private void sleep(long millis)
    {
        try
        {
            // An interrupt ends the sleep early and sets the interrupt flag again instead of
            // throwing.
            Thread.sleep(millis);
        }
        catch (Exception ex)
        {
            Thread.currentThread().interrupt();
        }
    }

    private void traceIODetail(String methodName, String msg, Object... args)
    {
    	// Formats only when a host and port are set and the trace level is at least 2; the
    	// caller's argument expressions are still evaluated either way.
    	if (m_host != null && m_port > 0)
    	{
	    	if (getTraceIOLevel(m_host, m_port) >= 2)
	    	{
	    		StringBuilder traceMsg = new StringBuilder(256);
	    		traceMsg.append(methodName);
	    		traceMsg.append(" - ");
	    		traceMsg.append(String.format(msg, args));		    		
	    		traceIO(traceMsg.toString(), m_host, m_port);
	    	}
    	}	
    }
           
    private byte[] readUnSecureData(boolean allowTimeout) throws IOException
    {
    	// Plain-socket counterpart of readSecureData. Each read goes into peerNetData and is
    	// joined behind any saved bytes in tempByteBuffer; the 5-byte header is parsed when needed
    	// and payload is appended to userData until the segment length is reached. Bytes past a
    	// segment end go to remainingSocketData, and segments build up in userData until one has a
    	// nonzero flag, which returns all payload bytes.
    	byte[] msgIn = null;
    	// Scratch array, three times 32K like tempByteBuffer, used to copy payload out of the
    	// buffer.
    	byte[] byteDataIn = new byte[BUFFER_SIZE_32K * 3]; 
    	int finalMessage = 0;
    	int numBytesInTempBuffer = 0;
    	int availableDataLength = 0;
    	int requiredDataLength = 0;
    	int dataLength = 0;
    	int bytesWritten = 0;
    	boolean needDataLength = true;    
    	ByteArrayOutputStream userData = new ByteArrayOutputStream();
    	SafeByteBuffer peerNetData = SafeByteBuffer.allocate(BUFFER_SIZE_32K);
    	SafeByteBuffer tempByteBuffer = SafeByteBuffer.allocate(byteDataIn.length);

    	final int millisecondReadTimeout = getMillisecondReadTimeout();
    	if (allowTimeout && millisecondReadTimeout == 0)
    	{//No timeouts if the read timeout is set to zero
    		allowTimeout = false;
    	}
    	int maxReadWaitCount = millisecondReadTimeout / AVAILABLE_DATA_MILLISECOND_WAITTIME;
    	// Counters reset for this call; they are fields so getSocketData can update them.
    	this.totalUnsecureBytesRead = 0;
    	this.unsecureZeroByteReadCount = 0;
    	this.unsecureZeroByteReadCountTotal = 0;
    	
       	traceIODetail("readUnSecureData", "starting, allowTimeout=%s, millisecondReadTimeout=%s", 
       			                           allowTimeout, millisecondReadTimeout);
    	
    	while (true)
    	{
    		//Assumption: peerNetData is clear and position is 0
    		
	    	/* 
	    	 * Read the socket data into peerNetData.
	    	 */
    		peerNetData.clear();
	       	this.unsecureBytesRead = 0;
	    	getSocketData(allowTimeout, peerNetData, tempByteBuffer, maxReadWaitCount);
	    	traceIODetail("readUnSecureData", "140: remainingSocketData.size=%s", this.remainingSocketData.size());

			// Saved bytes go first and the new read is appended, so tempByteBuffer holds the
			// stream in order from index 0.
			if (this.remainingSocketData.size() > 0)
			{
				byte[] tempBytes = remainingSocketData.toByteArray();
				this.remainingSocketData.reset();
				tempByteBuffer.clear();
				tempByteBuffer.put(tempBytes, 0, tempBytes.length);

				//tempByteBuffer should contain only the data it was filled up with
				if (this.unsecureBytesRead > 0)
				{
					//Add newly read data
			    	peerNetData.flip();
					tempByteBuffer.put(peerNetData);
				}
				numBytesInTempBuffer = tempByteBuffer.position();
				tempByteBuffer.limit(numBytesInTempBuffer);
				tempByteBuffer.position(0);
			}
	    	else
	    	{
		    	tempByteBuffer.clear();
				peerNetData.flip();
				tempByteBuffer.put(peerNetData);
				numBytesInTempBuffer = tempByteBuffer.position();
				tempByteBuffer.flip();//sets the limit and sets the position to 0
				tempByteBuffer.position(0);
	    	}

		   	traceIODetail("readUnSecureData", "160: numBytesInTempBuffer=%s, needDataLength=%s", numBytesInTempBuffer, needDataLength);

	    	int currentDataLength = 0;
	    	if (needDataLength)
	    	{
		    	if (tempByteBuffer.remaining() > 4)  // A buffer with more than 4 bytes has arrived
		    	{
		    		tempByteBuffer.position(0);
		    		// Example: 105 bytes whose int is 101 give a length of 100 and the flag at
		    		// index 4. The current data is 105 - 5 = 100, equal to the required length, so
		    		// all 100 are copied and position ends at 105.
		    		dataLength = tempByteBuffer.getInt(0);
		            dataLength = dataLength - 1;

		            requiredDataLength = dataLength;                                 // The required length is the length received from the server
		            tempByteBuffer.position(4);                                      // Get the finalMessage
		            finalMessage = tempByteBuffer.get();
		            final int finalMessagePeerPosition = tempByteBuffer.position();
		            
		            currentDataLength = numBytesInTempBuffer - finalMessagePeerPosition;  // The current amount of data available in this peer message
		            needDataLength = false;
			    	traceIODetail("readUnSecureData", "180: dataLength=%s, currentDataLength=%s, requiredDataLength=%s", 
				    							  		dataLength, currentDataLength, requiredDataLength);
		            
		            if (currentDataLength >= requiredDataLength)  // The current incoming data is equal to or exceeds the required amount of data
		            {
		            	tempByteBuffer.position(5);  // The data begins at offset 5
		            	tempByteBuffer.get(byteDataIn, 0, requiredDataLength);
		            	userData.write(byteDataIn, 0, requiredDataLength);
		            	bytesWritten += requiredDataLength;
		            	tempByteBuffer.position(requiredDataLength + 5);
		            } 
		            else  // There is not enough data in the current buffer to fulfill the entire request
		            {
		            	tempByteBuffer.position(5);
		            	tempByteBuffer.get(byteDataIn, 0, currentDataLength);
		            	userData.write(byteDataIn, 0, currentDataLength);
		            	bytesWritten += currentDataLength;
		            	tempByteBuffer.position(currentDataLength + 5);   // The write position should now be ready for the new incoming data
		            }
		    	} 
		    	else // Fewer than 5 bytes: keep them for the next read
		    	{
		    		// storeRemainingData keeps the short header fragment, which then comes first
		    		// in the next pass.
		    		storeRemainingData(numBytesInTempBuffer, tempByteBuffer);
		    	}
		    	traceIODetail("readUnSecureData", "200: bytesWritten=%s", bytesWritten);
		    } 
	    	else  // header already read, append to the current message
		    { 													
		    	// Later reads carry no header; the whole buffer is payload up to the segment end.
		    	currentDataLength = numBytesInTempBuffer;
		        int remainingBytesNeeded = requiredDataLength - bytesWritten;
		    	traceIODetail("readUnSecureData", "220: currentDataLength=%s, remainingBytesNeeded=%s", currentDataLength, remainingBytesNeeded);
		        // Example: 30 bytes still needed and 50 arriving: 30 are appended, position ends
		        // at 30, and storeRemainingData keeps the other 20 as the start of the next
		        // segment.
		        if (remainingBytesNeeded > currentDataLength)
		        {
		        	tempByteBuffer.position(0);
		        	tempByteBuffer.get(byteDataIn, 0, currentDataLength);
		        	userData.write(byteDataIn, 0, currentDataLength);
		        	bytesWritten += currentDataLength;
		        	tempByteBuffer.position(currentDataLength);
		        } 
		        else
		        {
		        	tempByteBuffer.position(0);
		        	tempByteBuffer.get(byteDataIn, 0, remainingBytesNeeded);
		        	userData.write(byteDataIn, 0, remainingBytesNeeded);
		        	bytesWritten += remainingBytesNeeded;
		        	tempByteBuffer.position(remainingBytesNeeded);
		        }
		    	traceIODetail("readUnSecureData", "240: bytesWritten=%s", bytesWritten);
		    }
	    	
	    	availableDataLength  += currentDataLength;
	    	traceIODetail("readUnSecureData", "endOfDoWhile1: requiredDataLength=%s, availableDataLength=%s", requiredDataLength, availableDataLength);

	        // The second condition keeps a first pass that has counted nothing, with fewer than 5
	        // bytes and both values 0, from ending the segment.
	        if (requiredDataLength <= availableDataLength && (requiredDataLength != 0 || availableDataLength != 0)) 
	        { 													
	    	    //at this point the requested amount of data has been retrieved or 
	        	//   the number of available bytes match the required length at that number should be used
	        	//   either way we are done with the current request
	    		
	            //copy remaining data into remainingSocketData queue
	        	storeRemainingData(numBytesInTempBuffer, tempByteBuffer);
	 			if (finalMessage == 0) 
	 			{
	 				//not the final message reset variables for the next message
	 	        	needDataLength = true;
	 	        	availableDataLength = 0;
		 			bytesWritten = 0;
	 			}
	            // Any nonzero flag ends the read here and returns every segment's payload gathered
	            // in userData.
	            if (finalMessage != 0) 
	            {
                    if (userData != null)
                    {
                        msgIn = userData.toByteArray();
                    }

        			this.lastActivityTime = System.currentTimeMillis();
            		postReadEvent(); 
            		
                	traceIODetail("readUnSecureData", "ending", m_host, m_port);
                    return msgIn; // the final message has been received
	             }
	          }
	    } // END while (true)
	}
	
	private void storeRemainingData(int numBytesInTempBuffer, SafeByteBuffer tempByteBuffer) throws IOException
	{
	     // Saves the bytes from position up to numBytesInTempBuffer into remainingSocketData,
	     // replacing what was there, then clears the buffer. Nothing is saved when position has
	     // already reached the count.
	     int totalBytesRemaining = numBytesInTempBuffer - tempByteBuffer.position();
	     if (totalBytesRemaining > 0)
	     {
	     	byte[] byteDataTemp = new byte[totalBytesRemaining];                
	     	tempByteBuffer.get(byteDataTemp, 0, totalBytesRemaining);
	     	remainingSocketData.reset();
	     	remainingSocketData.write(byteDataTemp);
	     }
	     traceIODetail("readUnSecureData", "storeRemainingData: totalBytesRemaining=%s for next request", totalBytesRemaining);
	     tempByteBuffer.clear();
	}

	private void getSocketData(boolean allowTimeout, 
								SafeByteBuffer peerNetData, 
								SafeByteBuffer tempByteBuffer,
								int maxReadWaitCount) throws IOException
	{
		// Reads until one read returns non-zero. With timeouts on it reads even when bytes are
		// saved; with them off it reads only when at most 4 bytes, no full header, are saved.
		// Saved bytes are processed first when a zero read, timeout or I/O error occurs while any
		// exist; other exceptions are logged and the loop tries again.
		while (this.unsecureBytesRead == 0)
		{
			int remainingSize = this.remainingSocketData.size();
			
			if (allowTimeout || (!allowTimeout && remainingSize <= 4))
			{//Without a timeout, only read more when fewer than 5 bytes (an incomplete header) are queued
				// Room left in tempByteBuffer for saved bytes beside a full read: 98304 - 32768 =
				// 65536 with the default sizes.
				int maxRemainSize = tempByteBuffer.capacity() - peerNetData.capacity();
			   	
			   	/* Stop reading if the buffer is too big */
			   	if (remainingSize >= maxRemainSize)
			   	{
			   		traceIODetail("readUnSecureData - getSocketData", "remainingSize=%s, maxRemainSize=%s, tempByteBuffer.capacity=%s, peerNetData.capacity=%s", 
			   									remainingSize, maxRemainSize, tempByteBuffer.capacity(), peerNetData.capacity());
			   		break; // Buffer has too much data, stop reading
			   	}
			   	
		        try 
		        {
				   	this.unsecureBytesRead = doSocketChannelRead(peerNetData, allowTimeout);
				   	this.totalUnsecureBytesRead += this.unsecureBytesRead;
				   	traceIODetail("readUnSecureData - getSocketData", "after doSocketChannelRead: bytesRead=%s, totalBytesRead=%s", this.unsecureBytesRead, totalUnsecureBytesRead);
				   	if (this.unsecureBytesRead != 0)
				   	{
                    	if (this.unsecureBytesRead > 0)
                    	{
                    		this.unsecureZeroByteReadCount = 0;
                    	}
				   	} 
				   	else // Bytes read is zero, if we have data, stop trying to read
				   	{
				    	if (remainingSize <= 0) //Keep trying to read
				    	{
	                    	// Sleep for awhile and try again.
	                    	sleep(AVAILABLE_DATA_MILLISECOND_WAITTIME);
	                        // Example: a 30000 ms timeout allows 300 counted empty reads, each
	                        // followed by a 100 ms sleep, so the timeout is thrown after roughly
	                        // 30 seconds without data.
	                        if (allowTimeout && this.unsecureZeroByteReadCount >= maxReadWaitCount)
	                        {
	                        	traceIODetail("readUnSecureData - getSocketData", "bytesRead=0, unsecureReadCount=%s, maxReadWaitCount=%s, unsecureZeroByteReadCountTotal=%s", 
	                        			                                          this.unsecureZeroByteReadCount, maxReadWaitCount, this.unsecureZeroByteReadCountTotal);
                        	   // Data is not available, possibly due to mainframe issues
                        	   // Throw a read timeout IO exception.
        	            	   this.remainingSocketData.reset();  // Clear previous byte data.	                	   
                        	   String[] messageArgs = { m_host, 
                        			                    Integer.toString(m_port),
                        			                    Integer.toString(this.getMillisecondReadTimeout() / 1000)};

                        	   String reasonText = HCI_ENCOUNTERED_READ_TIMEOUT;
                        	   String exMessage = CSSDebugUtilities.getReasonText(-1, reasonText, messageArgs);
                        	   IOException exception = new IOException(exMessage);
                        	   DebugUtilities.printException(exMessage, exception);
                        	   
                        	   throw exception;							
	                        }
	                        this.unsecureZeroByteReadCountTotal++;
	                        this.unsecureZeroByteReadCount++;
	                    	traceIODetail("readUnSecureData - getSocketData", "bytesRead=0, unsecureReadCount=%s, maxReadWaitCount=%s, unsecureZeroByteReadCountTotal=%s", 
	        			                                                      this.unsecureZeroByteReadCount, maxReadWaitCount, this.unsecureZeroByteReadCountTotal);
				    	} else
				        { 
				    		traceIODetail("readUnSecureData - getSocketData", "unsecureBytesRead=0, remainingSize=%s, unsecureZeroByteReadCount=%s", remainingSize, this.unsecureZeroByteReadCount);
				    		break;   
				        }
				   	}
		        } 
		        catch (SocketTimeoutException ex) 
		        {
		         if (remainingSize <= 0) // Keep going if there is data in the queue
		         {
	               // Data cannot be read in the length of time specified by the HCI read timeout
	         	   // Throw an IO read timeout exception
	         	   String[] messageArgs = { m_host, 
	         			                    Integer.toString(m_port),
	         			                   	Integer.toString(this.getMillisecondReadTimeout() / 1000)};

	        	   String reasonText = HCI_ENCOUNTERED_READ_TIMEOUT;
	        	   String exMessage = CSSDebugUtilities.getReasonText(-1, reasonText, messageArgs);
	        	   IOException exception = new IOException(exMessage);
	        	   DebugUtilities.printException(exMessage, exception);
	        	   
	        	   throw exception;							
		         } else
		         {
		        	 traceIODetail("readUnSecureData - getSocketData", "SocketTimeoutException: remainingSize=%s", remainingSize);
		        	 break;
		         }	
		        } 
	        	catch (IOException ex) 
	        	{
	              if (remainingSize <= 0) // Keep going if there is data in the queue
	              {
	            	  DebugUtilities.printException("An exception occurred reading data streams.", ex);
	            	  throw ex;
	              }
	              else
	              {
	            	  traceIODetail("readUnSecureData - getSocketData", "IOException: remainingSize=%s, %s", remainingSize, ex.getMessage()); 
	            	  break;
	              }
		        }
		        catch (Exception ex) 
		        {
		          DebugUtilities.printException("An exception occurred reading data streams.", ex);
		        }
			} 
			else
			{
		    	traceIODetail("readUnSecureData - getSocketData", "allowTimeout=%s, remainingSocketData.size=%s", allowTimeout, this.remainingSocketData.size());            					
				break;    
			}
		} //end while
		
	     // A -1 from the last read means end of stream, reported as EOFException with the
	     // plain-link reason text.
	     if (this.unsecureBytesRead == -1)
	     {
	    	   String[] messageArgs = {m_host, Integer.toString(m_port)};
        	   String exMessage = CSSDebugUtilities.getReasonText(-1, "hci_unsecure_eof", messageArgs);
	   		throw new EOFException(exMessage);
	     }
	}
	
    
	protected int connectSocketChannel(String host, int portNum) throws EccException
	{
		// Connects unless already connected to the same host and port. Secure connects are retried
		// while they return -5, then a handshake-failure EccException is thrown; plain connects go
		// through establishConnection. On return this object also listens for configuration
		// changes on the current host and port, so a change drops the cached configuration.
		traceIO("ENTER connectSocketChannel", host, portNum);
		int connectionStatus = 0;
				
		if (!isSocketChannelConnectedTo(host, portNum))
		{		
        	boolean secureConnection = useSecureConnection(host, portNum);
			traceIO("Connect: secureConnection=" + secureConnection, host, portNum);
	
			if (secureConnection)
			{
				int retryCount = 0;
				do
				{
					connectionStatus = establishSecureConnection(host, portNum);
				} 
				while (++retryCount < 5 && connectionStatus == -5);
            	
				if (connectionStatus == -5)
				{
					String[] messageArgs = { host, Integer.toString(portNum) };
					String reasonText = "hci_handshake_failure";
		        	String exMessage = CSSDebugUtilities.getReasonText(-1, reasonText, messageArgs);
		        	EccException eccException = new EccException(exMessage);
		        	eccException.setErrorInfo(reasonText, messageArgs);
		        	DebugUtilities.printException(exMessage, eccException);
		        	
					throw eccException;
				}
			}
			else
			{
				connectionStatus = establishConnection(host, portNum);
			}
		}
       
		HCIConfigurationProperties.addPropertyChangeListener(getConnectionHost(), getConnectionPort(), this);

		traceIO("EXIT connectSocketChannel.  Connection Status=" + connectionStatus, host, portNum);
        
		return connectionStatus;
	}
    
	
	protected boolean useSecureConnection(String host, int portNum)
	{
        // Reads the stored setting directly, whereas isSecureConnection prefers the cached
        // configuration.
        return HCIConfigurationProperties.getSecureConnection(host, portNum);
	}
	
	
	public void disconnectSocketChannel(boolean sendGoodByeMessage)
	{
		// Public form; it always clears host and port and ends in NO_CONNECTION.
		disconnectSocketChannel(false, sendGoodByeMessage);
	}
	
	
	protected void disconnectSocketChannel(boolean allowReconnect, boolean sendGoodByeMessage)
	{
		// Host and port are captured first because the non-reconnect branch clears them before the
		// exit trace.
		final String traceHost = m_host;
		final int tracePort = m_port;
		
		traceIO("ENTER disconnectSocketChannel", traceHost, tracePort);
		// Unregister the channel from the selector before closing it.
		unregisterSocketChannel();
		try 
		{
			if (sendGoodByeMessage)
			{
				// sayGoodbye is empty here, so a goodbye goes out only when a subclass overrides
				// it.
				sayGoodbye();
			}
		} 
		catch (IOException e) 
		{
			// Ignore
		} 
		finally
		{
			postDisconnectEvent();
			
			if (allowReconnect)
			{
				setConnectionStatus(DISCONNECTED);
			}
			else
			{
				m_host = null;
				m_port = 0;
				setConnectionStatus(NO_CONNECTION);
			}
			
			this.setWaitingForSocketChannelWrite(false);
	        closeSocketsAndStreams(traceHost, tracePort);
	        HCIConfigurationProperties.removePropertyChangeListener(this);
		}

		traceIO("EXIT disconnectSocketChannel", traceHost, tracePort);
	}
	
	
    /**
     * Get the SSLEngine.
     * 
     * @return SSLEngine
     */
    public SSLEngine getSSLEngine()
    {
        return this.sslEngine;
    }
    
    
    protected void throwEccException(Exception exception, 
    								 String reasonTextKey, 
    								 String host, 
    								 int port) throws EccException
    {
    	// Sends a goodbye when the connection is dropped, unlike the handshake path, which passes
    	// false.
    	throwEccException(exception, reasonTextKey, host, port, true);
	 }
	
	
    protected void throwEccException(Exception exception, 
									 String reasonTextKey, 
									 String host, 
									 int port,
									 boolean sendGoodbyeMessage) throws EccException
    {
		// Always throws. The error is logged and converted first, and a channel still marked
		// connected is then dropped.
		EccException eccException = printExceptionAndConvertToEccException(exception, reasonTextKey, host, port);
		// The mask of both connected bits, 6, matches either connected state.
		if ((getConnectionStatus() & (CONNECTED_WITH_CREDENTIALS + CONNECTED_WITHOUT_CREDENTIALS)) != 0)
		{
			disconnectSocketChannel(sendGoodbyeMessage);
		}
		
		throw eccException;
    }
   

    protected boolean isSocketChannelConnected()
    {
    	// Looks only at the channel's own connected state, not at m_connStatus.
    	boolean isConnected = false;
    	
        if (m_socketChannel != null && m_socketChannel.isConnected())
        {
        	isConnected = true;
        }

        return isConnected;
    }


   
    
    protected boolean isSocketChannelConnectedTo(String host, int port)
    {
        // host must not be null, because it is compared to the stored host with equals.
        if (isSocketChannelConnected() && host.equals(m_host) && m_port == port)
        {
        	return true;
        }

        return false;
    }

    protected byte[] getEOFBytes()
    {
    	return this.m_EOFBytes;
    }

    protected byte[] getIOExceptionBytes()
    {
    	return this.m_IOExceptionBytes;
    }

    protected EccException printExceptionAndConvertToEccException(Exception exception, String reasonTextKey, String host, int port)
    {
    	// Builds the localized text from the key with the host, port and exception message as
    	// arguments, logs it with the original exception, and returns an EccException carrying the
    	// key and arguments.
    	String[] messageArgs = { host, String.valueOf(port), exception.getLocalizedMessage() };
        String exMessage = CSSDebugUtilities.getReasonText(-1, reasonTextKey, messageArgs);
        DebugUtilities.printException(exMessage, exception);
        
        EccException eccException = new EccException(exMessage);
        eccException.setErrorInfo(reasonTextKey, messageArgs);
        return eccException;
    }

    public long getLastActivity()
    {
    	// 0 until the first completed read; set after each complete message on both the secure and
    	// plain paths.
    	return this.lastActivityTime;
    }

    /**
     * Skips any bytes available on the socket and discards saved data.
     * 
     * @throws IOException
     */
    public void clearInputBuffer() throws IOException
    {
    	// Skips what the socket's stream reports as available, then empties both saved stores, so
    	// any partial message is dropped.
    	if (m_socketChannel != null && m_socketChannel.isConnected())
    	{
	        int byteCount = 0;
	
	        Socket socket = m_socketChannel.socket();
	        if (socket != null)
	        {
		        InputStream is = socket.getInputStream();
		        
		        if(is != null)
		        {
			        byteCount = is.available();
					
			         if(byteCount != 0)
					{
						is.skip(byteCount);
					}
		        }
	        }
    	}
    	
        remainingSocketData.reset();
        this.remainingUnwrappedData.reset();
    }

	/**
	 * Empty hooks for subclasses. In this class postReadEvent runs after each completed message
	 * read, and postDisconnectEvent runs in every disconnect.
	 */
	protected void postConnectEvent()
	{

	}

	protected void postDisconnectEvent()
	{

	}

	protected void postWriteEvent()
	{

	}

	protected void postReadEvent()
	{
	}
	
	public int getMillisecondReadTimeout()
	{
		// Uses the override when it is not -1; otherwise the configuration's seconds, or the
		// stored property's, times 1000. A configured 30 gives 30000. A result of 0 turns off read
		// timeouts and makes write waits unbounded.
		int readTimeout = 0;
		
		if (socketChannelMillisecondReadTimeout != -1)
		{
			readTimeout = socketChannelMillisecondReadTimeout;
		}
		else
		{
			HCIConfiguration config = getHciConfiguration();

			if (config != null)
			{
				readTimeout = config.getReadTimeout() * 1000;
			}
			else
			{
				readTimeout = HCIConfigurationProperties.getReadTimeout(getConnectionHost(), getConnectionPort()) * 1000;
			}
		}
		
		return readTimeout;
	}

	
	public void setMillisecondReadTimeout(int millisecondReadTimeout)
	{
		this.socketChannelMillisecondReadTimeout = millisecondReadTimeout;
	}

	public void setDefaultMillisecondReadTimeout()
	{
		// Returns to the configured timeout on the next lookup.
		this.socketChannelMillisecondReadTimeout = -1;
	}

    public void setReadEnqueue(boolean readEnqueue)
    {
    	// Passed to the input stream; ignored when there is none.
    	if (m_inputStream != null)
    	{
    		m_inputStream.setReadEnqueue(readEnqueue);
    	}
    }
    
    public boolean isReadEnqueueSet()
    {
    	if (m_inputStream != null)
    	{
    		return m_inputStream.isReadEnqueueSet();
    	}
    	
    	return false;
    }
    
    public InputStream getInputStream()
    {
    	// May return null after a disconnect, until openStreams runs again during the next
    	// connect.
    	return this.getHCICommunicationInputStream();
    }
    
    public HCICommunicationInputStream getHCICommunicationInputStream()
    {
       	return m_inputStream;
    }
    
    public OutputStream getOutputStream()
    {
        return this.getHCICommunicationOutputStream();
    }
    
    public HCICommunicationOutputStream getHCICommunicationOutputStream()
    {
        return m_outputStream;
    }

	/**
	 * Returns true if the secure connection is true either associated with the configuration or
	 * from the stored properties.
	 */
	public boolean isSecureConnection(String host, int portNum)
	{
		// Chooses between the secure and plain read paths in readSocketChannelData.
		boolean isSecureConnection = false;

		HCIConfiguration config = getHciConfiguration();
		if (config != null)
		{
			isSecureConnection = config.getSecureConnection();
		}
		else
		{
			isSecureConnection = HCIConfigurationProperties.getSecureConnection(host, portNum);
		}
		
		return isSecureConnection;
	}

	private void traceIO(String message, String host, int port)
	{
		traceIO(message, host, port, logger);
	}


	/**
	 * Gets the HCIConfiguration for this channel.
	 */
	private HCIConfiguration getHciConfiguration()
	{
		// Loaded lazily under m_configSynchObj for the current host and port; a null result is
		// looked up again on the next call.
		synchronized (m_configSynchObj) 
		{
			if (m_hciConfig == null)
			{
				m_hciConfig = HCIConfigurationProperties.getHCIConfiguration(getConnectionHost(), getConnectionPort());	
			}
		}
		
		return m_hciConfig;
	}
	
	
	/**
	 * Clears the HCIConfiguration associated to this channel.
	 */
	private void clearHciConfiguration()
	{
		synchronized (m_configSynchObj) 
		{
			m_hciConfig = null;
		}
	}

	
	
	@Override
	public void propertyChange(PropertyChangeEvent evt)
	{
		// Any configuration change for the connection drops the cached configuration and resets
		// the trace level, so both are read again.
		clearHciConfiguration();
		resetTraceIoLevel();
	}


	/**
	 * Task run on the scheduler thread that asks the shared selector to add write interest for the
	 * given channel; doSocketChannelWrite creates one and reuses it.
	 */
	private class AddWriteInterestRunnable implements Runnable
	{
		private final HCICommunicationSocketChannel m_socketChannel;

		public AddWriteInterestRunnable(HCICommunicationSocketChannel socketChannel)
		{
			super();
			this.m_socketChannel = socketChannel;
		}

		@Override
		public void run()
		{
			HCICommunicationsSelector.getInstance().addWriteInterestToSelectionKey(
					m_socketChannel);
		}

	}

	/**
	 * Header of one segment as parsed by populateMessageHeader. A length of 0 means not yet
	 * parsed, and reset returns the header to that state between segments.
	 */
	private class MessageHeader
	{
		private int msgLength;
		private int finalMessage;
		
		public MessageHeader()
		{
			msgLength = 0;
			finalMessage = 0;
		}
		
		public int getMessageLength()
		{
			return msgLength;
		}
		
		public boolean isFinalMessage()
		{
			if (this.finalMessage == 1)
			{
				return true;
			}
			
			return false;
		}
	
		public void setMessageLength(int length)
		{
			this.msgLength = length;
		}
		
		public void setFinalMessage(int finalFlag)
		{
			this.finalMessage = finalFlag;
		};
		
		public void reset()
		{
			msgLength = 0;
			finalMessage = 0;
		}
		
		public String toString()
		{
			return String.format("MessageHeader[msgLength=%s, finalMessage=%s]", msgLength, finalMessage);
		}
	}

}
