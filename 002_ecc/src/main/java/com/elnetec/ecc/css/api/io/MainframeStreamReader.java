package com.elnetec.ecc.css.api.io;

import com.elnetec.java.utilities.SafeCharBuffer;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.util.Arrays;

/**
 * A reader for mainframe data sets that return text data.
 *
 */

public class MainframeStreamReader extends Reader {

	private static final int BUFFER_SIZE = 4096;
	
	private DataSetRecordIterator blockIter;
	private SafeCharBuffer buffer;
	private AutoCloseable closer;
	private char[] overflow;
	
	/**
	 * Creates a new mainframe data set reader.
	 * @param byteBlocks the blocks containing the data set data
	 * @param metadata the metadata for the data set
	 */

	public MainframeStreamReader(Iterable<byte[]> byteBlocks, DataSetMetaData metadata) {
		this(byteBlocks, metadata, null);
	}
	
	/**
	 * Creates a new mainframe data et reader.
	 * @param byteBlocks the blocks containing the data set data
	 * @param metadata the metadata for the data set
	 * @param closer a closer to use when this reader is closed
	 */
	
	public MainframeStreamReader(Iterable<byte[]> byteBlocks, DataSetMetaData metadata, AutoCloseable closer) {
		this(DataSetRecordIterator.wrap(byteBlocks, metadata), metadata, closer);
	}
	
	/**
	 * Creates a new mainframe data set reader.
	 * @param input the input stream containing the data set's data
	 * @param metadata the metadata for the data set
	 */
	
	public MainframeStreamReader(InputStream input, DataSetMetaData metadata) {
		// The input stream doubles as the closer, so closing the reader closes it.
		this(DataSetRecordIterator.wrap(input, metadata), metadata, input);
	}
	
	/**
	 * Creates a new mainframe data et reader.
	 * @param blockIter the iterator over the data set records
	 * @param metadata the metadata for the data set
	 * @param closer a closer to use when this reader is closed
	 */
	
	private MainframeStreamReader(
			DataSetRecordIterator blockIter, 
			DataSetMetaData metadata, 
			AutoCloseable closer) {
		
		if (!canReadTextFromBinary(metadata)) {
			throw new IllegalArgumentException();
		}
		
		this.closer = closer;
		
		this.blockIter = blockIter;
		
		// A zero limit makes the buffer start empty, so the first read calls fillBuffer.
		buffer = SafeCharBuffer.allocate(BUFFER_SIZE);
		buffer.limit(0);
	}
	
	/**
	 * Determines whether a given data set supports reading of text from binary.
	 * @param metadata the data set meta data
	 * @return true if text can be read from binary, false otherwise
	 */
	
	public static boolean canReadTextFromBinary(DataSetMetaData metadata) {
		// Records need a known record length; undefined-format data needs only code page, block
		// size and format.
		if (metadata.hasCodePage() &&
			metadata.hasBlockSize() && 
			metadata.hasFormat() && 
			(!metadata.containsRecords() || metadata.hasRecordLength())) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Returns null at the end of the data; each record gets a newline and fixed-length records are
	 * trimmed.
	 */
	private char[] nextRecord() throws IOException {
		char[] chars = null;
		
		if (blockIter.hasNext()) {
			chars = blockIter.nextTranslated(DataSetRecordIterator.RECORD_ACTIONS.ADD_NEWLINES,
					DataSetRecordIterator.RECORD_ACTIONS.TRIM_FIXED_LENGTH);
		}
		
		return chars;
	}
	
	/* (non-Javadoc)
	 * @see java.io.Reader#read(char[], int, int)
	 */
	@Override
	public int read(char[] cbuf, int off, int len) throws IOException {
		int amountRead = 0;
		
		// keep filling the output buffer until it
		// has the requested amount
		
		while (amountRead < len && (buffer.hasRemaining() || fillBuffer())) {
			int numToRead = Math.min(len - amountRead, buffer.remaining());
			buffer.get(cbuf, off + amountRead, numToRead);
			amountRead += numToRead;
		}
		
		// return -1 to indicate that there was nothing
		// to fill the buffer with
		
		if (amountRead == 0 && len > 0) {
			// Returns -1 only when nothing was available; a zero-length request returns 0.
			amountRead = -1;
		}
		
		return amountRead;
	}
	
	/**
	 * Returns false only when no unread chars remain and no more records exist.
	 */
	private boolean fillBuffer() throws IOException {
		char[] record;
		
		// get the pending overflow from the last read
		// or get another record if there is none
		
		if (overflow == null) {
			record = nextRecord();
		} else {
			record = overflow;
			overflow = null;
		}
		
		// Keeps any unread chars at the front and makes room after them.
		buffer.compact();
		
		// fill the buffer with as much of the
		// current record as possible
		
		while (record != null && buffer.remaining() > 0) {
			int fillAmount = Math.min(buffer.remaining(), record.length);
			buffer.put(record, 0, fillAmount);
			
			// copy any remaining data into record
			// and repeat if the buffer is not full.
			// otherwise, get a new record
			
			if (record.length > fillAmount) {
				// With a 4096-char buffer, a 5000-char record puts 4096 chars now and keeps 904
				// for the next fill.
				record = Arrays.copyOfRange(record, fillAmount, record.length);
			} else {
				record = nextRecord();
			}
		}
		
		if (record != null) {
			overflow = record;
		}
		
		buffer.flip();
		return buffer.hasRemaining();
	}

	/* (non-Javadoc)
	 * @see java.io.Reader#close()
	 */
	@Override
	public void close() throws IOException {
		// The closer is null when built from blocks without one, and then close does nothing.
		if (closer != null) {
			try {
				closer.close();
			} catch (Exception e) {
				throw new IOException(e.getMessage(), e);
			}
		}
	}

}
