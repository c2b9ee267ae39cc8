package com.elnetec.ecc.css.api.structures;

import com.elnetec.ecc.core.util.XMLParseBase;

///////////////////////////////////////////////////////////////////////////////
//
// TraceEntry
//
///////////////////////////////////////////////////////////////////////////////

public class TraceEntry implements XMLParseBase
{
	// Constants
	public static final String EMPTY_STRING = "";

	// Members
	private String m_traceId = EMPTY_STRING;
	/**
	 * Fields start as an empty string, so getters never return null for a tag that never arrived.
	 */
	private String m_trp1 = EMPTY_STRING;
	private String m_trp2 = EMPTY_STRING;
	private String m_trchar = EMPTY_STRING;

	//*************************************************************************
	// Method:		getTraceId
	//
	// Description:	Get the Trace ID
	//
	// Returns:		String	Trace ID
	//*************************************************************************

	public String getTraceId()
	{
		return (m_traceId);
	}

	//*************************************************************************
	// Method:		getTrp1
	//
	// Description:	Get the Trp1
	//
	// Returns:		String	Trp1
	//*************************************************************************

	public String getTrp1()
	{
		return (m_trp1);
	}

	//*************************************************************************
	// Method:		getTrp2
	//
	// Description:	Get the Trp2
	//
	// Returns:		String	Trp2
	//*************************************************************************

	public String getTrp2()
	{
		return (m_trp2);
	}

	//*************************************************************************
	// Method:		getTrchar
	//
	// Description:	Get the Trchar
	//
	// Returns:		String	Trchar
	//*************************************************************************

	public String getTrchar()
	{
		return (m_trchar);
	}

	//*************************************************************************
	// Method:		accept
	//
	// Description:	Process the name-object pair if known.
	//
	// Parameters:	name	Name of the response data.
	//				obj		Parsed object for the data.
	//
	// Returns:		Nothing
	//*************************************************************************

	public void accept(String name, Object obj)
	{
		// Each known tag overwrites its field with the untrimmed text, and unknown tags are
		// ignored. obj must not be null.
		if (name.equals("traceid"))
			m_traceId = obj.toString();
		else if (name.equals("trp1"))
			m_trp1 = obj.toString();
		else if (name.equals("trp2"))
			m_trp2 = obj.toString();
		else if (name.equals("trchar"))
			m_trchar = obj.toString();
	}
}
