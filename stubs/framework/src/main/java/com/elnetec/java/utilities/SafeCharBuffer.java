/* Stand-in for the maker's Java utilities library, which no registry serves; hands on to java.nio.CharBuffer. */
package com.elnetec.java.utilities;

import java.nio.CharBuffer;

public class SafeCharBuffer
{
	private final CharBuffer buffer;

	private SafeCharBuffer(CharBuffer buffer)
	{
		this.buffer = buffer;
	}

	public static SafeCharBuffer allocate(int capacity)
	{
		return new SafeCharBuffer(CharBuffer.allocate(capacity));
	}

	public static SafeCharBuffer wrap(char[] array, int offset, int length)
	{
		return new SafeCharBuffer(CharBuffer.wrap(array, offset, length));
	}

	/** The live buffer. */
	public CharBuffer getCharBuffer()
	{
		return buffer;
	}

	public SafeCharBuffer compact()
	{
		buffer.compact();
		return this;
	}

	public SafeCharBuffer flip()
	{
		buffer.flip();
		return this;
	}

	public SafeCharBuffer limit(int limit)
	{
		buffer.limit(limit);
		return this;
	}

	public SafeCharBuffer get(char[] target, int offset, int length)
	{
		buffer.get(target, offset, length);
		return this;
	}

	public SafeCharBuffer put(char[] source, int offset, int length)
	{
		buffer.put(source, offset, length);
		return this;
	}

	public int remaining()
	{
		return buffer.remaining();
	}

	public boolean hasRemaining()
	{
		return buffer.hasRemaining();
	}
}
