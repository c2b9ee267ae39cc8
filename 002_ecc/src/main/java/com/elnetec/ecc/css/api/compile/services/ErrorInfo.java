/*
 * Holds the error details of a compile. genXML writes an errorinfo element with the job name, the
 * job ID and, when it is non-empty, the dataset ID. accept receives parsed child values and
 * collects diagnostics, datasets, language code and timestamp. genXML runs checkForMissingData
 * first, so no XML is appended unless both job name and job ID are set. The collected lists and
 * strings are filled only through accept or the list setters, and genXML does not write them.
 */
package com.elnetec.ecc.css.api.compile.services;

import com.elnetec.ecc.core.util.MissingRequiredData;
import com.elnetec.ecc.core.util.XMLGenBase;
import com.elnetec.ecc.core.util.XMLParseBase;
import com.elnetec.ecc.core.util.XMLUtilities;
import com.elnetec.ecc.css.api.compile.structures.Dataset;
import com.elnetec.ecc.css.api.compile.structures.Diagnostic;

import java.util.ArrayList;
import java.util.List;

/**
 * Class to wrap the information on errors from a compile
 */
public class ErrorInfo implements XMLParseBase,
                                  XMLGenBase
{
	private static final String TAG_ERRORINFO = "errorinfo";
	private static final String TAG_JOBNAME   = "jobname";
	private static final String TAG_JOBID     = "jobid";
	
	private static final String TAG_DSID      = "dsid";
	
	private String m_jobName = null;
	private String m_jobID   = null;
	private String m_dsid    = null;
	
	private List<Diagnostic> m_diagnostics = null;
	private List<Dataset>    m_datasets    = null;
	
	private String m_languageCode = null;
	private String m_timestamp    = null;
	
	@Override
	public void genXML(StringBuffer bfr) throws MissingRequiredData
	{
		// Validation runs before any tag is appended, so a failure leaves bfr untouched.
		checkForMissingData();
		XMLUtilities.addBeginTag(TAG_ERRORINFO, bfr);
		XMLUtilities.addTag(TAG_JOBNAME, m_jobName, bfr);
		XMLUtilities.addTag(TAG_JOBID  , m_jobID  , bfr);
		
		// A null or empty dataset ID is left out rather than written as an empty tag.
		if ((m_dsid != null) && (m_dsid.length() > 0))
		{
			XMLUtilities.addTag(TAG_DSID, m_dsid, bfr);
		}
		XMLUtilities.addEndTag(TAG_ERRORINFO, bfr);
	}

	
	/**
	 * Collects the name of every null or empty required field before throwing, so one exception
	 * reports all of them; with both missing the text is "m_jobName, m_jobID".
	 */
	private void checkForMissingData() throws MissingRequiredData
	{
		String missingText = null;
		if ((m_jobName == null) || (m_jobName.length() == 0))
		{
			missingText = addMissingDataText(missingText, "m_jobName");
		}

		if ((m_jobID   == null) || (m_jobID.length() == 0))
		{
			missingText = addMissingDataText(missingText, "m_jobID");
		}
		
		if (missingText != null)
		{
			throw new MissingRequiredData(missingText, "ErrorInfo");
		}
	}
	
	
	private String addMissingDataText(String previousMissingText,
			                          String newMissingData)
	{
		String newMissingText;
		if (previousMissingText == null)
		{
			newMissingText = newMissingData;
		}
		else
		{
			newMissingText = previousMissingText + ", " + newMissingData;
		}
		return newMissingText;
	}
	
	

	/**
	 * The lists are created on first use, so getDiagnostics and getDatasets return null until a
	 * matching value arrives. For those names obj must be a Diagnostic or Dataset, or the cast
	 * throws ClassCastException. Unrecognised names are only reported on standard error and are
	 * otherwise ignored.
	 */
	@Override
	public void accept(String name, Object obj)
	{
		if (name.equals("diagnostics") == true)
		{
			if (m_diagnostics == null)
			{
				m_diagnostics = new ArrayList<Diagnostic>();
			}
			m_diagnostics.add((Diagnostic)obj);
		}
		else if (name.equals("dataset") == true)
		{
			if (m_datasets == null)
			{
				m_datasets = new ArrayList<Dataset>();
			}
			m_datasets.add((Dataset)obj);
		}
		else if (name.equals("langcode") == true)
		{
			m_languageCode = obj.toString();
		}
		else if (name.equals("timestamp") == true)
		{
			m_timestamp = obj.toString();
		}
		else
		{
			System.err.println ("Unknown tag found: " + name);
		}
	}
	
	public String getJobName()
	{
		return m_jobName;
	}
	
	public String getJobID()
	{
		return m_jobID;
	}
	
	public void setJobName(String jobName)
	{
		m_jobName = jobName;
	}
	
	public void setJobID(String jobID)
	{
		m_jobID = jobID;
	}
	
	public void setDsid(String dsid)
	{
		m_dsid = dsid;
	}
	
	public List<Diagnostic> getDiagnostics()
	{
		return m_diagnostics;
	}
	
	public List<Dataset> getDatasets()
	{
		return m_datasets;
	}
	
	public void setDiagnostics(List<Diagnostic> diagnostics)
	{
		m_diagnostics = diagnostics;
	}
	
	public void setDatasets(List<Dataset> datasets)
	{
		m_datasets = datasets;
	}

	public String getLanguageCode()
	{
		return m_languageCode;
	}
	
	public String getTimestamp()
	{
		return m_timestamp;
	}
}
