/*
 * Splits raw block bytes into records, with subclasses supplying the bytes through refill. hasNext
 * makes sure enough bytes are buffered for a whole fixed-length record or a 4-byte length prefix,
 * and next cuts the record out as a slice and moves past it. hasNext must be called before each
 * next, because next does not refill before reading a fixed record or a length prefix.
 */
package com.elnetec.ecc.css.api.io;

import com.elnetec.java.utilities.SafeByteBuffer;

import java.nio.BufferUnderflowException;
import java.util.Iterator;

public abstract class BlockIterator extends DataSetRecordIterator
{
	private final static int DEFAULT_BUFFER_SIZE = 4096;

	private SafeByteBuffer blockBuffer;
	
	public final static int VAR_LENGTH_PREFIX_SIZE = 4;
	

	public BlockIterator(DataSetMetaData metadata)
	{
		super(metadata);
		// An unset block size of -1 falls back to 4096, while a block size of 27920 gives a
		// 27920-byte buffer.
		int bufferSize = Math.max(metadata.getBlockSize(), DEFAULT_BUFFER_SIZE);
		blockBuffer = SafeByteBuffer.allocate(bufferSize);
		// Starting with an empty readable window makes the first hasNext trigger a refill.
		blockBuffer.limit(0);
	}

	
	protected abstract int refill(SafeByteBuffer buffer);

	
	@Override
	public boolean hasNext()
	{
		int minimum = metadata.isFixedLength() ? metadata.getRecordLength() : VAR_LENGTH_PREFIX_SIZE;
		return ensureSpace(minimum);
	}

	
	private boolean ensureSpace(int minimum)
	{
		if (blockBuffer.remaining() < minimum)
		{
			blockBuffer.compact();
			refill(blockBuffer);
			blockBuffer.flip();
		}

		return (blockBuffer.remaining() >= minimum);
	}

	
	@Override
	public SafeByteBuffer next()
	{
		SafeByteBuffer recordBuffer = null;
		
		int length = 0;
		
		if (metadata.isFixedLength())
		{
			length = metadata.getRecordLength();
		}
		else
		{
			short lengthPrefix = blockBuffer.getShort();
			
			// The prefix counts its own 4 bytes, so a prefix of 84 yields 80 data bytes.
			length = lengthPrefix - VAR_LENGTH_PREFIX_SIZE;
			
			// skip the remaining two bytes of the length prefix
			blockBuffer.getShort();

			if (false == ensureSpace(length))
			{
				throw new BufferUnderflowException();
			}
		}
		
		recordBuffer = blockBuffer.slice();
		recordBuffer.limit(length);

		blockBuffer.position(blockBuffer.position() + length);
		
		return recordBuffer;
	}


	@Override
	public Iterator<SafeByteBuffer> iterator()
	{
		return this;
	}
	
	
	/**
	 * Copies as many bytes from source as fit into target, advancing
	 * the positions of both buffers.
	 * 
	 * @param source	the buffer to read from
	 * @param target	the buffer to write to
	 */
	protected void write(SafeByteBuffer source, SafeByteBuffer target)
	{
		int length = Math.min(target.remaining(), source.remaining());

		SafeByteBuffer slice = source.slice();
		slice.limit(length);
		target.put(slice);

		source.position(source.position() + length);
	}
}
