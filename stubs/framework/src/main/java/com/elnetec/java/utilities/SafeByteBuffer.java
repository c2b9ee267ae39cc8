/* Stand-in for the maker's Java utilities library, which no registry serves; hands on to java.nio.ByteBuffer. */
package com.elnetec.java.utilities;

import java.nio.ByteBuffer;

/** A heap, big-endian ByteBuffer behind a wrapper whose chained calls return the wrapper. */
public class SafeByteBuffer
{
	private final ByteBuffer buffer;

	public SafeByteBuffer(ByteBuffer buffer)
	{
		this.buffer = buffer;
	}

	public static SafeByteBuffer allocate(int capacity)
	{
		return new SafeByteBuffer(ByteBuffer.allocate(capacity));
	}

	public static SafeByteBuffer wrap(byte[] array)
	{
		return new SafeByteBuffer(ByteBuffer.wrap(array));
	}

	public static SafeByteBuffer wrap(byte[] array, int offset, int length)
	{
		return new SafeByteBuffer(ByteBuffer.wrap(array, offset, length));
	}

	/** The live buffer, for channels and SSL engines. */
	public ByteBuffer getByteBuffer()
	{
		return buffer;
	}

	public String getDetails()
	{
		return "position=" + buffer.position() + " limit=" + buffer.limit() + " capacity=" + buffer.capacity();
	}

	public SafeByteBuffer duplicate()
	{
		return new SafeByteBuffer(buffer.duplicate());
	}

	public SafeByteBuffer slice()
	{
		return new SafeByteBuffer(buffer.slice());
	}

	public SafeByteBuffer clear()
	{
		buffer.clear();
		return this;
	}

	public SafeByteBuffer flip()
	{
		buffer.flip();
		return this;
	}

	public SafeByteBuffer compact()
	{
		buffer.compact();
		return this;
	}

	public SafeByteBuffer position(int position)
	{
		buffer.position(position);
		return this;
	}

	public SafeByteBuffer limit(int limit)
	{
		buffer.limit(limit);
		return this;
	}

	public SafeByteBuffer put(SafeByteBuffer source)
	{
		buffer.put(source.buffer);
		return this;
	}

	public SafeByteBuffer put(byte value)
	{
		buffer.put(value);
		return this;
	}

	public SafeByteBuffer put(byte[] source)
	{
		buffer.put(source);
		return this;
	}

	public SafeByteBuffer put(byte[] source, int offset, int length)
	{
		buffer.put(source, offset, length);
		return this;
	}

	public SafeByteBuffer putInt(int value)
	{
		buffer.putInt(value);
		return this;
	}

	public SafeByteBuffer putShort(short value)
	{
		buffer.putShort(value);
		return this;
	}

	public SafeByteBuffer get(byte[] target)
	{
		buffer.get(target);
		return this;
	}

	public SafeByteBuffer get(byte[] target, int offset, int length)
	{
		buffer.get(target, offset, length);
		return this;
	}

	public byte get()
	{
		return buffer.get();
	}

	public int getInt(int index)
	{
		return buffer.getInt(index);
	}

	public short getShort()
	{
		return buffer.getShort();
	}

	public byte[] array()
	{
		return buffer.array();
	}

	public int arrayOffset()
	{
		return buffer.arrayOffset();
	}

	public int capacity()
	{
		return buffer.capacity();
	}

	public int limit()
	{
		return buffer.limit();
	}

	public int position()
	{
		return buffer.position();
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
