package com.elnetec.ecc.css.api.services;

import com.elnetec.ecc.core.util.LocalFileStorageResponse;
import com.elnetec.ecc.core.util.MissingRequiredData;
import com.elnetec.ecc.core.util.XMLGenBase;
import com.elnetec.ecc.core.util.XMLParseBase;

/**
 * A JobJCL object contains request arguments for a JobJCL operation
 */
public class JobJCL extends LocalFileStorageResponse implements XMLGenBase, XMLParseBase
{
	// required field 	
	private String m_jobName;
	private String m_jobID;
	
	
	
	// response value
	private int m_numJCLLines;	// number of lines returned from JCL download
	
	public JobJCL()
	{
		// The count starts at zero and grows by one per "line" tag. It is never reset, so a reused
		// object keeps adding to it.
		m_numJCLLines = 0;
	}
	
	
	/**
	 * Specify the job name
	 */
	public void setJobName(String m_jobName)
	{
		this.m_jobName = m_jobName;
	}

	
	/**
	 * Specify the job id
	 */
	public void setJobId(String m_jobId)
	{
		this.m_jobID = m_jobId;
	}
	

	/**
	 * Generate XML for request
	 */
	public void genXML(StringBuffer bfr) throws MissingRequiredData
	{
		// check for required data
		if ((m_jobName == null) || (m_jobName.length() == 0))
			throw new MissingRequiredData("m_jobName", "JobJCL");
		if ((m_jobID == null) || (m_jobID.length() == 0))
			throw new MissingRequiredData("m_jobID", "JobJCL");
		
		// start tag
		bfr.append("<sj>");
		
		// required job values
		bfr.append("<jobname>" + m_jobName + "</jobname>");
		bfr.append("<jobid>" + m_jobID + "</jobid>");
		
		
		bfr.append("</sj>");
	}
	
	/**
	 * The number of "line" tags received, e.g. 3 after three lines.
	 */
	public int getNumRecs() {return m_numJCLLines;}	
	
	public void accept(String tag, Object data)
	{
		if (tag.equals("line"))
		{
			// Each line goes to the inherited local file storage before it is counted; all other
			// tags are ignored.
			acceptData(data.toString());
			m_numJCLLines++;
		}
		
	}	

}
