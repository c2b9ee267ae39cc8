package com.elnetec.ecc.css.api.structures;

import com.elnetec.ecc.core.util.XMLParseBase;

///////////////////////////////////////////////////////////////////////////////
//
// Statistics
//
///////////////////////////////////////////////////////////////////////////////

public class Statistics implements XMLParseBase
{
	// Constants
	private static final String EMPTY_STRING = "";
	
	// Members
	private String m_statsok = EMPTY_STRING;
	/**
	 * Text fields start as an empty string rather than null, so their getters never return null
	 * for a tag that never arrived.
	 */
	private String m_ciPerCA = EMPTY_STRING;
	private String m_numrecs = EMPTY_STRING;
	private String m_numrecsdel = EMPTY_STRING;
	private String m_numrecsins = EMPTY_STRING;
	private String m_numrecsupd = EMPTY_STRING;
	private String m_numrecsret = EMPTY_STRING;
	private String m_splitsCI = EMPTY_STRING;
	private String m_splitsCA = EMPTY_STRING;
	private String m_excps = EMPTY_STRING;
	private String m_versionLevel = EMPTY_STRING;
	private String m_modLevel = EMPTY_STRING;
	private String m_creationDate = EMPTY_STRING;
	private String m_changedDate = EMPTY_STRING;
	/**
	 * Numeric fields start at -1 to mean not received, because 0 is a valid received value.
	 */
	private int m_curSize = -1;
	private int m_initSize = -1;
	private int m_modNumber = -1;
	private String m_userID = EMPTY_STRING;

	//*************************************************************************
	// Method:		getStatsOk
	//
	// Description:	Get the stats ok Y/N
	//
	// Returns:		String	Stats ok Y/N
	//*************************************************************************

	public String getStatsOk()
	{
		// Kept as received text; the Y/N meaning is not checked here.
		return (m_statsok);
	}

	//*************************************************************************
	// Method:		getCIperCA
	//
	// Description:	Get the stats CI per CA
	//
	// Returns:		String	CI per CA.
	//*************************************************************************

	public String getCIperCA()
	{
		return (m_ciPerCA);
	}

	//*************************************************************************
	// Method:		getNumRecs
	//
	// Description:	Get the number of records.
	//
	// Returns:		String	Num recs
	//*************************************************************************

	public String getNumRecs()
	{
		// Counts are kept as the received text, not parsed, so a non-numeric value passes through
		// unchanged.
		return (m_numrecs);
	}

	//*************************************************************************
	// Method:		getNumRecsDel
	//
	// Description:	Get the number of records deleted.
	//
	// Returns:		String	Num recs deleted
	//*************************************************************************

	public String getNumRecsDel()
	{
		return (m_numrecsdel);
	}

	//*************************************************************************
	// Method:		getNumRecsIns
	//
	// Description:	Get the number of records inserted.
	//
	// Returns:		String	Num recs inserted
	//*************************************************************************

	public String getNumRecsIns()
	{
		return (m_numrecsins);
	}

	//*************************************************************************
	// Method:		getNumRecsUpd
	//
	// Description:	Get the number of records updated.
	//
	// Returns:		String	Num records updated
	//*************************************************************************

	public String getNumRecsUpd()
	{
		return (m_numrecsupd);
	}

	//*************************************************************************
	// Method:		getNumRecsRet
	//
	// Description:	Get the number of reocrd retrieved
	//
	// Returns:		String	Num records retrieved
	//*************************************************************************

	public String getNumRecsRet()
	{
		return (m_numrecsret);
	}

	//*************************************************************************
	// Method:		getSplitsCI
	//
	// Description:	Get the number of CI splits
	//
	// Returns:		String	Number of CI splits
	//*************************************************************************

	public String getSplitsCI()
	{
		return (m_splitsCI);
	}

	//*************************************************************************
	// Method:		getSplitsCA
	//
	// Description:	Get the number of CA splits
	//
	// Returns:		String	Num CA splits
	//*************************************************************************

	public String getSplitsCA()
	{
		return (m_splitsCA);
	}

	//*************************************************************************
	// Method:		getExcps
	//
	// Description:	Get the number of Excps
	//
	// Returns:		String	Num Excps
	//*************************************************************************

	public String getExcps()
	{
		return (m_excps);
	}

	//*************************************************************************
	// Method:		getVersionLevel
	//
	// Description:	Get the version level
	//
	// Returns:		String	Version level
	//*************************************************************************

	public String getVersionLevel()
	{
		// Filled from the stvv tag.
		return (m_versionLevel);
	}

	//*************************************************************************
	// Method:		getModLevel
	//
	// Description:	Get the mod level
	//
	// Returns:		String	Mod level
	//*************************************************************************

	public String getModLevel()
	{
		// Filled from the stmm tag.
		return (m_modLevel);
	}

	//*************************************************************************
	// Method:		getCreationDate
	//
	// Description:	Get the creation date
	//
	// Returns:		String	Creation date
	//*************************************************************************

	public String getCreationDate()
	{
		// Filled from the stcreated tag, kept as text.
		return (m_creationDate);
	}

	//*************************************************************************
	// Method:		getChangedDate
	//
	// Description:	Get the changed date
	//
	// Returns:		String	Changed date
	//*************************************************************************

	public String getChangedDate()
	{
		// Filled from the stchanged tag, kept as text.
		return (m_changedDate);
	}

	//*************************************************************************
	// Method:		getCurrentSize
	//
	// Description:	Get the current size
	//
	// Returns:		int	Current size
	//*************************************************************************

	public int getCurrentSize()
	{
		// -1 when no stsize tag was received.
		return (m_curSize);
	}

	//*************************************************************************
	// Method:		getInitSize
	//
	// Description:	Get the initial size
	//
	// Returns:		int	Initial size
	//*************************************************************************

	public int getInitSize()
	{
		// -1 when no stinit tag was received.
		return (m_initSize);
	}

	//*************************************************************************
	// Method:		getModNumber
	//
	// Description:	Get the mod number
	//
	// Returns:		int	Mod number
	//*************************************************************************

	public int getModNumber()
	{
		// -1 when no stmod tag was received.
		return (m_modNumber);
	}

	//*************************************************************************
	// Method:		getUserID
	//
	// Description:	Get the user id
	//
	// Returns:		String	User id
	//*************************************************************************

	public String getUserID()
	{
		// Filled from the stuser tag; empty when none arrived.
		return (m_userID);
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
		// Tag names are case-sensitive, so CIperCA, splitsCI and splitsCA must match exactly. The
		// st tags map as follows: stvv to version level, stmm to mod level, stcreated and
		// stchanged to the two dates, stsize, stinit and stmod to the three numbers, and stuser to
		// the user ID. Text is kept untrimmed. stsize, stinit and stmod must be decimal integers
		// or Integer.parseInt throws NumberFormatException. Unknown tags are ignored, and a
		// repeated tag keeps the last value.
		if (name.equals("statsok"))
			m_statsok = obj.toString();
		else if (name.equals("CIperCA"))
			m_ciPerCA = obj.toString();
		else if (name.equals("numrecs"))
			m_numrecs = obj.toString();
		else if (name.equals("numrecsdel"))
			m_numrecsdel = obj.toString();
		else if (name.equals("numrecsins"))
			m_numrecsins = obj.toString();
		else if (name.equals("numrecsupd"))
			m_numrecsupd = obj.toString();
		else if (name.equals("numrecsret"))
			m_numrecsret = obj.toString();
		else if (name.equals("splitsCI"))
			m_splitsCI = obj.toString();
		else if (name.equals("splitsCA"))
			m_splitsCA = obj.toString();
		else if (name.equals("excps"))
			m_excps = obj.toString();
		else if (name.equals("stvv"))
			m_versionLevel = obj.toString();
		else if (name.equals("stmm"))
			m_modLevel = obj.toString();
		else if (name.equals("stcreated"))
			m_creationDate = obj.toString();
		else if (name.equals("stchanged"))
			m_changedDate = obj.toString();
		else if (name.equals("stsize"))
			m_curSize = Integer.parseInt(obj.toString());
		else if (name.equals("stinit"))
			m_initSize = Integer.parseInt(obj.toString());
		else if (name.equals("stmod"))
			m_modNumber = Integer.parseInt(obj.toString());
		else if (name.equals("stuser"))
			m_userID = obj.toString();
	}
}
