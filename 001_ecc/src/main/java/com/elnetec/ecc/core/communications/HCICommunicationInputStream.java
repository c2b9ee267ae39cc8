package com.elnetec.ecc.core.communications;

import com.elnetec.ecc.core.util.CSSDebugUtilities;
import com.elnetec.frameworks.hostservices.common.logging.HostServicesLogger;
import com.elnetec.frameworks.hostservices.common.messaging.HostServicesMessages;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * An InputStream fed by byte chunks that addToDataQueue places on a queue. read drains the current
 * chunk before taking the next one. A chunk that starts with the channel's EOF or IO-exception
 * marker bytes becomes an exception instead of data.
 */
public class HCICommunicationInputStream extends InputStream
{
  private static final HostServicesLogger logger =
      new HostServicesLogger(HCICommunicationInputStream.class);
   private HCICommunicationSocketChannel hciCommSocketChannel = null;
   private byte[] availableData;
   private int currentReadPosition;
   /**
    * The queue is unbounded, so adding never blocks.
    */
   private final BlockingQueue<byte[]> m_AvailableDataQueue = new LinkedBlockingQueue<byte[]>();
   /**
    * Set after every add and cleared by closeStream or setReadEnqueue(false). A reader that has
    * taken a chunk spins until this is false before returning it.
    */
   private AtomicBoolean m_ReadEnqueue = new AtomicBoolean();
   /**
    * Once set, this stays set: getNumBytesAvailable reports 0 and no further chunks are taken from
    * the queue.
    */
   private boolean atEOF;
   private AtomicBoolean isClosed = new AtomicBoolean();

   public HCICommunicationInputStream(HCICommunicationSocketChannel hciCommSocketChannel)
   {
      this.hciCommSocketChannel = hciCommSocketChannel;
      currentReadPosition = 0;
      // Starting with an empty chunk makes the first read take data from the queue.
      availableData = new byte[0];
      atEOF = false;
      m_ReadEnqueue.set(false);
      isClosed.set(false);
      logger.debug("Created instance of HCICommunicationInputStream@" + Integer.toHexString(this.hashCode())); //$NON-NLS-1$
   }
   
	/**
	 * Reads the next byte of data from the input stream. 
	 * The value byte is returned as an int in the range 0 to 255. 
	 * If no byte is available because the end of the stream has been reached, the value -1 is returned. 
	 * This method blocks until input data is available, the end of the stream is detected, or an exception is thrown.
	 * @throws IOException
	 * 
	 */
   @Override
	public int read() throws IOException
	{
	   byte[] byteOutputArray = new byte[1];
	   int numRead = read(byteOutputArray, 0, byteOutputArray.length);
	   return numRead < 1 ? -1 : (byteOutputArray[0] & 0xFF);
	}
   
   /**
	 * Reads some number of bytes from the input stream and stores them into the buffer array b. 
	 * The number of bytes actually read is returned as an integer. This method blocks until input data 
	 * is available, end of file is detected, or an exception is thrown.
	 * @param byteOutputArray the buffer into which the data is read. 
	 * @throws IOException
	 * @return The total number of bytes read into the buffer, or -1 if there is no more data because the end of the stream has been reached
	 * 
	 */
	public int read(byte[] byteOutputArray) throws IOException
	{
	   return read(byteOutputArray, 0, byteOutputArray.length);
	}

	/**
	 * Reads up to len bytes of data from the input stream into an array of bytes. An attempt is made to read as many as len bytes, but a smaller number may be read. The number of bytes actually read is returned as an integer.
	 * @param byteDataArray the buffer into which the data is read. 
	 * @throws IOException
	 * @return The total number of bytes read into the buffer, or -1 if the end of the stream is reached.
	 */
   @Override
	public int read(byte[] byteDataArray, int offSet, int length) throws IOException
	{
      if (byteDataArray == null)
      {
         String localizedMessage = HostServicesMessages.getInstance().getLocalizedMessage("hci_inputstream_data_null", null);
         throw new NullPointerException(localizedMessage);
      }
      else if (byteDataArray.length == 0 || length == 0)
      {
         // An empty buffer or zero length returns 0 before the offset and length checks. So a
         // negative offset with length 0 does not throw.
         return 0;
      }
      else if (offSet < 0)
      {
         String localizedMessage = HostServicesMessages.getInstance().getLocalizedMessage("hci_inputstream_offset_negativ", null);
         throw new IndexOutOfBoundsException(localizedMessage);
      }
      else if (length < 0)
      {
         String localizedMessage = HostServicesMessages.getInstance().getLocalizedMessage("hci_inputstream_length_negative", null);
         throw new IndexOutOfBoundsException(localizedMessage);
      }
      else if (length > byteDataArray.length - offSet)
      {
         // Example: a 10-byte buffer with offset 8 allows a length of at most 2.
         String localizedMessage = HostServicesMessages.getInstance().getLocalizedMessage("hci_inputstream_invalid_offset_length", null);
         throw new IndexOutOfBoundsException(localizedMessage);
      }
      
      // have we data? if not..check the connection
      int numBytesAvailable = getNumBytesAvailable();
      
      // The connection is checked only when nothing is buffered or queued and EOF is not set. A
      // disconnected channel gives -1 instead of an exception.
      if (numBytesAvailable < 1 && !atEOF)
      {
    	try
		{
		    checkConnection();    	  
		}
    	catch(IOException e)
		{
    		return -1;
		}
          // A closed stream with no data returns -1 rather than waiting.
          if (isClosed.get())
         return -1; 
      }
      
		try
		{
			// May wait with no limit for the next chunk, polling once a second. An EOF marker or
			// failed read turns into -1 here.
			numBytesAvailable = getAvavailableData();
		}
		catch (EOFException e)
		{
			numBytesAvailable = -1;
		}
		
      int numberBytesRead = 0;
      if (numBytesAvailable < 1)
         numberBytesRead = -1;
      else
      {
         // Example: with 10 bytes left and length 4, 4 bytes are copied and 6 remain for the next
         // call.
         if (numBytesAvailable > length) // more available than fit in the requested length
         {
            System.arraycopy(availableData, currentReadPosition, byteDataArray, offSet, length);
            currentReadPosition += length;
            numberBytesRead = length;
         }
         else // no more available than the requested length
         {
            // Returns only what is left of the current chunk. One call never spans two chunks.
            System.arraycopy(availableData, currentReadPosition, byteDataArray, offSet, numBytesAvailable);
            currentReadPosition += numBytesAvailable;
            numberBytesRead = numBytesAvailable;
         }
      }
      
      return numberBytesRead;
	}

	/**
	 * Skipping is not supported; this method always throws an IOException.
	 * @param numBytesToSkip the number of bytes to be skipped.
	 * @throws IOException always.
	 * 
	 */
   @Override
	public long skip(long numBytesToSkip) throws IOException
	{
      String localizedMessage = HostServicesMessages.getInstance().getLocalizedMessage("hci_inputstream_method_not_supported", null);
      throw new IOException(localizedMessage);
	}

	/**
	 * Returns an estimate of the number of bytes that can be read from this input stream without blocking.
	 * @return an estimate of the number of bytes that can be read without blocking or 0 when it reaches the end of the input stream.
	 * 
	 */
   @Override
	public int available() throws IOException
	{
      return getNumBytesAvailable();
	}

	/**
	 * Does nothing; use closeStream to close this input stream.
	 * 
	 */
   @Override
	public void close() throws IOException
	{
	}
	
	/**
	 * The enqueue flag is cleared first so readers spinning on it can return. The closed flag
	 * makes the polling loops throw within about a second. Flushing discards chunks not yet read.
	 */
	public void closeStream(boolean flushDataQueue) throws IOException
	{
      setReadEnqueue(false);
	   isClosed.set(true);
	   if (flushDataQueue)
	      clearDataQueue();
	}	
	
	/**
	 * Marking is not supported; this method does nothing.
	 * @param readlimit ignored.
	 * 
	 */
   @Override
	public void mark(int readlimit)
	{
	}

	/**
	 * Resetting is not supported; this method always throws an IOException.
	 * @throws IOException always.
	 * 
	 */
   @Override
	public void reset() throws IOException
	{
      String localizedMessage = HostServicesMessages.getInstance().getLocalizedMessage("hci_inputstream_method_not_supported", null);
      throw new IOException(localizedMessage);
	}

	/**
	 * Tests if this input stream supports the mark and reset methods.
	 * @return false, as mark and reset are not supported.
	 * 
	 */
   @Override
	public boolean markSupported()
	{
      return false;
	}

	private int getNumBytesAvailable()
	{
      int numBytesAvailable = 0;
      if (!atEOF)
      {
         // Once the current chunk is drained, this reports the size of the next queued chunk
         // without removing it.
         numBytesAvailable = availableData.length - currentReadPosition;
         if (numBytesAvailable < 1)
         {
            byte[] bytesAvalable = m_AvailableDataQueue.peek();
            if (bytesAvalable != null)
               numBytesAvailable = bytesAvalable.length;
         }
      }
      return numBytesAvailable;
	}

	private int getAvavailableData() throws IOException
	{
      int numBytesAvailable = availableData.length - currentReadPosition;
      if (numBytesAvailable < 1 && !atEOF)
      {
         try
		{
           // Clears the interrupt status so the poll is not cut short at once. getDataFromQueue
           // restores it in its finally block.
           boolean isInterupted = Thread.interrupted(); // will clear status if we must
           availableData = getDataFromQueue(0, isInterupted);
           currentReadPosition = 0;
		}
        catch (IOException ie)
		{
          // Any failure, including a read cancelled by closeStream or an IO-exception marker, sets
          // EOF for good. Every later read returns -1.
          atEOF = true;
          availableData = new byte[0];
          currentReadPosition = 0;
          return -1;
		}
      }
      return availableData.length - currentReadPosition;
	}

	public void clearDataQueue()
	{
      if (m_AvailableDataQueue != null)
         m_AvailableDataQueue.clear();
	}

	public void addToDataQueue(byte[] dataBytes) throws IOException
	{
	   try
	   {
	      // The chunk is queued before the flag is set. LinkedBlockingQueue rejects null with a
	      // NullPointerException, which is rethrown below as an IOException.
	      m_AvailableDataQueue.add(dataBytes);
	      setReadEnqueue(true);
	         // The chunk is decoded as UTF-8 for the trace only; the queued bytes are not changed.
	         traceIO("Added data @" + Integer.toString(dataBytes.hashCode(),16) + " to available data queue. Data: " + new String(dataBytes, "UTF-8")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	   }
	      catch (Exception ex)
	   {
	         traceIO("EXIT addToDataQueue throwing IOException: " + ex.toString()); //$NON-NLS-1$
	         throw new IOException(ex.toString());
	   }
	}

	public void setReadEnqueue(boolean readEnqueue)
	{
      m_ReadEnqueue.set(readEnqueue);
	}
	
	public boolean isReadEnqueueSet()
	{
      return m_ReadEnqueue.get();
	}

	private void checkConnection() throws IOException
	{
      traceIO("ENTER checkConnection");
	   if (hciCommSocketChannel == null)
      {
         String localizedMessage = HostServicesMessages.getInstance().getLocalizedMessage("hostservices_inputstream_socketchannel_null", null);
         String localeUSMessage = HostServicesMessages.getInstance().getLocaleUSMessage("hostservices_inputstream_socketchannel_null", null);
         traceIO("EXIT addToDataQueue throwing IOException: " + localeUSMessage); //$NON-NLS-1$
         throw new IOException(localizedMessage);
      }
      
      // Status 0 or 1 counts as not connected. The message names host and port only when a host is
      // known.
      int status = hciCommSocketChannel.getConnectionStatus();
      if (status == HCICommunicationSocketChannel.DISCONNECTED || status == HCICommunicationSocketChannel.NO_CONNECTION)
      {
         String host = getHost();
      if (host != null && host.length() > 0)
      {
         String[] msgArgs = new String[]{getHost(), Integer.toString(getPort())};
         String localizedMessage = HostServicesMessages.getInstance().getLocalizedMessage("hci_inputstream_not_connected", msgArgs);
         String localeUSMessage = HostServicesMessages.getInstance().getLocaleUSMessage("hci_inputstream_not_connected", msgArgs);
            traceIO("EXIT addToDataQueue throwing IOException: " + localeUSMessage); //$NON-NLS-1$
         throw new IOException(localizedMessage);
      }
      String localizedMessage = HostServicesMessages.getInstance().getLocalizedMessage("hci_inputstream_not_connected", null);
      String localeUSMessage = HostServicesMessages.getInstance().getLocaleUSMessage("hci_inputstream_not_connected", null);
         traceIO("EXIT addToDataQueue throwing IOException: " + localeUSMessage); //$NON-NLS-1$
      throw new IOException(localizedMessage);
      }
      traceIO("EXITt checkConnection");
	}
   
  /**
    * Wait for any response data that was queued by the thread reading data from the socket
    * using the read loop or get it from the queue if it was pulled off previously.
    * 
    * @param millisecondReadTimeout The number of milliseconds to wait before timing out.
    * 
    * @return The response data.
    * 
    * @throws IOException 
    * 
    */
   public byte[] getDataFromQueue(long millisecondReadTimeout) throws IOException  
   {
      // The interrupt status is cleared here and set again before throwing when the channel is not
      // connected.
      boolean isInterupted = Thread.interrupted(); // will clear status if we must
      if (!hciCommSocketChannel.isSocketChannelConnected())
      {
         // Clearing the queue stops chunks from a closed connection from being read later.
         clearDataQueue();
         String[] messageArgs = new String[]{getHost(),Integer.toString(getPort())};
         String localizedMessage = null;
         boolean secureConnection = hciCommSocketChannel.isSecureConnection(getHost(), getPort());
         if (secureConnection)
            localizedMessage = "hci_secure_connection_closed"; //$NON-NLS-1$
         else
            localizedMessage = "hci_unsecure_connection_closed"; //$NON-NLS-1$ 
         
         if (isInterupted)
            Thread.currentThread().interrupt();
         String exMessage = CSSDebugUtilities.getReasonText(-1, localizedMessage,messageArgs);
            IOException exception = new IOException(exMessage);
            traceIO("EXIT getDataFromQueue throwing IOException:" + exMessage); //$NON-NLS-1$
         throw exception;
     }
     byte[] dataBytes = getDataFromQueue(millisecondReadTimeout, isInterupted);
     return dataBytes;
   }

   private byte[] getDataFromQueue(long millisecondReadTimeout, boolean isInterupted) throws IOException  
   {
      byte[] dataBytes = null;
      try
      {
         // A timeout of 0 means wait without limit. Polling in one-second steps lets closeStream
         // be noticed within about a second.
         if (millisecondReadTimeout == 0)
         {
            while (dataBytes == null || (dataBytes == null && !isClosed.get()))
            {
               dataBytes = m_AvailableDataQueue.poll(1000, TimeUnit.MILLISECONDS);
               if (dataBytes != null)
                  break;
               if (isClosed.get())
               {
                  String[] messageArgs = new String[]{getHost(),Integer.toString(getPort())};
                  String localizedMessage = null;
                  boolean secureConnection = hciCommSocketChannel.isSecureConnection(getHost(), getPort());
                  if (secureConnection)
                     localizedMessage = "hci_secure_read_cancelled"; //$NON-NLS-1$
                  else
                     localizedMessage = "hci_unsecure_read_cancelled"; //$NON-NLS-1$
                  
                  String exMessage = CSSDebugUtilities.getReasonText(-1, localizedMessage,messageArgs);
                  IOException exception = new IOException(exMessage);
                  traceIO("EXIT getDataFromQueue throwing IOException[" + exMessage + "]"); //$NON-NLS-1$ //$NON-NLS-2$
                  throw exception;
               }
            }
            // wait while the read enqueue flag is set
            if (dataBytes != null && !isClosed.get())
            {
               // After a chunk is taken, waits in 1 ms steps until the enqueue flag is cleared.
               while (isReadEnqueueSet())
               {
                  Thread.sleep(1);
               }
            }
         }
         else
         {
            // Rounds up to whole seconds: 2500 ms gives 3, and 1000 or 1 ms gives 1. The loop
            // below polls numLoops times, so 3 gives three one-second polls.
            long numLoops = (millisecondReadTimeout + 999)/1000;
            if (numLoops < 1)
               numLoops = 1;
            while (numLoops > 0)
            {
               dataBytes = m_AvailableDataQueue.poll(1000, TimeUnit.MILLISECONDS);
               if (dataBytes != null)
                  break;
               if (isClosed.get())
               {
                  String[] messageArgs = new String[]{getHost(),Integer.toString(getPort())};
                  String localizedMessage = null;
                  boolean secureConnection = hciCommSocketChannel.isSecureConnection(getHost(), getPort());
                  if (secureConnection)
                     localizedMessage = "hci_secure_read_cancelled"; //$NON-NLS-1$
                  else
                     localizedMessage = "hci_unsecure_read_cancelled"; //$NON-NLS-1$
                  
                  String exMessage = CSSDebugUtilities.getReasonText(-1, localizedMessage,messageArgs);
                  IOException exception = new IOException(exMessage);
                  traceIO("EXIT getDataFromQueue throwing IOException[" + exMessage + "]"); //$NON-NLS-1$ //$NON-NLS-2$
                  throw exception;
               }
               numLoops--;
            }
            // A close noticed after a chunk was taken is also reported as a timeout. The seconds
            // in the message come from the channel's configured timeout, not from this method's
            // argument.
            if (dataBytes == null || isClosed.get())
            {
               String[] messageArgs = new String[]{getHost(),Integer.toString(getPort()),Integer.toString(hciCommSocketChannel.getMillisecondReadTimeout()/1000)};
               String localizedMessage = "hci_encountered_read_timeout"; //$NON-NLS-1$
             
               String exMessage = CSSDebugUtilities.getReasonText(-1, localizedMessage,messageArgs);
               SocketTimeoutException exception = new SocketTimeoutException(exMessage);
               traceIO("EXIT getDataFromQueue throwing SocketTimeoutException[" + exMessage + "]"); //$NON-NLS-1$ //$NON-NLS-2$
               throw exception;              
            }  
               
            // wait while the read enqueue flag is set
            while (isReadEnqueueSet())
            {
               Thread.sleep(1);
            }
         }    
      }
      catch(InterruptedException ie)
      {
         // An interrupt ends the wait. If no chunk was taken, the "No available data found"
         // IOException follows, and the finally block sets the interrupt status again.
         traceIO("The attempt to read response data was interrupted."); //$NON-NLS-1$
         isInterupted = true;
      }
      finally
      {
         if (isInterupted)
            Thread.currentThread().interrupt();
      }
      if (dataBytes != null)
      {
         // Marker chunks are checked before any data is returned, the EOF marker first. A marker
         // chunk is never handed to read as data.
         if (byteArrayStartsWith(dataBytes, hciCommSocketChannel.getEOFBytes()))
         {
            String[] messageArgs = new String[]{getHost(),Integer.toString(getPort())};
            String localizedMessage = null;
            boolean secureConnection = hciCommSocketChannel.isSecureConnection(getHost(), getPort());
            if (secureConnection)
               localizedMessage = "hci_secure_eof"; //$NON-NLS-1$
            else
               localizedMessage = "hci_unsecure_eof"; //$NON-NLS-1$
            
            String exMessage = CSSDebugUtilities.getReasonText(-1, localizedMessage,messageArgs);
            EOFException eofException = new EOFException(exMessage);
            traceIO("EXIT getDataFromQueue throwing EOFException[" + exMessage + "]"); //$NON-NLS-1$ //$NON-NLS-2$
            throw eofException;
         }
         if (byteArrayStartsWith(dataBytes, hciCommSocketChannel.getIOExceptionBytes()))
         {
            String[] messageArgs = new String[]{getHost(),Integer.toString(getPort())};
            String localizedMessage = null;
            boolean secureConnection = hciCommSocketChannel.isSecureConnection(getHost(), getPort());
            if (secureConnection)
               localizedMessage = "hci_secure_read_exception"; //$NON-NLS-1$
            else
               localizedMessage = "hci_unsecure_read_exception"; //$NON-NLS-1$
            
            String exMessage = CSSDebugUtilities.getReasonText(-1, localizedMessage,messageArgs);
            IOException ioException = new IOException(exMessage);
            traceIO("EXIT getDataFromQueue throwing IOException[" + exMessage + "]"); //$NON-NLS-1$ //$NON-NLS-2$
            throw ioException;
         }
      }
      else if (dataBytes == null)
      {
         String exMessage = "No available data found."; //$NON-NLS-1$

         IOException ioException = new IOException(exMessage);
         traceIO("EXIT readRawData throwing IOException[" + exMessage + "]"); //$NON-NLS-1$ //$NON-NLS-2$
         throw ioException;
      }
      return dataBytes;
   }

   /**
    * True when byteArray begins with every byte of compareBytes. A shorter byteArray gives false,
    * and an empty compareBytes matches any array.
    */
   private boolean byteArrayStartsWith(byte[] byteArray, byte[] compareBytes)
   {
      if (byteArray.length >= compareBytes.length)
      {
         for (int idx = 0; idx < compareBytes.length; idx++)
         {
            if (byteArray[idx] != compareBytes[idx])
               return false;
         }
         return true;
      }
      return false;
   }

   private void traceIO(String message)
   {
      hciCommSocketChannel.traceIO(message, getHost(), getPort(), logger);
   }
   
   private String getHost()
   {
      return hciCommSocketChannel.getConnectionHost();
   }
   
   private int getPort()
   {
      return hciCommSocketChannel.getConnectionPort();
   }
}
