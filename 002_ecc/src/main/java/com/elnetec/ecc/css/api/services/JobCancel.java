package com.elnetec.ecc.css.api.services;

import com.elnetec.ecc.core.util.MissingRequiredData;
import com.elnetec.ecc.core.util.XMLGenBase;

/**
 * Builds a cancel request; job name and id are required, and the dump flag defaults to false.
 */
public class JobCancel implements XMLGenBase
{
	// required fields 	
	private String m_jobName;
	private String m_jobID;
	
	// optional field(s)
	private boolean m_dumpRequested = false;
	

	/**
	 * Specify the name of job to cancel
	 */
	public void setJobName(String m_jobName)
	{
		this.m_jobName = m_jobName;
	}
	
	
	/**
	 * Specify the id of job to cancel
	 */
	public void setJobID(String m_jobID)
	{
		this.m_jobID = m_jobID;
	}
	
	
	/**
	 * Specify if job should be dumped
	 */
	public void setDumpFlag(boolean m_dumpRequested)
	{
		this.m_dumpRequested = m_dumpRequested;
	}
	
	
	/**
	 * Generate XML for request
	 */
	public void genXML(StringBuffer bfr) throws MissingRequiredData
	{
		// check for required data
		if ((m_jobName == null) || (m_jobName.length() == 0))
			throw new MissingRequiredData("m_jobName", "JobCancel");
		// The name is checked before the id, and both checks run before anything is appended to
		// the buffer.
		if ((m_jobID == null) || (m_jobID.length() == 0))
			throw new MissingRequiredData("m_jobID", "JobCancel");
		
		// start tag
		bfr.append("<cancel>");
		
		// required job values
		bfr.append("<jobname>" + m_jobName + "</jobname>");
		bfr.append("<jobid>" + m_jobID + "</jobid>");
		
		// The dump element is always sent, with "Y" when a dump was requested and "N" otherwise.
		bfr.append("<dump>");
		if (!m_dumpRequested)
			bfr.append("N");
		else
			bfr.append("Y");
		bfr.append("</dump>");
		
		// end tag
		bfr.append("</cancel>");
	}
	
}
