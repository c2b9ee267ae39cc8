/*
 * Builds a data set listing from parsed tags. Name, return code and reason are kept as single
 * values, and any number of MemList children are gathered in the order they are parsed. Unknown
 * tags and memlist values of the wrong type are written to the error log instead of being stored.
 */
package com.elnetec.ecc.css.api.structures;

import com.elnetec.ecc.core.util.XMLParseBase;
import com.elnetec.frameworks.hostservices.common.logging.HostServicesLogger;

import java.util.ArrayList;
import java.util.List;

public class DSList implements XMLParseBase
{
	private HostServicesLogger m_logger = new HostServicesLogger(DSList.class);

	private static final String EMPTY_STRING = "";

	private String m_dsname = EMPTY_STRING;
	private int m_rc = 0;
	private String m_reason = EMPTY_STRING;

	
	/**
	 * This list is never null. It starts empty, so a listing with no memlist tags gives an empty
	 * list.
	 */
	private List<MemList> m_memLists = new ArrayList<MemList>();

	
	//-----------------------------------------------------------------------------------------
	/**
	 * Gets the DS Name
	 *
	 * @return DS Name
	 */
	public String getDSName()
	{
		return m_dsname;
	}

	//-----------------------------------------------------------------------------------------
	/**
	 * Gets the RC
	 *
	 * @return RC
	 */
	public int getRc()
	{
		return m_rc;
	}

	//-----------------------------------------------------------------------------------------
	/**
	 * Gets the Reason
	 *
	 * @return Reason
	 */
	public String getReason()
	{
		return m_reason;
	}

	//-----------------------------------------------------------------------------------------
	/**
	 * Gets the Member List 
	 *
	 * @return Member list
	 */
	public List<MemList> getMemLists()
	{
		// Returns the live list, so any change the caller makes alters this object's contents.
		return m_memLists;
	}

	//-----------------------------------------------------------------------------------------
	@Override
	public void accept(String tagName, Object value)
	{
		if (tagName.equals("dsname"))
		{
			m_dsname = value.toString();
		}
		else if (tagName.equals("rc"))
		{
			// parseInt does not trim, so an rc with surrounding whitespace, or an empty rc, throws
			// NumberFormatException.
			m_rc = Integer.parseInt(value.toString());
		}
		else if (tagName.equals("reason"))
		{
			m_reason = value.toString();
		}
		else if (tagName.equals("memlist"))
		{
			// Values that are not a MemList, null included, are logged and dropped instead of
			// being added.
			if (value instanceof MemList)
			{
				m_memLists.add((MemList)value);
			}
			else
			{
				m_logger.error("Invalid memlist received parsing DSList.");
			}
		}
		else
		{
			m_logger.error(String.format("Unexpected element '%s' encountered parsing DSList.", tagName));
		}
	}
}
