package com.elnetec.ecc.core.communications;

import com.elnetec.ecc.core.util.CSSDebugUtilities;
import com.elnetec.frameworks.hostservices.common.logging.HostServicesLogger;
import com.elnetec.frameworks.hostservices.common.messaging.HostServicesMessages;
import com.elnetec.java.utilities.SafeByteBuffer;

import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.net.ssl.SSLEngineResult;

/**
 * 
 * Output stream that writes data through an HCICommunicationSocketChannel, splitting it into blocks of at most the
 * configured send length and using the channel's SSL engine when the connection is secure.
 * 
 * <br>
 * 
 */
public class HCICommunicationOutputStream extends OutputStream
{
	private static final HostServicesLogger logger = new HostServicesLogger(HCICommunicationOutputStream.class);

	private HCICommunicationSocketChannel hciCommSocketChannel;

	/**
	 * Every block, header included, is staged in a buffer of this size, so the 5-byte header
	 * (4-byte length plus 1 flag byte) plus m_SendLength data bytes must not exceed 33320.
	 */
	private static final int BUFFER_SIZE_32K = 33320;

	private AtomicBoolean isClosed = new AtomicBoolean();
	private final int m_SendLength;

	/**
	 * Constructor
	 * 
	 * @param hciCommSocketChannel
	 * @param sendLength
	 */
	public HCICommunicationOutputStream(HCICommunicationSocketChannel hciCommSocketChannel, int sendLength)
	{
		this.hciCommSocketChannel = hciCommSocketChannel;
		m_SendLength = sendLength;
		isClosed.set(false);

		logger.debug(new StringBuilder("Created instance of HCICommunicationOutputtream@").append(Integer.toHexString(hashCode())).toString());
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.io.OutputStream#write(int)
	 */
	@Override
	public void write(int byteData) throws IOException
	{
		byte[] byteDataArray = new byte[1];
		// Only the low 8 bits are kept, as OutputStream.write(int) requires; for example 0x1FF is
		// sent as 0xFF.
		byteDataArray[0] = (byte) (byteData & 0xFF);

		this.write(byteDataArray, 0, byteDataArray.length);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.io.OutputStream#write(byte[])
	 */
	@Override
	public void write(byte[] byteDataArray) throws IOException
	{
		this.write(byteDataArray, 0, byteDataArray.length);
	}

	/**
	 * Writes len bytes from the specified byte array starting at offset off to this communication output stream.
	 * 
	 * @param byteDataArray - the data to be written.
	 * @param offset - the starting offset in the data.
	 * @param len - the number of bytes to write.
	 * @exception IOException if an I/O error occurs. In particular, an IOException will be given if the underlying socket is closed.
	 */
	@Override
	public void write(byte[] byteDataArray, int offset, int len) throws IOException
	{
		if (byteDataArray == null)
		{
			String localizedMessage = HostServicesMessages.getInstance().getLocalizedMessage("hci_outputstream_data_null", null);
			throw new NullPointerException(localizedMessage);
		}
		else if (offset < 0)
		{
			String localizedMessage = HostServicesMessages.getInstance().getLocalizedMessage("hci_outputstream_offset_negative", null);
			throw new IndexOutOfBoundsException(localizedMessage);
		}
		else if (len < 0)
		{
			String localizedMessage = HostServicesMessages.getInstance().getLocalizedMessage("hci_outputstream_length_negative", null);
			throw new IndexOutOfBoundsException(localizedMessage);
		}
		else if (len > (byteDataArray.length - offset))
		{
			String localizedMessage = HostServicesMessages.getInstance().getLocalizedMessage("hci_outputstream_invalid_offset_length", null);
			throw new IndexOutOfBoundsException(localizedMessage);
		}

		// Arguments are checked above in the order null, offset, length, range, because
		// sendDataBlock does no bounds checks of its own.
		sendDataBlock(byteDataArray, offset, len, false);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.io.OutputStream#flush()
	 */
	@Override
	public void flush() throws IOException
	{
		// Nothing to flush; data is written to the channel immediately.
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.io.OutputStream#close()
	 */
	@Override
	public void close() throws IOException
	{
		// Intentionally empty; closeStream() is what marks this stream as closed.
	}

	/**
	 * Marks this stream as closed so further writes fail. The underlying socket is not closed.
	 * 
	 * @throws IOException
	 */
	public void closeStream() throws IOException
	{
		isClosed.set(true);
	}

	/**
	 * Write byte array to the output stream. The flag tells whether the data is UTF-16, which affects where it may be split into blocks.
	 * 
	 * @param byteDataArray
	 * @param convertToUTF16
	 * 
	 * @throws IOException
	 */
	public void write(byte[] byteDataArray, boolean convertToUTF16) throws IOException
	{
		sendDataBlock(byteDataArray, 0, byteDataArray.length, convertToUTF16);

	}

	/**
	 * 
	 * @param dataBlock
	 * @param offset
	 * @param len
	 * @param convertToUTF16
	 * @throws IOException
	 */
	private void sendDataBlock(byte[] dataBlock, int offset, int len, boolean convertToUTF16) throws IOException
	{
		this.checkConnection();

		byte[] data;
		// The connection is checked before the closed flag, so a closed stream on a dropped
		// channel reports "not connected" rather than "closed".
		if (isClosed.get())
		{
			String localizedMessage = HostServicesMessages.getInstance().getLocalizedMessage("hci_outputstream_closed", null);
			throw new IOException(localizedMessage);
		}
		// Callers ensure len <= length - offset, so len equals the array length only when offset
		// is 0 and the array can be passed without copying; any shorter slice is copied out first.
		if (len < dataBlock.length)
		{
			data = new byte[len];
			System.arraycopy(dataBlock, offset, data, 0, len);
		}
		else
			data = dataBlock;

		writeRawData(data, convertToUTF16);
	}

	private void checkConnection() throws IOException
	{
		if (hciCommSocketChannel == null)
		{
			String localizedMessage = HostServicesMessages.getInstance().getLocalizedMessage("hci_outputstream_socketchannel_null", null);
			String localeUSMessage = HostServicesMessages.getInstance().getLocaleUSMessage("hci_outputstream_socketchannel_null", null);
			traceIO(new StringBuilder("EXIT checkConnection throwing IOException:").append(localeUSMessage).toString());
			throw new IOException(localizedMessage);
		}

		int status = hciCommSocketChannel.getConnectionStatus();

		// Status values 1 and 0 mean the channel is not connected
		if (status == HCICommunicationSocketChannel.DISCONNECTED || status == HCICommunicationSocketChannel.NO_CONNECTION)
		{
			String host = getHost();
			// With no host known, the message without host and port is used.
			if (host == null || host.length() <= 0)
			{
				String localizedMessage = HostServicesMessages.getInstance().getLocalizedMessage("hci_outputstream_not_connected", null);
				String localeUSMessage = HostServicesMessages.getInstance().getLocaleUSMessage("hci_outputstream_not_connected", null);
				traceIO(new StringBuilder("EXIT checkConnection throwing IOException:").append(localeUSMessage).toString());
				throw new IOException(localizedMessage);
			}
			else
			{
				String[] msgArgs = new String[] { getHost(), Integer.toString(getPort()) };
				String localizedMessage = HostServicesMessages.getInstance().getLocalizedMessage("hci_outputstream_not_connectedto", msgArgs);
				String localeUSMessage = HostServicesMessages.getInstance().getLocaleUSMessage("hci_outputstream_not_connectedto", msgArgs);
				traceIO(new StringBuilder("EXIT checkConnection throwing IOException:").append(localeUSMessage).toString());
				throw new IOException(localizedMessage);
			}
		}
	}

	private void writeRawData(byte[] msgBytes, boolean convertToUTF16) throws IOException
	{
		int offset = 0;
		int msgLength = 0;
		int finalMessage = 0;

		traceIO("ENTER writeRawData");

		// trace the data which is being sent on communication.
		hciCommSocketChannel.traceDataIO(HCICommunicationTrace.DataIOAction.SENT, msgBytes, getHost(), getPort(), getTpId(), logger);

		SafeByteBuffer clientBuffer = null; // used to put msgBytes from offset
		SafeByteBuffer writeBuffer = null;

		// determine whether the connection is to be secure or not
		boolean secureConnection = hciCommSocketChannel.isSecureConnection(this.getHost(), this.getPort());
		if (secureConnection)
		{
			// Secure mode needs two buffers: clientBuffer holds the plaintext frame and
			// writeBuffer receives the SSL engine's wrapped output.
			clientBuffer = SafeByteBuffer.allocate(BUFFER_SIZE_32K);
			writeBuffer = SafeByteBuffer.allocate(BUFFER_SIZE_32K);
		}
		else
		{
			writeBuffer = SafeByteBuffer.allocate(BUFFER_SIZE_32K);
		}

		// Send data in chunks of sendLength.
		do
		{
			// Each pass starts where the previous block ended; msgLength is 0 on the first pass,
			// so the first block starts at 0.
			offset = offset + msgLength;
			msgLength = msgBytes.length - offset;
			if (msgLength > m_SendLength)
			{
				traceIO("writeRawData split multiple messages");

				// Chop off the full sendLength byte block. Don't cut in the middle of a multi byte character.
				msgLength = m_SendLength;
				// The block is shortened so it does not end inside a character. Example with send
				// length 4 and 10 bytes of plain data: blocks of 4, 4 and 2 bytes, unless a
				// block would end inside a UTF-8 character, in which case that character's bytes
				// move to the next block.
				int lastByte = (msgBytes[offset + msgLength - 1] & 0xFF);

				// For UTF-16 data, back off over trailing zero bytes.
				if (convertToUTF16)
				{
					// Trailing zero bytes are moved to the next block, so a UTF-16 block never
					// ends on a zero byte.
					while (lastByte == 0)
					{
						msgLength--;
						lastByte = (msgBytes[offset + msgLength - 1] & 0xFF);
					}
				}
				else
				{
					// If we are trying to split in the middle of a multibyte character, back off until we find a valid boundary.
					int charStart = offset + msgLength - 1;
					while (charStart > offset && (msgBytes[charStart] & 0xC0) == 0x80)
						charStart--;
					int leadByte = (msgBytes[charStart] & 0xFF);
					int charLength = (leadByte >= 0xF0) ? 4 : (leadByte >= 0xE0) ? 3 : 2;
					if (lastByte >= 0x80 && lastByte <= 0xBF && charStart > offset && leadByte >= 0xC0 && charStart + charLength > offset + msgLength)
					{
						msgLength = charStart - offset;
						lastByte = (msgBytes[offset + msgLength - 1] & 0xFF);
					}
					while (lastByte >= 0xC0 && lastByte <= 0xF7)
					{
						msgLength--;
						lastByte = (msgBytes[offset + msgLength - 1] & 0xFF);
					}
				}
			}

			// Only the block that reaches the end of msgBytes is flagged 1, which also ends the
			// loop; an empty array still sends one block with length 1, flag 1 and no data.
			if ((offset + msgLength) == msgBytes.length)
			{
				finalMessage = 1;
			}

			// Each block is prefixed with its length (+1 for the flag) and the final-message flag.
			if (secureConnection)
			{
				writeBuffer.clear();
				clientBuffer.clear();
				// The length counts the flag byte but not the 4-byte length field, so a 4-byte
				// block is sent with length 5.
				clientBuffer.putInt(msgLength + 1);
				clientBuffer.put((byte) finalMessage);
				clientBuffer.put(msgBytes, offset, msgLength);
				clientBuffer.flip();

				writeSecureData(clientBuffer, writeBuffer);
			}
			else
			{
				// clear the buffer before loading data
				writeBuffer.clear();

				// load data
				writeBuffer.putInt(msgLength + 1);
				writeBuffer.put((byte) finalMessage);
				writeBuffer.put(msgBytes, offset, msgLength);

				// reset the position to zero before reading
				writeBuffer.flip();

				hciCommSocketChannel.doSocketChannelWrite(writeBuffer);
			}
		}
		while (finalMessage == 0);

		traceIO("EXIT writeRawData");
	}

	/**
	 * Writes unaltered raw data, without the length and final-message header.
	 * 
	 * @param msgBytes
	 * @throws IOException
	 */
	public void writeUnmodifiedRawData(byte[] msgBytes) throws IOException
	{
		int offset = 0;
		int msgLength = 0;
		int finalMessage = 0;

		traceIO("ENTER writeRawData");

		// trace the data which is being sent on communication.
		hciCommSocketChannel.traceDataIO(HCICommunicationTrace.DataIOAction.SENT, msgBytes, getHost(), getPort(), getTpId(), logger);

		SafeByteBuffer clientBuffer = null; // used to put msgBytes from offset
		SafeByteBuffer writeBuffer = null;

		// determine whether the connection is to be secure or not
		boolean secureConnection = hciCommSocketChannel.isSecureConnection(this.getHost(), this.getPort());
		if (secureConnection)
		{
			clientBuffer = SafeByteBuffer.allocate(BUFFER_SIZE_32K);
			writeBuffer = SafeByteBuffer.allocate(BUFFER_SIZE_32K);
		}
		else
		{
			writeBuffer = SafeByteBuffer.allocate(BUFFER_SIZE_32K);
		}

		// Send data in chunks of sendLength.
		do
		{
			offset = offset + msgLength;
			msgLength = msgBytes.length - offset;
			if (msgLength > m_SendLength)
			{
				traceIO("writeRawData split multiple messages");
				// Unlike writeRawData, no header is added and there is no character-boundary
				// back-off; blocks are cut at exactly m_SendLength bytes.
				msgLength = m_SendLength;
			}

			if ((offset + msgLength) == msgBytes.length)
			{
				finalMessage = 1;
			}

			if (secureConnection)
			{
				writeBuffer.clear();
				clientBuffer.clear();
				clientBuffer.put(msgBytes, offset, msgLength);
				clientBuffer.flip();

				writeSecureData(clientBuffer, writeBuffer);
			}
			else
			{
				// clear the buffer before loading data
				writeBuffer.clear();

				// load data
				writeBuffer.put(msgBytes, offset, msgLength);

				// reset the position to zero before reading
				writeBuffer.flip();

				hciCommSocketChannel.doSocketChannelWrite(writeBuffer);
			}
		}
		while (finalMessage == 0);

		traceIO("EXIT writeRawData");
	}

	private void writeSecureData(SafeByteBuffer clientBuffer, SafeByteBuffer writeBuffer) throws IOException
	{
		while (true)
		{
			// Wrapping repeats until the engine has consumed the whole plaintext frame; each
			// wrapped result is written before the next wrap call.
			if (!clientBuffer.hasRemaining())
				break;

			SSLEngineResult res = null;

			writeBuffer.clear();
			res = hciCommSocketChannel.getSSLEngine().wrap(clientBuffer.getByteBuffer(), writeBuffer.getByteBuffer());
			traceIO(new StringBuilder("writeSecureData, after wrap, res.getStatus() is ").append(res.getStatus()).toString());

			// Only an OK result produces bytes to send; for any other status nothing is written on
			// this pass.
			if (res.getStatus() == SSLEngineResult.Status.OK)
			{
				writeBuffer.flip();
				hciCommSocketChannel.doSocketChannelWrite(writeBuffer);
			}

			switch (res.getStatus())
			{
				// The engine is closed and cannot produce more output, so the write fails with an
				// error naming host and port.
				case CLOSED:
				{
					String[] messageArgs = { getHost(), Integer.toString(getPort()) };
					String reasonText = "hci_encountered_write_exception";
					String exMessage = CSSDebugUtilities.getReasonText(-1, reasonText, messageArgs);
					IOException exception = new IOException(exMessage);
					CSSDebugUtilities.printException(exMessage, exception);
					throw exception;
				}
				case BUFFER_OVERFLOW:
				{
					// After an overflow the loop retries. A replacement buffer is assigned only to
					// this method's parameter; the caller's writeBuffer is not changed.
					if (hciCommSocketChannel.getSSLEngine().getSession().getPacketBufferSize() > writeBuffer.capacity())
					{
						// re-allocate the buffer with 100 bytes more than the session's packet buffer size
						writeBuffer = SafeByteBuffer.allocate(hciCommSocketChannel.getSSLEngine().getSession().getPacketBufferSize() + 100);
					}
					else
					{
						writeBuffer.clear();
					}

					continue;
				}
			}
		}
	}

	/**
	 * 
	 * @param message
	 */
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

	private int getTpId()
	{
		return hciCommSocketChannel.getTpId();
	}

}
