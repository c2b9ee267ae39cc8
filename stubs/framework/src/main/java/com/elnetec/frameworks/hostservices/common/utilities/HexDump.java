/* Stand-in for the maker's common utilities library, which no registry serves; hands on to java.util.HexFormat. */
package com.elnetec.frameworks.hostservices.common.utilities;

import java.util.HexFormat;

public final class HexDump
{
	private HexDump()
	{
	}

	/** Upper-case hex, 32 bytes a line, each line led by its offset. */
	public static String hexDump(byte[] data)
	{
		if (data == null)
			return "null";
		StringBuilder dump = new StringBuilder();
		for (int offset = 0; offset < data.length; offset += 32)
		{
			dump.append(String.format("%08X  ", offset))
				.append(HexFormat.ofDelimiter(" ").withUpperCase().formatHex(data, offset, Math.min(offset + 32, data.length)))
				.append('\n');
		}
		return dump.toString();
	}
}
