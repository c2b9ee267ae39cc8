/* Stand-in for the maker's Java utilities library, which no registry serves; hands on to ICU4J's Bidi. */
package com.elnetec.java.utilities;

import java.util.Set;

import com.ibm.icu.text.Bidi;

/**
 * Reorders the text of a bidirectional (Arabic or Hebrew) host code page between the host's
 * visual order and Java's logical order. For any other code page the text passes unchanged.
 */
public class BidirectionalTextTranslatorBase implements ICodePageReceiver
{
	private static final Set<String> BIDI_CODE_PAGES = Set.of("420", "424", "803", "864", "916", "1255", "1256", "12712", "16804");

	private String codePage;

	public void setCodePage(String codePage)
	{
		this.codePage = codePage;
	}

	public String getCodePage()
	{
		return codePage;
	}

	/** True only for a bidirectional code page; digits are compared, so "IBM-420" counts as 420. */
	public boolean shouldTranslate()
	{
		return codePage != null && BIDI_CODE_PAGES.contains(codePage.replaceAll("\\D", "").replaceFirst("^0+", ""));
	}

	/** Outgoing text: logical order to the host's visual order. */
	public String translateLogicalToVisual(String text)
	{
		return reorder(text, false);
	}

	/** Incoming text: the host's visual order to logical order. */
	public String translateVisualToLogical(String text)
	{
		return reorder(text, true);
	}

	private String reorder(String text, boolean inverse)
	{
		if (text == null || text.isEmpty() || !shouldTranslate())
			return text;
		Bidi bidi = new Bidi();
		bidi.setInverse(inverse);
		bidi.setPara(text, Bidi.LTR, null);
		return bidi.writeReordered(Bidi.DO_MIRRORING);
	}
}
