/*
 * Feeds BlockIterator from an iterator of buffers, copying as many bytes as fit into the block
 * buffer on each refill. A buffer that does not fit entirely is kept in overflow and drained first
 * on the next refill, so bytes are neither lost nor reordered.
 */
package com.elnetec.ecc.css.api.io;

import com.elnetec.java.utilities.SafeByteBuffer;

import java.util.Iterator;

/**
 * A {@linkplain BlockIterator} implementation that wraps 
 * blocks of {@linkplain SafeByteBuffer}s.
 */
public class BufferBlockIterator extends BlockIterator
{
	private Iterator<SafeByteBuffer> blocks;
	private SafeByteBuffer overflow;
	
	
	public BufferBlockIterator(Iterator<SafeByteBuffer> datasetBlocks, DataSetMetaData metadata)
	{
		super(metadata);
		this.blocks = datasetBlocks;
	}

	
	@Override
	protected int refill(SafeByteBuffer buffer)
	{
		int startPos = buffer.position();

		while (buffer.hasRemaining() && ((overflow != null) || (blocks.hasNext())))
		{
			if (overflow != null)
			{
				write(overflow, buffer);
				if (false == overflow.hasRemaining())
				{
					overflow = null;
				}				
			}
			else
			{
				overflow = blocks.next();
			}
		}

		return (buffer.position() - startPos);
	}
}
