package com.elnetec.ecc.css.api.structures;

import com.elnetec.java.utilities.SafeByteBuffer;

import java.io.IOException;
import java.io.InputStream;

/**
 * <p>
 * Implementation of ZFSWritefileData for binary data (E.g. a class/jar file) Loads
 * 31995 bytes of data into memory each time next() is called
 * </p>
 */
public class ZFSWritefileBinary extends ZFSWritefileData
{
	private InputStream binaryStream;
	private int bytesRead;
	/**
	 * Reused for every read. next() copies out only the bytes actually read, so arrays returned
	 * earlier are not overwritten.
	 */
	private byte[] byteBuffer = new byte[31995];

	public ZFSWritefileBinary(InputStream isIn)
	{
		binaryStream = isIn;
		bytesRead = 0;
		// Binary data is always tagged with the binary CCSID. This class does not close the
		// stream; the caller owns it.
		targetCcsid = ZFSWritefileData.CCSID_BINARY;
	}

	/*
	 * @see com.elnetec.ecc.css.api.structures.ZFSWritefileData#hasBytes()
	 */
	@Override
	boolean hasBytes()
	{
		// True before the first call to next(), and stays true until a read hits end of stream.
		// The caller therefore receives one empty array before this turns false.
		if (bytesRead != EOF)
		{
			return true;
		}

		return false;
	}

	/**
	 * Returns the bytes from the file and returns them as an array of bytes. It
	 * may return several arrays of bytes depending on the size of the file
	 *
	 * @see com.elnetec.ecc.css.api.structures.ZFSWritefileData#next()
	 */
	@Override
	byte[] next() throws IOException
	{
		byte[] byteData = null;
		// A read may return fewer than 31995 bytes, so chunks in mid-stream can be short.
		bytesRead = binaryStream.read(byteBuffer, 0, byteBuffer.length);

		// has EOF been found
		if (bytesRead == EOF)
		{
			byteData = new byte[0];
		}
		else
		{
			// created a bytebuffer so we can get the remaining bytes
			SafeByteBuffer bb = SafeByteBuffer.wrap(byteBuffer, 0, bytesRead);
			byteData = new byte[bb.getByteBuffer().remaining()];
			bb.get(byteData);
		}

		return byteData;
	}
}
