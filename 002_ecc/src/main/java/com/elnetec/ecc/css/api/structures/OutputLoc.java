package com.elnetec.ecc.css.api.structures;

import com.elnetec.ecc.core.util.XMLParseBase;

///////////////////////////////////////////////////////////////////////////////
//
// Add output location.
//
///////////////////////////////////////////////////////////////////////////////

public class OutputLoc implements XMLParseBase
{
	// Members
	private String m_jobName;
	/**
	 * All fields stay null until accept() sees the matching tag, so most getters can return null.
	 */
	private String m_jobID;
	private String m_jesDD;
	private String m_dsid;
	/**
	 * Filled from the dsid tag and read back through getJESDSID().
	 */
	private String m_location;

	//*************************************************************************
	// Method:		getJobName
	//
	// Description:	Return the job name
	//
	// Returns:		String	job name
	//*************************************************************************

	public String getJobName()
	{
		return (m_jobName);
	}

	//*************************************************************************
	// Method:		getJobID
	//
	// Description:	Return the job ID
	//
	// Returns:		String	job ID
	//*************************************************************************

	public String getJobID()
	{
		return (m_jobID);
	}

	//*************************************************************************
	// Method:		getJESDD
	//
	// Description:	Return JESDD
	//
	// Returns:		String	JESDD
	//*************************************************************************

	public String getJESDD()
	{
		return (m_jesDD);
	}

	//*************************************************************************
	// Method:		getJESDSID
	//
	// Description:	Return JESDSID (empty if none was received)
	//
	// Returns:		String	JESDSID
	//*************************************************************************

	public String getJESDSID()
	{
		// If no dsid - return nullified string
		if (m_dsid == null)
			return (new String());

		// Only this getter turns a missing value into an empty string; the others return null for
		// a tag never received.
		return (m_dsid);
	}

	//*************************************************************************
	// Method:		getLocation
	//
	// Description:	Return the output location
	//
	// Returns:		String	Output location
	//*************************************************************************

	public String getLocation()
	{
		return (m_location);
	}

	//*************************************************************************
	// Method:		accept
	//
	// Description:	Process the name-object pair if known.
	//
	// Parameters:	name	Name of the output location field.
	//				obj		Parsed object for the field.
	//
	// Returns:		Nothing
	//*************************************************************************

	public void accept(String name, Object obj)
	{
		// Each known tag overwrites its field with the trimmed text, so a repeated tag keeps the
		// last value, and unknown tags are ignored. obj must not be null, since toString() is
		// called on it.
		if (name.equals("jobname"))
			m_jobName = obj.toString().trim();
		else if (name.equals("jobid"))
			m_jobID = obj.toString().trim();
		else if (name.equals("jesdd"))
			m_jesDD = obj.toString().trim();
		else if (name.equals("dsid"))
			m_dsid = obj.toString().trim();
		else if (name.equals("location"))
			m_location = obj.toString().trim();
	}
}
