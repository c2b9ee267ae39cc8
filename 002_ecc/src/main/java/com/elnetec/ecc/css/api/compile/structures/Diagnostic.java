/*
 * Gathers the fields of one compile diagnostic from named values handed to accept: four numeric
 * positions, plus strings for source dataset, member, severity and message. Numeric fields keep -1
 * and strings keep the empty string until their name is seen, so callers can tell an unset field
 * from a supplied value.
 */
package com.elnetec.ecc.css.api.compile.structures;

import com.elnetec.ecc.core.util.XMLParseBase;

/**
 * Information based on each error returned by compiles done through
 * the Compile services
 */
public class Diagnostic implements XMLParseBase
{
	private static final String EMPTY_STRING = "";
	
	/**
	 * -1 marks a number that was never supplied.
	 */
	private int m_listingLineNumber = -1;
	private int m_listingFileNumber = -1;
	private int m_jesLineNumber     = -1;
	private int m_record            = -1;
	
	private String m_sourceDatasetName = EMPTY_STRING;
	private String m_sourceMemberName  = EMPTY_STRING;
	private String m_severity          = EMPTY_STRING;
	private String m_message           = EMPTY_STRING;
	
	@Override
	public void accept(String name, Object obj)
	{
		// Numeric values go through Integer.parseInt, so a non-numeric value throws
		// NumberFormatException; names not matched here are silently ignored.
		if (name.equals("listingline") == true)
		{
			m_listingLineNumber = Integer.parseInt(obj.toString());
		}
		else if (name.equals("listingfile") == true)
		{
			m_listingFileNumber = Integer.parseInt(obj.toString());
		}
		else if (name.equals("jesline") == true)
		{
			m_jesLineNumber = Integer.parseInt(obj.toString());
		}
		else if (name.equals("record") == true)
		{
			m_record = Integer.parseInt(obj.toString());
		}
		else if (name.equals("srcdsn") == true)
		{
			m_sourceDatasetName = obj.toString();
		}
		else if (name.equals("srcmem") == true)
		{
			m_sourceMemberName = obj.toString();
		}
		else if (name.equals("severity") == true)
		{
			m_severity = obj.toString();
		}
		else if (name.equals("message") == true)
		{
			m_message = obj.toString();
		}
	}
	
	public int getListingLineNumber()
	{
		return m_listingLineNumber;
	}
	
	public int getListingFileNumber()
	{
		return m_listingFileNumber;
	}
	
	public int getJesLineNumber()
	{
		return m_jesLineNumber;
	}
	
	public int getRecord()
	{
		return m_record;
	}
	
	public String getSourceDatasetName()
	{
		return m_sourceDatasetName;
	}
	
	public String getSourceMemberName()
	{
		return m_sourceMemberName;
	}
	
	public String getSeverity()
	{
		return m_severity;
	}
	
	public String getMessage()
	{
		return m_message;
	}
}
