package com.elnetec.ecc.css.api.services;

import com.elnetec.ecc.core.util.MissingRequiredData;

/**
 * Builds a hold request; genXML has the same shape as in the XMLGenBase classes, but this class
 * does not implement that interface.
 */
public class JobHold
{
	// required fields
	private String m_jobName;
	private String m_jobID;

	
	/**
	 * Specify the name of the job to hold
	 */
	public void setJobName(String m_jobName)
	{
		this.m_jobName = m_jobName;
	}
	
	
	/**
	 * Specify the id of the job to hold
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
			throw new MissingRequiredData("m_jobName", "JobHold");
		// The name is checked before the id, so with both missing the exception names m_jobName.
		if ((m_jobID == null) || (m_jobID.length() == 0))
			throw new MissingRequiredData("m_jobID", "JobHold");
		
		
		// start tag
		bfr.append("<holdjob>");
		
		// required job values
		bfr.append("<jobname>" + m_jobName + "</jobname>");
		bfr.append("<jobid>" + m_jobID + "</jobid>");
	
		// end tag
		bfr.append("</holdjob>");
	}
	

}
