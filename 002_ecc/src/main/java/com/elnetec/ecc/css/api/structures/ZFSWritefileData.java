package com.elnetec.ecc.css.api.structures;

import java.io.IOException;

/**
 * <p>
 * Base class for reading different data sources (Files, Data Streams, etc.) to
 * write to mainframe
 * </p>
 */
public abstract class ZFSWritefileData
{
	/**
	 * Matches the -1 that InputStream.read returns at end of stream.
	 */
	protected static final int EOF = -1;
	protected static final String CCSID_BINARY = "65535";

	/**
	 * Left null unless a subclass assigns it; ZFSWritefileBinary sets CCSID_BINARY.
	 */
	protected String targetCcsid;

	public String getTargetCcsid()
	{
		return targetCcsid;
	}

	/**
	 * Returns if data source has more bytes
	 *
	 * @return boolean true if there is more data false otherwise
	 */
	abstract boolean hasBytes();

	/**
	 * Returns the next set of bytes from the data source. It may return several
	 * arrays of bytes.
	 *
	 * @return byte[] array of bytes
	 * @throws IOException
	 */
	abstract byte[] next() throws IOException;
}
