/*
 * Adapts an iterator of byte arrays into a record iterator, wrapping each array as one buffer in
 * next; iterator returns this object itself, so traversal is single-pass.
 */
package com.elnetec.ecc.css.api.io;

import com.elnetec.java.utilities.SafeByteBuffer;

import java.util.Iterator;

/**
 * Iterator returning the input <code>byte[]</code>'s as 
 * a {@linkplain SafeByteBuffer}.
 */
public class ByteToBufferIterator extends DataSetRecordIterator
{
	private Iterator<byte[]> byteArrays;
	
	
	public ByteToBufferIterator(Iterator<byte[]> byteArrays, DataSetMetaData metadata)
	{
		super(metadata);
		this.byteArrays = byteArrays;
	}
	
	
	@Override
	public boolean hasNext()
	{
		return byteArrays.hasNext();
	}

	
	@Override
	public SafeByteBuffer next()
	{	
		return SafeByteBuffer.wrap(byteArrays.next());
	}

	
	@Override
	public Iterator<SafeByteBuffer> iterator()
	{
		return this;
	}
}
