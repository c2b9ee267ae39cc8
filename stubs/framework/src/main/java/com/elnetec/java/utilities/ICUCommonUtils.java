/* Stand-in for the maker's Java utilities library, which no registry serves. */
package com.elnetec.java.utilities;

import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.StandardCharsets;
import java.util.HexFormat;

public final class ICUCommonUtils
{
	private ICUCommonUtils()
	{
	}

	/** True when the bytes are valid UTF-8 holding no control characters other than tab, new line, form feed and carriage return. */
	public static boolean isTextBased(byte[] data)
	{
		try
		{
			String text = StandardCharsets.UTF_8.newDecoder().decode(ByteBuffer.wrap(data)).toString();
			return text.chars().noneMatch(c -> Character.isISOControl(c) && "\t\n\f\r".indexOf(c) < 0);
		}
		catch (CharacterCodingException e)
		{
			return false;
		}
	}

	public static String showbytesAsHex(byte[] data)
	{
		return data == null ? "null" : HexFormat.of().withUpperCase().formatHex(data);
	}
}
