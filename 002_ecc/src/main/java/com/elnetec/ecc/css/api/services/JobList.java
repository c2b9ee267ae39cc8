package com.elnetec.ecc.css.api.services;

import com.elnetec.ecc.core.util.MissingRequiredData;
import com.elnetec.ecc.core.util.XMLGenBase;
import com.elnetec.ecc.core.util.XMLParseBase;
import com.elnetec.ecc.core.util.XMLUtilities;
import com.elnetec.ecc.css.api.structures.Job;

import java.util.ArrayList;

/**
 * A JobList object contains request arguments for a JobList operation
 */
public class JobList implements XMLGenBase, XMLParseBase
{
	/*----------------------------------------------------------------------
	* Private Instance Fields
	*----------------------------------------------------------------------
	*/
	// request fields
	private String 	 prefix;    				// prefix of job
	private String	 owner;     				// owner of the job
	private String   jobId;
	private String	 jesLimit;  				// which jes to list the jobs from
	private boolean  execQueueFlag = false;     // flag to indicate execution queue
	/**
	 * The print queue is included by default; the execution queue and active jobs are not.
	 */
	private boolean  printQueueFlag = true;     // flag to indicate printer queue
	private boolean  includeActive = false;     // flag to indicate to include active jobs in the list
	
	
	// data returned 	
	private ArrayList<Job> jobs;
	
	
	/*----------------------------------------------------------------------
	* Constructor
	*----------------------------------------------------------------------
	*/
	public JobList()
	{
	}
	
	
	/*----------------------------------------------------------------------
	* Public methods for setting/getting field values for the request
	*----------------------------------------------------------------------
	*/
	/**
	 * Specify the job prefix for the list
	 */
	public void setPrefix(String prefix)
	{
		this.prefix = prefix;
	}
	
	/**
	 * Specify the owner for the list
	 */
	public void setOwner(String owner)
	{
		this.owner = owner;
	}
	
	/**
	 * Specify the JES Limit for the list
	 */
	public void setJESlimit(String jesLimit)
	{
		this.jesLimit = jesLimit;
	}
	
	/**
	 * Specify the jobId
	 */
	public void setJobID(String jobID)
	{
		this.jobId = jobID;
	}
	
	
	/**
	 * Specify the execution queue flag
	 * @param executionQueueFlag if true, include job info from execution 
	 * queue otherwise do not include
	 */
	public void setExecQueueFlag(boolean executionQueueFlag) 
	{
		this.execQueueFlag = executionQueueFlag;
	}


	/**
	 * Specify the print queue flag
	 * @param printQueueFlag if true, include job info from print 
	 * queue otherwise do not include
	 */
	public void setPrintQueueFlag(boolean printQueueFlag) 
	{
		this.printQueueFlag = printQueueFlag;
	}

	/**
	 * Specify if the list should include Active jobs
	 * @param includeActive if true, include Active 
	 * queue otherwise do not include
	 */
	public void setIncludeActive(boolean includeActive)
	{
		this.includeActive = includeActive;
	}

	/**
	 * @return Returns the prefix.
	 */
	public String getPrefix()
	{
		return prefix;
	}
	
	/**
	 * @return Returns the owner
	 */
	public String getOwner()
	{
		return owner;
	}
	
	/**
	 * @return Returns the JESlimit.  If there is no JES limit, it may be null.
	 */
	public String getJESlimit()
	{
		return jesLimit;
	}
	
	/**
	 * @return Returns the includeActive.
	 */
	public boolean getIncludeActive()
	{
		return includeActive;
	}
	
	/*----------------------------------------------------------------------
	* Public interface implementation methods
	*----------------------------------------------------------------------
	*/
	/**
	 * From the XMLGenBase Interface
	 * Generate XML for request
	 */
	public void genXML(StringBuffer bfr) throws MissingRequiredData
	{
		// check for required data
		if (((prefix == null) || (prefix.length() == 0))
				&& ((owner == null) || (owner.length() == 0))
				&& ((jobId == null) || (jobId.length() == 0)))
			throw new MissingRequiredData("prefix, owner, jobId", "JobList");
		
		// start of job list
		bfr.append("<joblist>");
		// either prefix, owner or jobID
		if (prefix != null)
			XMLUtilities.addTag("prefix", prefix, bfr);
		// Each selector is written whenever it is non-null, so several may be sent together and an
		// empty string still yields an empty tag; only the case where all three are empty is
		// rejected.
		if (owner != null)
			XMLUtilities.addTag("owner", owner, bfr);
		if (jobId != null)
			bfr.append("<jobid>" + jobId + "</jobid>");
		
		// execution queue flag
		bfr.append("<execution>");
		
		// The execution and print elements are always sent as Y or N.
		if (execQueueFlag)
			bfr.append("Y");
		else                               
			bfr.append("N");
		
		bfr.append("</execution>");
		
		// printer queue flag
		bfr.append("<print>");
		
		if (printQueueFlag)
			bfr.append("Y");
		else                             
			bfr.append("N");
		
		// jeslimit is always written, empty when no limit is set; active is written only when
		// true.
		bfr.append("</print>");
		
		// JES Limit (optional)
		if (jesLimit != null)
			bfr.append("<jeslimit>" + jesLimit + "</jeslimit>");
		else
			bfr.append("<jeslimit></jeslimit>");
			
		// include active jobs 
		if (includeActive)
			bfr.append("<active>Y</active>");
		
		// end of job list
		bfr.append("</joblist>");
	}
	
	
	// data returned
	public ArrayList<Job> getJobs()
	{
		// Returns the list held by this object, which is null until a job arrives or setJobs is
		// called.
		return jobs;
	}
	
	/**
	 * From the XMLParseBase Interface
	 * Handle XML response data from host
	 */
	public void accept(String tag, Object data)
	{
		if (tag.equals("job"))
		{
			// The list is created on the first "job" tag; other tags are ignored, and non-Job data
			// throws ClassCastException.
			if (jobs == null)
				jobs = new ArrayList<Job>();
			
			// add the job to the list
			jobs.add((Job) data);
		}
	}	
	
	// in case the caller wants to provide the list
	public void setJobs(ArrayList<Job> jobs)
	{
		// The given list is stored as is, so later "job" tags are appended to it; null brings back
		// creation on the first job.
		this.jobs = jobs;
	}
	
}
