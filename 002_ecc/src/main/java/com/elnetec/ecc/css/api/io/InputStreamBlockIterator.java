/*
 * Supplies BlockIterator with bytes read straight from an input stream into the block buffer's
 * backing array.
 */
package com.elnetec.ecc.css.api.io;

import com.elnetec.java.utilities.SafeByteBuffer;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * {@linkplain BlockIterator} responsible for reading from an {@linkplain InputStream}.
 */
public class InputStreamBlockIterator extends BlockIterator
{
	private InputStream input;
	
	
	public InputStreamBlockIterator(InputStream input, DataSetMetaData metadata)
	{
		super(metadata);
		this.input = input;
	}

	
	@Override
	protected int refill(SafeByteBuffer buffer)
	{
		int numRead = 0;
		int amount = 0;
		try
		{
			// Reading continues until the buffer is full, when read returns 0, or until the stream
			// ends with -1. An EOFException ends reading the same way, and other IOExceptions are
			// rethrown unchecked because Iterator methods cannot throw them.
			while ((numRead = input.read(
					buffer.array(),
					(buffer.position() + buffer.arrayOffset()),
					buffer.remaining())) > 0)
			{
				amount += numRead;
				buffer.position(buffer.position() + numRead);
			}
		}
		catch (EOFException e) {}
		catch (IOException e)
		{
			throw new RuntimeException(e.getMessage(), e);
		}

		return amount;
	}

}
