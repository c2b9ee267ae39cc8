package com.elnetec.ecc.css.api.io;

import com.elnetec.java.utilities.EbcdicConverter;
import com.elnetec.java.utilities.IOUtilities;
import com.elnetec.java.utilities.SafeByteBuffer;
import com.elnetec.java.utilities.exceptions.UnsupportedCharsetException;

import java.io.IOException;
import java.io.InputStream;
import java.util.EnumSet;
import java.util.Iterator;

import org.apache.commons.lang.StringUtils;

/**
 * This class is responsible for encapsulating the complexity of providing a logical view of data regardless of 
 * record format restrictions. The caller need not overwhelm themselves with block parsing but rather focus on
 * treating each read as a true record. 
 */
public abstract class DataSetRecordIterator implements Iterator<SafeByteBuffer>, Iterable<SafeByteBuffer>
{
	public enum RECORD_ACTIONS
	{
		TRIM_FIXED_LENGTH,
		ADD_NEWLINES
	}

	protected DataSetMetaData metadata;

	
	protected DataSetRecordIterator(DataSetMetaData metadata)
	{
		this.metadata = metadata;
	}
	
	
	/**
	 * This is a convenience method for getting readable string data for a record.
	 * This will be a translation of the EBCDIC data, with the option to trim
	 * trailing blanks of fixed length records and to append a line delimiter
	 * when further records follow.
	 */
	public char[] nextTranslated(RECORD_ACTIONS... actions) throws IOException
	{
		char[] chars = null;
		// Null actions are skipped and duplicates collapse into the set.
		EnumSet<RECORD_ACTIONS> actionSet = EnumSet.noneOf(RECORD_ACTIONS.class);
		for (RECORD_ACTIONS action : actions)
		{
			if (action != null)
			{
				actionSet.add(action);
			}
		}
		
		try
		{
			SafeByteBuffer block = next();
			// The code page always comes from the metadata. An UnsupportedCharsetException from
			// the conversion is rethrown below as IOException.
			String utfString = EbcdicConverter.ebcdicToUtf(block, metadata.getCodePage(), true);
			
			if (actionSet.contains(RECORD_ACTIONS.TRIM_FIXED_LENGTH))
			{
				if (metadata.isFixedLength())
				{
					// Only trailing spaces are removed, and only for fixed-length formats.
					utfString =  StringUtils.stripEnd(utfString, " ");
				}
			}
			
			// hasNext is checked after next, so the final record gets no delimiter. For block
			// iterators this check may also refill the buffer.
			if (hasNext() && actionSet.contains(RECORD_ACTIONS.ADD_NEWLINES))
			{
				utfString = utfString + IOUtilities.LINE_DELIMITER;
			}
			
			chars = utfString.toCharArray();
		}
		catch (UnsupportedCharsetException e)
		{
			throw new IOException(e.getMessage(), e);
		}

		return chars;
	}
	
	
	private static DataSetRecordIterator wrapBlockRecords(
												DataSetRecordIterator blockIter, 
												DataSetMetaData metadata)
	{
		// A record-splitting layer is added only when the format contains records. UNDEFINED data
		// passes through block by block.
		DataSetRecordIterator wrappedIter = blockIter;
		
		if (metadata.containsRecords())
		{
			wrappedIter = new BufferBlockIterator(wrappedIter, metadata);
		}
		
		return wrappedIter;
	}

	
	/**
	 * Provides an iterator over the {@code byte[]} blocks that will yield {@linkplain SafeByteBuffer}s.
	 * The client should specify any metadata concerning the DS.
	 */
	public static DataSetRecordIterator wrap(
									Iterable<byte[]> byteBlocks, 
									DataSetMetaData metadata)
	{
		DataSetRecordIterator blockIter = 
				new ByteToBufferIterator(
						byteBlocks.iterator(), 
						metadata);

		return wrapBufferBlocks(blockIter, metadata);
	}
	

	/**
	 * Wraps iterator with BufferBlockIterator if format includes block headers.
	 */
	private static DataSetRecordIterator wrapBufferBlocks(
				DataSetRecordIterator blockIter, 
				DataSetMetaData metadata)
	{
		// For byte arrays, a VB format gets one BufferBlockIterator for block headers and another
		// for records, FB gets one, and U gets none.
		DataSetRecordIterator wrappedIter = blockIter;
		
		if (metadata.containsBlockHeaders())
		{
			wrappedIter = new BufferBlockIterator(blockIter,metadata);
		}
		
		return wrapBlockRecords(wrappedIter, metadata);
	}
	
	
	/**
	 * Takes in an InputStream containing a file representation of a dataset.
	 */
	public static DataSetRecordIterator wrap(
									InputStream input,
									DataSetMetaData metadata)
	{
		// The stream iterator already reads fixed lengths or prefixes itself. Only the record
		// layer is added on top.
		DataSetRecordIterator wrappedIter = 
				new InputStreamBlockIterator(input, metadata);
		
		return wrapBlockRecords(wrappedIter, metadata);
	}
}
