package com.elnetec.ecc.css.api.services;

import com.elnetec.ecc.core.util.MissingRequiredData;

/**
 * Builds a release request; genXML follows the XMLGenBase shape, but this class does not implement
 * that interface.
 */
public class JobRelease
{
	// required field 	
	private String m_jobName;
	private String m_jobID;

	
	/**
	 * Specify the name of job to release
	 */
	public void setJobName(String m_jobName)
	{
		this.m_jobName = m_jobName;
	}
	
	
	/**
	 * Specify the id of job to release
	 */
	public void setJobID(String m_jobID)
	{
		this.m_jobID = m_jobID;
	}

	
	/**
	 * Generate XML for request
	 */
	public void genXML(StringBuffer bfr) throws MissingRequiredData
	{
		// check for required data
		if ((m_jobName == null) || (m_jobName.length() == 0))
			throw new MissingRequiredData("m_jobName", "JobRelease");
		// Both checks run before anything is appended, so a failed request leaves the buffer
		// unchanged.
		if ((m_jobID == null) || (m_jobID.length() == 0))
			throw new MissingRequiredData("m_jobID", "JobRelease");
		
			
		// start tag
		bfr.append("<releasejob>");
		
		// required job values
		bfr.append("<jobname>" + m_jobName + "</jobname>");
		bfr.append("<jobid>" + m_jobID + "</jobid>");
		
		// end tag
		bfr.append("</releasejob>");
	}
	
}
