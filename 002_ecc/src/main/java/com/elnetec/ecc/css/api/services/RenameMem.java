package com.elnetec.ecc.css.api.services;

import com.elnetec.ecc.core.util.IMultipleRequests;
import com.elnetec.ecc.core.util.MissingRequiredData;
import com.elnetec.ecc.core.util.XMLGenBase;
import com.elnetec.ecc.core.util.XMLMultiRespService;
import com.elnetec.ecc.css.api.structures.Results;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeMap;

/**
 * The request to rename data set members. 
 */
public class RenameMem 
	extends XMLMultiRespService 
	implements XMLGenBase, IMultipleRequests
{
	private String m_dsn;
	private TreeMap<String,String> m_nameMap;
	private HashMap<String,Results> m_resultsMap;

	/* Chunking Flags */
	private boolean m_isLastRequest;
	/**
	 * Kept between genXML calls so each chunk resumes where the previous one stopped.
	 */
	private int m_nameIndex = 0;

	/**
	 * Sets the name of the PDS/PDSE that contains a list of members to be renamed.
	 */
	public void setDsn(String dsn) 	{
		m_dsn = dsn;
	}

	/**
	 * Sets the list of old and new member names. Keys must be the old names and values must be the new names.
	 */
	public void setNameMap(TreeMap<String,String> nameMap) 	{
		m_nameMap = nameMap;
	}

	/* (non-Javadoc)
	 * @see com.elnetec.ecc.core.util.XMLGenBase#genXML(java.lang.StringBuffer)
	 */
	public void genXML(StringBuffer bfr) 
		throws MissingRequiredData 
	{
		// Both checks run on every call, including later chunks that do not send the data set
		// name.
		if (m_dsn == null || m_dsn.length() == 0) {
			throw new MissingRequiredData("m_dsn", "RenameMem");
		}
		if (m_nameMap == null || m_nameMap.isEmpty()) {
			throw new MissingRequiredData("m_nameMap", "RenameMem");
		}

		bfr.append("<renamemem>");
		// The data set name and the total entry count go only in the first chunk; later chunks
		// carry only rename entries.
		if (m_nameIndex == 0) {
			bfr.append("<dsn>").append(m_dsn).append("</dsn>");
			bfr.append("<rencount>").append(m_nameMap.size()).append("</rencount>");
		}
		m_isLastRequest = true;

		// The TreeMap's sorted key order keeps index positions stable across calls, provided the
		// map is not changed in between.
		ArrayList<String> oldNames = new ArrayList<String>(m_nameMap.keySet());

		while(m_nameIndex < m_nameMap.size() && m_isLastRequest) {
			String oldName = oldNames.get(m_nameIndex);
			StringBuffer name = new StringBuffer("<renamelist>");
			name.append("<oldname>").append(oldName).append("</oldname>");
			name.append("<newname>").append(m_nameMap.get(oldName)).append("</newname>");
			name.append("</renamelist>");
			// Measured against the whole buffer, including anything it held before this call; an
			// entry that does not fit is sent first in the next call, and clearing the flag also
			// ends the loop.
			if ((bfr.length() + name.length()) < 29850) {
				bfr.append(name);
				m_nameIndex++;
			}
			else {
				m_isLastRequest = false;
			}
		}
		bfr.append("</renamemem>");
	}

	/* (non-Javadoc)
	 * @see com.elnetec.ecc.core.util.IMultipleRequests#isLastRequest()
	 */
	public boolean isLastRequest() 	{
		return m_isLastRequest;
	}

	/**
	 * Gets the results of renaming the members in the given data set.
	 * @return the map containing the results of the rename operation,
	 * keyed by the name of each result. 
	 */
	public HashMap<String,Results> getResults() { 
		return m_resultsMap; 
	}

	/* (non-Javadoc)
	 * @see com.elnetec.ecc.core.util.XMLParseBase#accept(java.lang.String, java.lang.Object)
	 */
	public void accept(String name, Object obj) {
		if (name.equals("results")) {
			Results result = (Results)obj;
			if (m_resultsMap == null) {
				m_resultsMap = new HashMap<String,Results>();
			}
			// Results with the same name overwrite each other.
			m_resultsMap.put(result.getName(), result);
		}
		else {
			super.accept(name, obj);
		}
	}

	/* (non-Javadoc)
	 * @see com.elnetec.ecc.core.util.XMLMultiRespService#append(com.elnetec.ecc.core.util.XMLMultiRespService)
	 */
	public void append(XMLMultiRespService nextResponse) 
		throws ClassCastException 
	{
		RenameMem nextRenameMem = (RenameMem)nextResponse;
		if (m_resultsMap == null) {
			m_resultsMap = new HashMap<String,Results>();
		}
		// putAll rejects null, so an appended response without results adds nothing here.
		if (nextRenameMem.getResults() != null) {
			m_resultsMap.putAll(nextRenameMem.getResults());
		}

		// Only a strictly higher return code replaces the current code and reason.
		if (nextRenameMem.getReturnCode() > m_rc) {
			m_rc = nextRenameMem.getReturnCode();
			m_reason = nextRenameMem.getReasonCode();
		}
		// Taken from the newest response, not merged.
		m_isLastResponse = nextRenameMem.isLastResponse();
	}
}
