package com.elnetec.ecc.css.api.io;

import com.elnetec.java.utilities.SafeByteBuffer;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;

/**
 * An iterator for obtaining records as raw byte arrays. Blocks of binary data
 * from the data set are supplied to the iterator, which parses them into
 * their component records according to the minimal data set meta data.
 *
 */

public class RecordIterator implements Iterator<byte[]> {
	
	/**
	 * All parsing is done by this iterator; this class only copies or translates what it yields.
	 */
	private DataSetRecordIterator blockIter;
	
	/**
	 * Creates a new iterator over the data from the input stream. The format
	 * of the data and how it must be parsed into records is defined by
	 * the data set's metadata.
	 * 
	 * @param input the input stream from which to read the data
	 * @param metadata the data set metadata used to parse the data
	 */
	
	public RecordIterator(InputStream input, DataSetMetaData metadata) {
		this(DataSetRecordIterator.wrap(input, metadata), metadata);
	}
	
	/**
	 * Creates a new iterator over the data from the byte arrays. The format
	 * of the data and how it must be parsed into records is defined by
	 * the data set's metadata.
	 * 
	 * @param byteBlocks the blocks of data to process
	 * @param metadata the data set metadata used to parse the data
	 */
	
	public RecordIterator(Iterable<byte[]> byteBlocks, DataSetMetaData metadata) {
		this(DataSetRecordIterator.wrap(byteBlocks, metadata), metadata);
		
	}
	
	private RecordIterator(DataSetRecordIterator blockIter, DataSetMetaData metadata) {
		this.blockIter = blockIter;
	}
	
	/* (non-Javadoc)
	 * @see java.util.Iterator#hasNext()
	 */
	@Override
	public boolean hasNext() {
		return blockIter.hasNext();
	}

	/**
	 * Returns the next record in a block as a byte array.
	 * 
	 * @see java.util.Iterator#next()
	 */
	@Override
	public byte[] next() {
		// next and nextTranslated advance the same iterator, so each call consumes one record.
		SafeByteBuffer buffer = blockIter.next();
		
		// Copies the remaining bytes so the caller gets an array of its own.
		byte[] bytes = new byte[buffer.remaining()];
		buffer.get(bytes);
		return bytes;
	}

	/**
	 * Returns the next record in a block as a byte array that has
	 * been translated to a character array according to the data set's
	 * code page.
	 * 
	 * @param actions the actions to apply to the translated records
	 * @return the next record as a character array
	 * @throws IOException if the record cannot be translated
	 */
	
	public char[] nextTranslated(DataSetRecordIterator.RECORD_ACTIONS... actions) throws IOException {
		return blockIter.nextTranslated(actions);
	}	
}
