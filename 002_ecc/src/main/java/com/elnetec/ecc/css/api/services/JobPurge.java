package com.elnetec.ecc.css.api.services;

import com.elnetec.ecc.core.util.MissingRequiredData;
import com.elnetec.ecc.core.util.XMLGenBase;

/**
 * A JobPurge object contains request arguments for a JobPurge operation
 */
public class JobPurge implements XMLGenBase
{
	/*----------------------------------------------------------------------
	* Private Instance Fields
	*----------------------------------------------------------------------
	*/
	// required field 	
	private String m_jobName;
	/**
	 * Both fields are required by genXML.
	 */
	private String m_jobID;

	/*----------------------------------------------------------------------
	* Constructor
	*----------------------------------------------------------------------
	*/
	public JobPurge()
	{
	}
	
	/*----------------------------------------------------------------------
	* Public methods for setting field values for the request
	*----------------------------------------------------------------------
	*/
	/**
	 * Specify the name of job to purge
	 */
	public void setJobName(String m_jobName)
	{
		this.m_jobName = m_jobName;
	}

	/**
	 * Specify the id of job to purge
	 */
	public void setJobID(String m_jobID)
	{
		this.m_jobID = m_jobID;
	}
	
	/*----------------------------------------------------------------------
	* Public interface implementation methods
	*----------------------------------------------------------------------
	*/
	/**
	 * Generate XML for request
	 */
	public void genXML(StringBuffer bfr) throws MissingRequiredData
	{
		// check for required data
		if ((m_jobName == null) || (m_jobName.length() == 0))
			throw new MissingRequiredData("m_jobName", "JobPurge");
		// Name is checked before id, and both reject null and empty strings with
		// MissingRequiredData before anything is appended, so a failed request leaves the buffer
		// unchanged.
		if ((m_jobID == null) || (m_jobID.length() == 0))
			throw new MissingRequiredData("m_jobID", "JobPurge");
		
		
		// start tag
		bfr.append("<purge>");
		
		// required job values
		bfr.append("<jobname>" + m_jobName + "</jobname>");
		// The job id always follows the job name inside the purge element.
		bfr.append("<jobid>" + m_jobID + "</jobid>");
		
		// end tag
		bfr.append("</purge>");
	}
}
