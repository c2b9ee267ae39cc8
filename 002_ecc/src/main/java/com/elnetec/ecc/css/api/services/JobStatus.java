package com.elnetec.ecc.css.api.services;

import com.elnetec.ecc.core.util.MissingRequiredData;
import com.elnetec.ecc.core.util.XMLGenBase;

/**
 * Builds a status request; job name and id are both required.
 */
public class JobStatus implements XMLGenBase
{
	// required fields 
	private String m_jobName;
	private String m_jobID;

	
	/**
	 * Specify the name of job to get status
	 */
	public void setJobName(String m_jobName)
	{
		this.m_jobName = m_jobName;
	}
	
	
	/**
	 * Specify the id of the job to get status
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
			throw new MissingRequiredData("m_jobName", "JobStatus");
		// The name is checked before the id; nothing is appended unless both are non-empty.
		if ((m_jobID == null) || (m_jobID.length() == 0))
			throw new MissingRequiredData("m_jobID", "JobStatus");
		
		// start tag
		bfr.append("<jobstatus>");
		
		// required job values
		bfr.append("<jobname>" + m_jobName + "</jobname>");
		bfr.append("<jobid>" + m_jobID + "</jobid>");
		
		// end tag
		bfr.append("</jobstatus>");
	}
	
}
