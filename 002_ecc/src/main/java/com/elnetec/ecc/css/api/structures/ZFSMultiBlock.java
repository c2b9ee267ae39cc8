package com.elnetec.ecc.css.api.structures;

import com.elnetec.ecc.core.util.MissingRequiredData;
import com.elnetec.ecc.core.util.XMLGenBase;
import com.elnetec.ecc.core.util.XMLParseBase;
import com.elnetec.ecc.core.util.XMLUtilities;

/**
 * The same object is filled by accept when parsing and written by genXML.
 */
public class ZFSMultiBlock implements XMLGenBase, XMLParseBase
{
	/**
	 * Offered as values for translate; setTranslate accepts any string.
	 */
	public static final String YES = "Y";
	public static final String NO = "N";
	
	/**
	 * Both fields start as null, so genXML throws until both have been set or parsed.
	 */
	private String m_segments;
	private String m_translate;
	
	public String getSegments()
	{
		return m_segments;
	}

	/**
	 * 
	 * @param segments
	 * A 1-3 digit decimal number in the range of 001-255 indicating the
	 * number of segments to be used for this multiblock read or write
	 */
	public void setSegments(String segments)
	{
		m_segments = segments;
	}

	public String getTranslate()
	{
		return m_translate;
	}

	/**
	 * 
	 * @param translate
	 * Translate indicator
	 */
	public void setTranslate(String translate)
	{
		m_translate = translate;
	}
	
	/**
	 * Creates the XML from this object.
	 * 
	 * @param bfr The XML is appended to this buffer
	 */
	@Override
	public void genXML(StringBuffer bfr) throws MissingRequiredData
	{
		// Null or whitespace-only values are rejected, but an accepted value is written untrimmed.
		if ((m_segments == null) || (m_segments.trim().length() == 0)) throw new MissingRequiredData("m_segment", "multiblock");
		if ((m_translate == null) || (m_translate.trim().length() == 0)) throw new MissingRequiredData("m_translate", "multiblock");
		
		bfr.append("<multiblock>");
		XMLUtilities.addTag("segments", m_segments, bfr);
		XMLUtilities.addTag("translate", m_translate, bfr);
		bfr.append("</multiblock>");
	}

	@Override
	public void accept(String name, Object obj)
	{
		// Names other than segments and translate are ignored.
		if (name.equals("segments"))
		{
			m_segments = obj.toString();
		}
		else if (name.equals("translate"))
		{
			m_translate = obj.toString();
		}
	}
}
