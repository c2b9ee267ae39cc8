/* Stand-in for the maker's common utilities library, which no registry serves. */
package com.elnetec.frameworks.hostservices.common.utilities;

import java.nio.charset.Charset;
import java.text.ParseException;
import java.text.RuleBasedCollator;
import java.util.Arrays;

/** Orders strings as the host does: by their EBCDIC (code page 1047) bytes, unsigned. */
public class EBCDICCollator extends RuleBasedCollator
{
	private static final Charset EBCDIC = Charset.forName("IBM1047");

	public EBCDICCollator() throws ParseException
	{
		super("< a");
	}

	@Override
	public int compare(String source, String target)
	{
		return Arrays.compareUnsigned(source.getBytes(EBCDIC), target.getBytes(EBCDIC));
	}
}
