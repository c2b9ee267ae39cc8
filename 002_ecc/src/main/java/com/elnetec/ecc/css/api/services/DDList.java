/*
 * Requests the DD list of one job, identified by job name and job ID, and gathers the DD entries
 * the reply returns. Both the job name and the job ID are required.
 */
package com.elnetec.ecc.css.api.services;

import com.elnetec.ecc.core.util.MissingRequiredData;
import com.elnetec.ecc.core.util.XMLGenBase;
import com.elnetec.ecc.core.util.XMLParseBase;
import com.elnetec.ecc.css.api.structures.DD;

import java.util.ArrayList;

public class DDList implements XMLGenBase, XMLParseBase
{

	private String m_jobName;

	private String m_jobID;

	private ArrayList<DD> m_ddList;

	public void setJobName(String jobName)
	{
		this.m_jobName = jobName;
	}

	public void setJobID(String jobID)
	{
		this.m_jobID = jobID;
	}

	public void genXML(StringBuffer bfr) throws MissingRequiredData
	{
		if (this.m_jobName == null || this.m_jobName.length() == 0)
		{
			throw new MissingRequiredData("m_jobName", "DDList");
		}
		else if (this.m_jobID == null || this.m_jobID.length() == 0)
		{
			throw new MissingRequiredData("m_jobID", "DDList");
		}

		bfr.append("<ddlist>");
		bfr.append("<jobname>" + this.m_jobName + "</jobname>");
		bfr.append("<jobid>" + this.m_jobID + "</jobid>");
		bfr.append("</ddlist>");
	}

	public ArrayList<DD> getDDList()
	{
		return this.m_ddList;
	}

	/**
	 * Only dd entries are kept and other names are dropped. The list starts null and is created on
	 * the first dd.
	 */
	public void accept(java.lang.String name, java.lang.Object obj)
	{
		if (name.equals("dd"))
		{
			if (this.m_ddList == null)
			{
				this.m_ddList = new ArrayList();
			}
			this.m_ddList.add((DD) obj);
		}
	}

	/**
	 * Replaces the list outright, including whatever accept has collected.
	 */
	public void setDDList(ArrayList<DD> ddList)
	{
		this.m_ddList = ddList;
	}
}
