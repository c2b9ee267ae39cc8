package com.elnetec.ecc.core.communications;

import com.elnetec.frameworks.hostservices.common.logging.HostServicesLogger;

import java.io.EOFException;
import java.io.IOException;
import java.nio.channels.ClosedSelectorException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Selector thread that manages all Elipse.MF socket channels.  There will be only one HCICommunicationSelector per JVM. HCICommunication 
 * SocketChannels are registered with the HCICommunicationSelector when they are created.  When registered the SocketChannel is configured 
 * to be <code>nonBlocking</code>.  Registered SocketChannels are only interested in <code>SelectionKey.OP_READ</code> operations, 
 * not <code>SelectionKey.OP_WRITE</code>.  Once the SocketChannel is registered code writing data to the SocketChannel
 * will need to specifically request niotifications for <code>SelectionKey.OP_WRITE</code> using the 
 * {@link HCICommunicationsSelector#addWriteInterestToSelectionKey(HCICommunicationSocketChannel)} method.    
 *
 */
class HCICommunicationsSelector implements Runnable
{
	private static HostServicesLogger logger = new HostServicesLogger( HCICommunicationsSelector.class );
	private static HCICommunicationsSelector instance = null;
	public static final int UNREGISTER_STATUS_ERROR = -1;  
	public static final int UNREGISTER_STATUS_SCHEDULED = 1;
	public static final int UNREGISTER_STATUS_NOTREGISTERED = 2;

	private boolean processSelectionEvents;
	private final Thread selectorThread;
	private Selector selector;
	private final ReentrantLock selectorLock = new ReentrantLock();
	private final List<HCICommunicationSocketChannel> registerList;
	private final List<HCICommunicationSocketChannel> unregisterList;
	private final ExecutorService threadPool;
	private boolean isUSS;

	
	/**
	 * Returns instance of HCICommunicatoinsSelector.  An instance of HCICommunicationsSelector will automatically
	 * be created if one does not exist. 
	 * @return instance of HCICommunicationsSelector.
	 */

	public static synchronized HCICommunicationsSelector getInstance()
	{
		if (instance == null) {
			instance = new HCICommunicationsSelector();
		}
		return instance;
	}
	
	
	/**
	 *  Method to stop selector thread.  Instance contents will be cleaned up as part of this method.
	 */
	public static synchronized void stopHCICommunicationsSelector()
	{
		// Clearing instance lets a later getInstance() build a new selector with a new thread.
		if (instance != null) {
			instance.dispose();
			instance = null;
		}
	}
	
	/**
	 * Private constructor used to prevent instance HCICommunicationsSelector.  Use
	 * {@link getInstance()} to get HCICommunicationsSelector.
	 */
	private HCICommunicationsSelector()
	{
		processSelectionEvents = true;
		registerList = Collections.synchronizedList( new ArrayList< HCICommunicationSocketChannel >() );
		unregisterList = Collections.synchronizedList( new ArrayList< HCICommunicationSocketChannel >() );

		final String sysArch = System.getProperty( "os.arch", "" );
		final String sysName = System.getProperty( "os.name", "" );

		// USS is detected only when os.arch is s390 or s390x and os.name is z/OS.
		if (((sysArch.equalsIgnoreCase( "s390" )) || (sysArch.equalsIgnoreCase( "s390x" ))) && 
										sysName.equalsIgnoreCase( "z/OS" ))	
		{
			/* Running on USS.
			 */
			isUSS = true;
		}
		else
		{
			isUSS = false;
		}
		
		// No thread pool is created on USS, so reads there run on the selector thread itself (see
		// processSelectionKey).
		if (isUSS == false)
		{
		 threadPool = Executors.newCachedThreadPool();	
		}
		else
		{
			/* Running on USS.  Do not allocate ThreadPool
			 */
			threadPool = null;
		}

		selectorThread = new Thread( this );
		selectorThread.setName( "HCICommunicationsSelector" );
		selectorThread.start();
		
		// Waits up to 100 x 200 ms = 20 seconds for run() to open the selector. An interrupt stops
		// the wait early. While selector stays null, register and unregister requests fail at
		// once.
		int tryCount = 100;
		while ((selector == null) && (tryCount > 0)) 
		{
			try { Thread.sleep( 200 ); tryCount--; }
			catch( InterruptedException e ) { break; }
		}
		
		if (selector == null) 
			logger.error( "Unable to start HCICommunications Selector thread." );
	}
	
	

	
	/**
	 * Method to register a HCICommunicationSocketChannel with a SocketChannelSelector.  When registered the SocketChannel must be configured
	 * to be unBlocking and is only interested in SelectionKey.OP_READ operations, not SelectionKey.OP_WRITE.
	 *
	 * @param hciCommSocketChannel  HCICommunicationSocketChannel to register
	 *
	 * @return boolean indicating if registration was successful. true = registration successful 
	 */
	public synchronized boolean registerSocketChannel( HCICommunicationSocketChannel hciCommSocketChannel )
	{
		if (selector == null) return false;

		registerList.add( hciCommSocketChannel );
		
		// Registration is done on the selector thread by addSocketChannelsToSelector(), after
		// select() returns. The wakeup ends a blocked select() so the pending channel is
		// registered without waiting for network traffic.
		selector.wakeup();
		return true;
	}


	
	/**
	 * Method to unregister SocketChannels from Selector.
	 * 
	 * @param hciCommSocketChannel  HCICommunicationSocketChannel to unregister.
	 * 
	 * @return integer value indicating the status of unregister request
	 * 					UNREGISTER_STATUS_ERROR - an error occurred unregistering socketChannel.
	 * 					UNREGISTER_STATUS_SCHEDULED - SocketChannel unregister scheduled and will be unregistered at next selection pass.
	 *					UNREGISTER_STATUS_NOTREGISTERED - SocketChannel is not registered with the selector.
	 */
	public synchronized int unregisterSocketChannel(HCICommunicationSocketChannel hciCommSocketChannel )
	{
		int unregisterStatus = UNREGISTER_STATUS_ERROR;
		SocketChannel socketChannel = hciCommSocketChannel.getSocketChannel();

		// A missing selector returns UNREGISTER_STATUS_ERROR, as does a channel with no
		// SocketChannel.
		if (selector == null) return unregisterStatus;
	
		if (socketChannel != null)
		{
			try {
				// The selector's key set is not thread-safe. selectorLock keeps this walk apart
				// from the add and remove passes on the selector thread.
				selectorLock.lock();
				
				Set< SelectionKey > selectionKeySet = selector.keys();
				Iterator< SelectionKey > iterator = selectionKeySet.iterator();

				SelectionKey selectionKey;
				while( iterator.hasNext() )
				{
					selectionKey = iterator.next();
					// Only channels that already have a key count as registered. A channel still
					// waiting in registerList gets UNREGISTER_STATUS_NOTREGISTERED.
					if (selectionKey.channel().equals( socketChannel ))
					{
						// The key is not cancelled here. It is cancelled by
						// removeSocketChannelsFromSelector() on the selector thread before its
						// next select().
						unregisterList.add( hciCommSocketChannel );
						unregisterStatus = UNREGISTER_STATUS_SCHEDULED;
						logger.info( "Scheduled unregister of HCICommunicationSocketChannel - " + hciCommSocketChannel.toString() );
	
						selector.wakeup();
						return unregisterStatus;
					}
				}
			} finally {
				selectorLock.unlock();
			}

			unregisterStatus = UNREGISTER_STATUS_NOTREGISTERED;
			return unregisterStatus;
		}
		return unregisterStatus;
	}



	/**
	 * Method to schedule a request to start selecting on selectable channel in <code>SelectionKey.OP_WRITE</code> mode in addition
	 * to the mode originally selected in.  When HCICommunicationSocketChannels are registered for the first time 
	 * (see {@link #registerSocketChannel(HCICommunicationSocketChannel)}) they are only allowed to listen for <code>SelectionKey.OP_READ</code> operations.
	 * This method should be called any time an application attemps to write data to the socket but was unable to write all of the data (i.e.
	 * the socket buffer is full and <code>socketChannel.write()</code> blocks.  Calling code will be notifed using method
	 * <code>notifyChannelWriteAvailable()</code> when it is able to start writing to socket.  
	 *
	 * @param hciCommSocketChannel  HCICommunicationSocketChannel to start listening in <code>SelectionKey.OP_WRITE</code> mode
	 */
	public synchronized void addWriteInterestToSelectionKey( HCICommunicationSocketChannel hciCommSocketChannel )
	{		
		SocketChannel socketChannel = hciCommSocketChannel.getSocketChannel();
		if (selector == null) return;

		if (socketChannel != null)
		{
			try {
				selectorLock.lock();
				Set< SelectionKey > selectionKeySet = selector.keys();
				Iterator< SelectionKey > iterator = selectionKeySet.iterator();

				SelectionKey selectionKey;
				while( iterator.hasNext() )
				{
					selectionKey = iterator.next();
					if (selectionKey.channel().equals( socketChannel ))
					{
						// OP_WRITE is OR'ed in so the existing OP_READ interest is kept. Nothing
						// happens if the channel has no key.
						selectionKey.interestOps( selectionKey.interestOps() | SelectionKey.OP_WRITE );
						break;
					}
				}
			} finally {
				selectorLock.unlock();
			}

			// Wakes select() so the new interest set is used without waiting for another event.
			selector.wakeup();
		}
	}


	
	/**
	 * Method to interrupt the selector thread.  Calling this method will stop the selector thread from
	 * processing events.
	 */
	public void interrupt() {
		processSelectionEvents = false;
		try { if (selectorThread != null) selectorThread.interrupt(); }
		catch( Throwable t ) {}
	}
	
	
	
	
	/**
	 * Cleanup instance variables.
	 */
	private synchronized void dispose()
	{
		logger.debug( "dispose - start" );
		try { 
			// Closing the selector ends run(): either with ClosedSelectorException or because
			// isOpen() is false. interrupt() also clears processSelectionEvents.
			if ((selector != null) && (selector.isOpen() == true)) 
			{
				selector.wakeup();  // wake up any threads blocked on selection and release the thread(s)
				selector.close();
				interrupt();
				selector = null;
			}
			
			if (threadPool != null)
			 {
				// Running reads get up to 60 seconds to finish. After that they are cancelled and
				// given another 60 seconds, so up to 120 seconds in total.
				threadPool.shutdown();
				
				try
				{
					// give threads 60 seconds to complete
					if (threadPool.awaitTermination( 60, TimeUnit.SECONDS ) == false)
				    {
						threadPool.shutdownNow();
				        if (threadPool.awaitTermination( 60, TimeUnit.SECONDS ) == false) 
				        	logger.error( "Pool did not terminate" );
				    }
				}
				catch( InterruptedException ie )
				{
						// if something goes wrong just cancel the threadpool.
				       threadPool.shutdownNow();
				       // Preserve interrupt status 
				       Thread.currentThread().interrupt();
				}
			}        
			
			registerList.clear();
			unregisterList.clear();
		
		} catch( Throwable t ) {}
	}
	
	
	
	
	/**
	 * Selector thread.  Continues to run until {@link HCICommunicationsSelector#dispose()} is called.
	 */
	public void run()
	{
		logger.info( "Started HCICommunication Selector thread." );
		
		try { 
			selector = Selector.open(); 
		} catch( IOException e ) {
			logger.error( "Unable to create socket selector.  Exception: " + e.toString() );
		}
		
		while( processSelectionEvents ) {
			
			try {
				// Order per pass: cancel pending unregistrations, select, handle ready keys, then
				// register pending channels.
				if (selector.isOpen() == true)
				{
					// Remove any unregistered channels from the selector before starting the selection process.
					removeSocketChannelsFromSelector();

					// dispose() may clear selector concurrently, so check for null.
					if (selector != null) 
					{
						// Check polled socketChannels for events.
						int readyChannels = selector.select();
												
						// select() returns 0 when it is ended by wakeup() rather than by I/O.
						if (readyChannels != 0) 
						{
							logger.debug( readyChannels + " channels ready to be processed" );
							
							Iterator< SelectionKey > keyIterator = selector.selectedKeys().iterator();
    
							while (keyIterator.hasNext()) 
							{
								SelectionKey selKey = keyIterator.next();
								// The selector never removes keys from the selected-key set
								// itself. Without this remove, the same key would be processed
								// again on the next pass.
								keyIterator.remove();
								
								/*
								 * Process the single selection event.  If an exception occurred processing the selection event 
								 * cancel the selection key.
								 */
								try
								{
									logger.debug( "Processing selection key: " + selKey.toString() );
									
									processSelectionKey(selKey);
								}
								catch (IOException e) 
								{									
									// An IOException cancels only this key. The loop goes on with
									// the other channels.
									selKey.cancel();

									logger.error( "An execption occurred processing selection event. Exception:" + e.toString() );
								} 
							}
						}
					}
					// Add any pending socketChannels to the selector before the next selection.
					addSocketChannelsToSelector();
				} 
				else
					break;   // Selector no longer open, break out of while(processSelectionEvents)
			}
			catch( ClosedSelectorException e )
			{
				// dispose() closes the selector, which ends a blocked select() with this
				// exception.
				logger.debug( "Selector was closed while selecting.", e );
				break;
			}
			catch (IOException e) 
			{
				logger.error( "An execption occurred listening for selection events. Exception:" + e.toString() );
				break;
			} 
		}
		
		// Closes the selector when the loop ended for some reason other than dispose().
		if ((selector != null) && (selector.isOpen() == true))
		{
			try { selector.close(); } 
			catch (IOException e) 
			{
				logger.error( "An exception occurred closing socket selector. Exception:" + e.toString() );
			}
		}

		logger.info( "Stopped HCICommunication Selector Thread." );
	}




	/** 
	 * Method to remove any SocketChannels from the Selector that are pending unregistration.
	 */
	private synchronized void removeSocketChannelsFromSelector( )
	{
		selectorLock.lock();
		if (unregisterList.isEmpty() == false)
		{
			// Iterating a Collections.synchronizedList needs a manual lock on the list. Without
			// it, a concurrent add could break the iteration.
			synchronized( unregisterList )	// Syncronize unregisterList while both iterating and clearing this list.
			{
	
				/*
				 * Process the unregister list before processing network read/write pending events
				 */
				Iterator< HCICommunicationSocketChannel > unregisterListIterator = unregisterList.iterator();
				Set< SelectionKey > selectionKeySet = selector.keys();
				
				HCICommunicationSocketChannel hciCommSocketChannel;
				while( unregisterListIterator.hasNext() )
				{
					hciCommSocketChannel = unregisterListIterator.next();
					SocketChannel socketChannel = hciCommSocketChannel.getSocketChannel();
					
					if (socketChannel != null)
					{
						try {
							/*
							 * Cancel the socketChannel's selectionKey
							 */
							Iterator< SelectionKey> iterator = selectionKeySet.iterator();
							SelectionKey selectionKey;

							while( iterator.hasNext() )
							{
								selectionKey = iterator.next();
								if (selectionKey.channel().equals( socketChannel ))
								{
									selectionKey.cancel();
									hciCommSocketChannel.notifySocketChannelUnRegistered();

									logger.info( "Unregistered HCICommunicationSocketChannel - " + hciCommSocketChannel.toString() );
									break;
								}
							}
						}
						catch( Exception ex )
						{
							hciCommSocketChannel.disconnectSocketChannel( true );
							logger.error( "Unable to unregister HCICommunication SocketChannel - " + hciCommSocketChannel.toString() + 
										" Exception:" + ex.toString() );
						}
					}
				}
				// Every entry is removed, including those with no SocketChannel or no matching
				// key. Those are dropped without notification.
				unregisterList.clear();
			}
		}
		
		selectorLock.unlock();
	}

	


	/**
	 * Add pending SocketChannels to selector prior to starting selection process.
	 */
	private void addSocketChannelsToSelector()
	{
		selectorLock.lock();
		if (registerList.isEmpty() == false)
		{
			synchronized( registerList )	// Syncronize registerList while both iterating and clearing this list.
			{
				Iterator< HCICommunicationSocketChannel > registerListIterator = registerList.iterator();

				/*
				 * Process the register list before processing network write events.
				 */
				HCICommunicationSocketChannel hciCommSocketChannel;
				while( registerListIterator.hasNext() )
				{
					hciCommSocketChannel = registerListIterator.next();
					SocketChannel socketChannel = hciCommSocketChannel.getSocketChannel();

					if (socketChannel != null)
					{
						try {
							// A channel must be non-blocking before it can be registered. A
							// failure here is caught below and the channel is disconnected.
							socketChannel.configureBlocking( false );
							// The HCICommunicationSocketChannel is attached to the key.
							// processSelectionKey() reads it back from the attachment.
							socketChannel.register( selector, SelectionKey.OP_READ, hciCommSocketChannel );
							hciCommSocketChannel.notifySocketChannelRegistered();
							
							logger.info( "Registered HCICommunication SocketChannel - " + hciCommSocketChannel.toString() );
						}
						catch( Exception ex )
						{
							hciCommSocketChannel.disconnectSocketChannel( true );
							logger.error( "Unable to register HCICommunication SocketChannel - " + hciCommSocketChannel.toString() + 
										" Exception:" + ex.toString() );
						}
					}
				}
				registerList.clear();
			}
		}
		selectorLock.unlock();
	}



	
	
	/**
	 * Method called by selection thread to process a selection key returned by the selector for a
	 * registered socket channel (see {@link #registerSocketChannel(HCICommunicationSocketChannel)}).
	 * 
	 * @param selectionKey selection key containing the events that have been detected on its {@link SocketChannel}.
	 *  
	 * @throws IOException thrown when an I/O operation fails.
	 */
	private void processSelectionKey( SelectionKey selectionKey ) throws IOException 
	{
		if (selectionKey.isValid() == false) return;
		
		Object obj = selectionKey.attachment();
		// Keys whose attachment is not an HCICommunicationSocketChannel are ignored.
		if (!(obj instanceof HCICommunicationSocketChannel)) return;
				
		HCICommunicationSocketChannel hciCommSocketChannel = (HCICommunicationSocketChannel)obj;
		// Read is checked first. A key that is both readable and writable is only read on this
		// pass. Its OP_WRITE interest stays set, so the write event is reported again on a later
		// pass.
		if (selectionKey.isReadable()) 
		{
			logger.debug( "START Selector processing read operation for: " + hciCommSocketChannel );
			
			// Read interest is cleared before the read is handed off, so later select() passes do
			// not report this channel as readable again while a read is still running.
			// processReadRequest() restores OP_READ once the data has been read.
			selectionKey.interestOps( selectionKey.interestOps() & ~SelectionKey.OP_READ );
			
			if ((threadPool != null) && (isUSS == false))
			{
				logger.debug( "Creating new thread to read data for: " + hciCommSocketChannel );

				SocketChannelReadThread scReadThread = new SocketChannelReadThread( selectionKey, 
															hciCommSocketChannel );
				
				logger.debug( "Executing read request using the thread pool for: " + hciCommSocketChannel );
				threadPool.execute( scReadThread );
			} 
			else
			{
				logger.debug( "Process read requesting using selector thread for: " + hciCommSocketChannel );
				processReadRequest( selectionKey, hciCommSocketChannel );
			}
			hciCommSocketChannel.setReadEnqueue(false);

			logger.debug( "END Selector processing read operation for: " + hciCommSocketChannel );
		}
		else if (selectionKey.isWritable()) 
		{
			try
			{
				// Write interest is one-shot. A socket with free buffer space stays writable, so
				// leaving OP_WRITE set would make select() return at once on every pass.
				selectionKey.interestOps( selectionKey.interestOps() & ~SelectionKey.OP_WRITE );	

				logger.debug( "START Selector processing write operation for: " + hciCommSocketChannel );
			
				hciCommSocketChannel.notifyChannelWriteAvailable();
			} 
			catch (Exception e) 
			{
				selectionKey.cancel();
				logger.debug( "An exception occurred processing a SelectionKey.OP_WRITE event for: " +
								hciCommSocketChannel + "Exception:" + e.toString() );
			} finally {
				logger.debug( "END Selector processing write operation for: " + hciCommSocketChannel );
			}
		}
	}
	

	//
	// Task that reads pending data from a socket channel on a thread pool thread.
	//
	private class SocketChannelReadThread implements Runnable
	{
		SelectionKey selectionKey;
		HCICommunicationSocketChannel hciCommSocketChannel;

		SocketChannelReadThread( SelectionKey selectionKey, HCICommunicationSocketChannel hciCommSocketChannel )
		{
			logger.debug( "Created new SocketChannelReadThread instance for: " +  hciCommSocketChannel  );
			this.selectionKey = selectionKey;
			this.hciCommSocketChannel = hciCommSocketChannel;
		}


		public void run() {
			processReadRequest( selectionKey, hciCommSocketChannel );
			// A change to a key's interest set may not apply to a select() that is already
			// blocked. The wakeup makes the selector start a new select() that includes the
			// restored OP_READ.
			if (selector != null) selector.wakeup();  // Wake the selector so it picks up the restored read interest.

			hciCommSocketChannel.setReadEnqueue(false);

		}
	}

	private void processReadRequest( SelectionKey selectionKey, HCICommunicationSocketChannel hciCommSocketChannel ) {
		try
		{
			traceIO( hciCommSocketChannel, "START processing read operation for: " + hciCommSocketChannel  );				
			hciCommSocketChannel.readSocketChannelData();
			
			// Reset selection key interestOps to allow registered socketChannel to read again in the future.
			
			if (selectionKey.isValid()) 
			{
				traceIO( hciCommSocketChannel, 
						"Reset selection key interestOps to SelectionKey.OP_READ for " + hciCommSocketChannel  );
				// OP_READ is OR'ed back in, so a write interest added meanwhile is kept.
				selectionKey.interestOps( selectionKey.interestOps() | SelectionKey.OP_READ );
			}
								

		} 
		catch( EOFException ex )
		{
			hciCommSocketChannel.setReadEnqueue(false);
			// EOF means the peer closed the connection. The key is cancelled and the owner is told
			// it is unregistered.
			selectionKey.cancel();
			hciCommSocketChannel.notifySocketChannelUnRegistered();
			traceIO( hciCommSocketChannel, "An EOFException occurred processing read operation for: "  +
						hciCommSocketChannel + " Exception:" + ex.toString() );
		}
		catch( Exception ex ) 
		{												
			hciCommSocketChannel.setReadEnqueue(false);
			traceIO( hciCommSocketChannel, "An exception occurred processing read operation for: " +
			hciCommSocketChannel + " Exception:" + ex.toString() );

			selectionKey.cancel();
			hciCommSocketChannel.notifySocketChannelUnRegistered();
		}
		finally
		{
			traceIO( hciCommSocketChannel, "END processing read operation for: " + hciCommSocketChannel );				
		}
		
		hciCommSocketChannel.setReadEnqueue(false);
	}
	
	
	private void traceIO( HCICommunicationSocketChannel hciCommSocketChannel, String message )
	{
		hciCommSocketChannel.traceIO( message, hciCommSocketChannel.getConnectionHost(), 
												hciCommSocketChannel.getConnectionPort(), logger );
	}
}
