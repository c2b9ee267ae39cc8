package com.elnetec.ecc.css.api.structures;

import com.elnetec.ecc.core.util.XMLParseBase;

///////////////////////////////////////////////////////////////////////////////
//
// Results container
//
///////////////////////////////////////////////////////////////////////////////

public class Results implements XMLParseBase
{
	// Constants
	public static final String VERIFYDS_STATUS_NOT_FOUND = "not_found";
	/**
	 * These are plain strings and getStatus() returns the text untrimmed, so matching a status
	 * against them is case- and whitespace-sensitive.
	 */
	public static final String VERIFYDS_STATUS_NO_ACCESS = "no_access";
	public static final String VERIFYDS_STATUS_MIGRATED = "migrated";
	public static final String VERIFYDS_STATUS_INVALID = "ERROR 0740/00100000";

	// Members
	private String m_name;
	private String m_newName;
	private String m_status;
	/**
	 * Stays 0 when no rc tag arrives, which cannot be told apart from a received 0.
	 */
	private int m_rc;
	private String m_reason;
	/**
	 * Null until an enqownerlist tag is parsed.
	 */
	private EnqOwners m_enqOwners;

	//*************************************************************************
	// Method:		getName
	//
	// Description:	Returns the name
	//
	// Returns:		String	name
	//*************************************************************************

	public String getName()
	{
		return (m_name);
	}

	//*************************************************************************
	// Method:		getNewName
	//
	// Description:	Returns the new name
	//
	// Returns:		String	new name
	//*************************************************************************

	public String getNewName()
	{
		return (m_newName);
	}
	//*************************************************************************
	// Method:		getStatus
	//
	// Description:	Returns the status
	//
	// Returns:		String	status
	//*************************************************************************

	public String getStatus()
	{
		return (m_status);
	}

	//*************************************************************************
	// Method:		getReturnCode
	//
	// Description:	Returns the return code
	//
	// Returns:		int	return code
	//*************************************************************************

	public int getReturnCode()
	{
		return (m_rc);
	}

	//*************************************************************************
	// Method:		getReasonCode
	//
	// Description:	Returns the reason code
	//
	// Returns:		String	reason code
	//*************************************************************************

	public String getReasonCode()
	{
		return (m_reason);
	}

	//*************************************************************************
	// Method:		getEnqOwners
	//
	// Description:	Returns the enqueue owners
	//
	// Returns:		EnqOwners	enqueue owners
	//*************************************************************************

	public EnqOwners getEnqOwners()
	{
		return (m_enqOwners);
	}

	//*************************************************************************
	// Method:		accept
	//
	// Description:	Process the name-object pair if known.
	//
	// Parameters:	name	Name of the results field.
	//				obj		Parsed object for the field.
	//
	// Returns:		Nothing
	//*************************************************************************

	public void accept(String name, Object obj)
	{
		// Both name and memnum feed m_name, so whichever arrives last wins. Text is kept
		// untrimmed. rc must be a decimal integer or Integer.parseInt throws
		// NumberFormatException. enqownerlist must already be parsed into an EnqOwners or the cast
		// throws ClassCastException. Unknown tags are ignored.
		if (name.equals("name") || name.equals("memnum"))
			m_name = obj.toString();
		else if (name.equals("newname"))
			m_newName = obj.toString();
		else if (name.equals("status"))
			m_status = obj.toString();
		else if (name.equals("rc"))
			m_rc = Integer.parseInt(obj.toString());
		else if (name.equals("reason"))
			m_reason = obj.toString();
		else if (name.equals("enqownerlist"))
			m_enqOwners = (EnqOwners)obj;
	}
}
