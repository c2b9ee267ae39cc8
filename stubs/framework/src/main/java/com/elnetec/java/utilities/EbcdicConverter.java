/* Stand-in for the maker's Java utilities library, which no registry serves; hands on to the JDK's EBCDIC charsets. */
package com.elnetec.java.utilities;

import java.nio.charset.Charset;

import com.elnetec.java.utilities.exceptions.InvalidShiftPlaceholderException;
import com.elnetec.java.utilities.exceptions.UnsupportedCharsetException;

/**
 * Converts between Java text and host bytes. A code page given as a number ("1047", "37",
 * "930") names the JDK charset "cp" + the number in at least three digits (IBM1047, IBM037,
 * x-IBM930 ...); any other text is taken as a charset name.
 */
public final class EbcdicConverter
{
	private static final char SHIFT_OUT = '\u000E';
	private static final char SHIFT_IN = '\u000F';

	private EbcdicConverter()
	{
	}

	/**
	 * The text of the buffer's remaining bytes; the buffer itself is not moved. When displayable
	 * is set, control characters other than tab come back as blanks.
	 */
	public static String ebcdicToUtf(SafeByteBuffer data, String codePage, boolean displayable) throws UnsupportedCharsetException
	{
		String text = charset(codePage).decode(data.getByteBuffer().duplicate()).toString();
		return displayable ? text.replaceAll("[\\p{Cc}&&[^\t]]", " ") : text;
	}

	/**
	 * The bytes of text. For a mixed single/double-byte code page, whose shift-out and shift-in
	 * controls frame the double-byte runs, text that holds those controls itself is refused.
	 */
	public static byte[] utfToEbcdic(String text, String codePage) throws UnsupportedCharsetException, InvalidShiftPlaceholderException
	{
		Charset charset = charset(codePage);
		if ((text.indexOf(SHIFT_OUT) >= 0 || text.indexOf(SHIFT_IN) >= 0) && "\u3000".getBytes(charset)[0] == SHIFT_OUT)
			throw new InvalidShiftPlaceholderException("The text holds a shift-out or shift-in control, which code page " + codePage + " uses to frame double-byte characters");
		return text.getBytes(charset);
	}

	private static Charset charset(String codePage) throws UnsupportedCharsetException
	{
		try
		{
			String name = codePage.trim();
			return Charset.forName(name.matches("\\d+") ? String.format("cp%03d", Integer.parseInt(name)) : name);
		}
		catch (IllegalArgumentException | NullPointerException e)
		{
			throw new UnsupportedCharsetException("Unsupported code page " + codePage, e);
		}
	}
}
