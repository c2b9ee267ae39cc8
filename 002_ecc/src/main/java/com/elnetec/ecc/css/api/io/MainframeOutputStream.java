package com.elnetec.ecc.css.api.io;

import com.elnetec.frameworks.hostservices.common.logging.HostServicesLogger;
import com.elnetec.java.utilities.EbcdicConverter;
import com.elnetec.java.utilities.SafeByteBuffer;
import com.elnetec.java.utilities.exceptions.InvalidShiftPlaceholderException;
import com.elnetec.java.utilities.exceptions.UnsupportedCharsetException;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.channels.Channels;
import java.nio.channels.WritableByteChannel;
import java.util.Arrays;
import java.util.List;

/**
 * A class for writing to a data set as a binary output stream.
 * 
 */

public class MainframeOutputStream extends OutputStream {

	private static final HostServicesLogger logger = new HostServicesLogger(MainframeOutputStream.class);
	
	/**
	 * Represents a mechanism for writing a byte buffer
	 * to an arbitrary location.
	 */
	
	private interface ByteWriter extends Closeable {
		
		public int write(SafeByteBuffer buffer) throws IOException;
		
	}
	
	/**
	 * Writes bytes to an output stream.
	 */
	
	private static class OutputWriter implements ByteWriter {

		private WritableByteChannel writeChannel;
		
		OutputWriter(OutputStream out) {
			writeChannel = Channels.newChannel(out);
		}
		
		@Override
		public int write(SafeByteBuffer buffer) throws IOException {
			return writeChannel.write(buffer.getByteBuffer());
		}

		@Override
		public void close() throws IOException {
			writeChannel.close();
		}

	}
	
	/**
	 * Writes byte blocks to a list.
	 */
	
	private static class ByteListWriter implements ByteWriter {

		private List<byte[]> byteList;
		
		public ByteListWriter(List<byte[]> byteList) {
			this.byteList = byteList;
		}

		@Override
		public int write(SafeByteBuffer buffer) throws IOException {
			// Copies the bytes out because the block buffer is cleared and reused after each
			// write.
			byte[] bytes = new byte[buffer.remaining()];
			buffer.get(bytes);
			byteList.add(bytes);
			return bytes.length;
		}

		@Override
		public void close() throws IOException {
		}
		
	}
	
	/**
	 * A mechanism for converting strings to EBCDIC bytes.
	 */
	public interface ITranslator {
		
		/**
		 * Returns the given string as a byte array.
		 * @param string the string to convert to bytes
		 * @return the converted byte array
		 * @throws IOException if a problem occurs
		 */
		
		public byte[] toBytes(String string) throws IOException;
		
	}

	/**
	 * The default text translator which supports displayable characters
	 * only for the data set's coded character set.
	 */
	
	public class EbcdicDisplayableTranslator implements ITranslator {

		public byte[] toBytes(String text) throws IOException {
			try {
				// Uses the enclosing stream's code page, so this translator needs an instance of
				// that stream.
				return EbcdicConverter.utfToEbcdic(text, metadata.getCodePage());
			} catch (UnsupportedCharsetException | InvalidShiftPlaceholderException e) {
				throw new IOException(e.getMessage(), e);
			}
		}
		
	}

	/**
	 * Pad byte for short fixed-length records; 0x40 is the EBCDIC space.
	 */
	private static final byte SPACE = 0x40;
	
	private DataSetMetaData metadata;
	private SafeByteBuffer buffer;
	private byte[] fixedPadBytes;
	private ByteWriter writer;
	/**
	 * Read only inside toBytes, so metadata being unset while field initializers run does no harm.
	 */
	private ITranslator translator = new EbcdicDisplayableTranslator();
	
	/**
	 * Creates a new maindframe output stream.
	 * @param out the stream to write to
	 * @param metadata the meta data for the data set
	 */
	
	public MainframeOutputStream(OutputStream out, DataSetMetaData metadata) {
		this(new OutputWriter(out), metadata);
	}
	
	/**
	 * Creates a new mainframe output stream.
	 * @param byteList the byte list to which byte blocks are written
	 * @param metadata the metadata for the dataset
	 */
	
	public MainframeOutputStream(List<byte[]> byteList, DataSetMetaData metadata) {
		this(new ByteListWriter(byteList), metadata);
	}

	private MainframeOutputStream(ByteWriter writer, DataSetMetaData metadata) {
		
		// Only metadata that allows binary transfer is accepted, the same test
		// canWriteTextAsBinary reports.
		if (!metadata.canUseBinaryTransfer()) {
			throw new IllegalArgumentException();
		}
		
		this.metadata = metadata;
		this.writer = writer;
		
		// One buffer holds exactly one block, so a block never exceeds the data set's block size.
		buffer = SafeByteBuffer.allocate(metadata.getBlockSize());
		
		if (metadata.isFixedLength()) {
			// The pad array is one record long, which covers any shortfall since a record is never
			// padded by more than its full length.
			fixedPadBytes = new byte[metadata.getRecordLength()];
			Arrays.fill(fixedPadBytes, SPACE);
		} else if (metadata.containsBlockHeaders()) {
			// Reserves 4 bytes for the block header, which writeBlock fills in once the block's
			// length is known.
			buffer.position(4);
		}
	}
	
	/**
	 * Sets the translator for converting strings to bytes.
	 * @param translator the translator to set
	 */
	
	public void setTranslator(ITranslator translator) {
		
		if (translator == null)
			throw new IllegalArgumentException();
		
		this.translator = translator;
	}
	
	/**
	 * Determines whether a given data set supports writing of text as binary.
	 * 
	 * @param metadata the data set meta data
	 * @return true if text can be written as binary, false otherwise
	 */
	
	public static boolean canWriteTextAsBinary(DataSetMetaData metadata) {
		return metadata.canUseBinaryTransfer();
	}
	
	/**
	 * Translates the given string to bytes using
	 * the stream's translator.
	 *  
	 * @param recordString the string to write
	 * @throws IOException if an error occurs
	 */
	
	public void writeUtf8Record(String recordString) throws IOException {
		byte[] recBytes = translator.toBytes(recordString);
		
		writeRecord(recBytes);
	}
	
	/**
	 * Writes a byte array record to this output stream.
	 * <p>
	 * If a data set with fixed length records, the array will be
	 * padded with spaces to the defined length, or truncated if 
	 * it exceeds the defined length.
	 * <p>
	 * If a data set with variable length records, the array will be written
	 * after the VB variable length header.
	 * 
	 * @param recBytes the array to write
	 * @throws IOException if an error occurs
	 */
	
	public void writeRecord(byte[] recBytes) throws IOException {
		
		// Headers count against the maximum: both record and block descriptors take 4 bytes.
		int headerLength = 0;
		int dataLength;
		int maxLength;
		
		if (metadata.isFixedLength()) {
			dataLength = metadata.getRecordLength();
		} else {
			dataLength = recBytes.length;
			
			if (metadata.containsRecords()) {
				maxLength = metadata.getRecordLength();
				
				if (metadata.containsRecordHeaders()) {
					headerLength = 4;
				}
			} else {
				maxLength = metadata.getBlockSize();
				
				if (metadata.containsBlockHeaders()) {
					headerLength = 4;
				}
			}
			
			// truncate if necessary
			if (headerLength + dataLength > maxLength) {
				// For example, a maximum of 80 with a 4-byte header cuts a 100-byte record to 76
				// data bytes.
				dataLength = maxLength - headerLength;
				logger.warn("Truncating variable-length record to " + maxLength + " bytes.");
			}
		}
		
		// check whether the block can contain the record data and headers
		if (buffer.remaining() < headerLength + dataLength) {
			// A record is never split across blocks; the current block is written first if the
			// record does not fit.
			writeBlock();
		}
		
		if (metadata.isFixedLength()) {
			// write fixed-length record
			int length = Math.min(recBytes.length, metadata.getRecordLength());
			buffer.put(recBytes, 0, length);
			
			// pad with spaces if too short
			int numMissing = metadata.getRecordLength() - length;
			
			if (numMissing > 0) {
				// Appends spaces so every fixed-length record is exactly the record length, e.g.
				// 70 bytes of data plus 10 pad bytes for length 80.
				buffer.put(fixedPadBytes, 0, numMissing);
			} else if (numMissing < 0) {
				logger.warn("Truncating fixed-length record to " + metadata.getRecordLength() + " bytes.");
			}
		} else {
			
			// write a record header, if necesary
			if (metadata.containsRecordHeaders())
				writeVarLength(headerLength + dataLength);
			
			// The record header's length counts itself, so 76 data bytes give a header value of
			// 80.
			buffer.put(recBytes, 0, dataLength);
			
			// Unless the data set has both blocks and records, each record is written as its own
			// block.
			if (!(metadata.containsBlocks() && metadata.containsRecords())) {
				writeBlock();
			}
		}
		
	}
	
	/**
	 * Does nothing when the block holds no data past its header; afterwards the buffer is empty
	 * with header space reserved again.
	 */
	private void writeBlock() throws IOException {
		
		// the position of the start of the data in the block
		int startOfData = metadata.containsBlockHeaders() ? 4 : 0;
		
		// don't write anything if there is no data
		if (buffer.position() > startOfData) {
			
			buffer.flip();
			
			// write the block header, if necessary
			if (metadata.containsBlockHeaders()) {
				// The limit after flip is the whole block length including the 4 header bytes;
				// writing the header moves the position to 4, so it is reset to 0.
				writeVarLength(buffer.limit());	
				buffer.position(0);
			}
			
			writer.write(buffer);
			buffer.clear();
			// Must match the offset reserved in the constructor.
			buffer.position(startOfData);
		}
	}
	
	private void writeVarLength(int length) {
		// The length is cast to short, so only its low 16 bits are written, followed by two zero
		// bytes.
		buffer.putShort((short)length);
		buffer.putShort((short)0);
	}
	
	/* (non-Javadoc)
	 * @see java.io.OutputStream#flush()
	 */
	@Override
	public void flush() throws IOException {
		writeBlock();
		super.flush();
	}
	
	/* (non-Javadoc)
	 * @see java.io.OutputStream#close()
	 */
	@Override
	public void close() throws IOException {
		// Flushes before closing the writer so the final partial block is not lost.
		try {
			flush();
		} finally {
			writer.close();
		}
		super.close();
	}

	/* (non-Javadoc)
	 * @see java.io.OutputStream#write(int)
	 */
	@Override
	public void write(int b) throws IOException {
		
		// flush the current block if it is full
		if (buffer.remaining() < 1) {
			// Raw bytes get no record headers; only block headers are added when the block is
			// written.
			writeBlock();
		}
		
		buffer.put((byte) b);
	}

	/* (non-Javadoc)
	 * @see java.io.OutputStream#write(byte[], int, int)
	 */
	@Override
	public void write(byte[] bytes, int offset, int length) throws IOException {
		
		int amountWritten = 0;
		
		while (amountWritten < length) {
			
			// flush the current block if it is full
			if (!buffer.hasRemaining()) {
				writeBlock();
			}
			
			// Spreads the bytes across as many blocks as needed.
			int amountToWrite = Math.min(length - amountWritten, buffer.remaining());
			
			buffer.put(bytes, offset + amountWritten, amountToWrite);
			amountWritten += amountToWrite;
		}
	}
	
}
