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
 * The request to rename data sets. 
 */
public class RenameDs 
	extends XMLMultiRespService 
	implements XMLGenBase, IMultipleRequests
{
	/**
	 * Sorted key order lets m_nameIndex pick the same entry on every call, as long as the map is
	 * not changed between calls.
	 */
	private TreeMap<String,String> m_nameMap;
	private HashMap<String,Results> m_resultsMap;

	private boolean m_isLastRequest;
	private int m_nameIndex = 0;


	/**
	 * Sets the names of the data sets to be renamed. 
	 * Keys must be the old names and values must be the new names. 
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
		if (m_nameMap == null || m_nameMap.isEmpty()) {
			throw new MissingRequiredData("m_nameMap", "RenameDs");
		}

		bfr.append("<renameds>");
		
		// Only the first chunk carries the count, and it is the total over all chunks, not the
		// number of entries in this one.
		if (m_nameIndex ==0) {
			bfr.append("<rencount>").append(m_nameMap.size()).append("</rencount>");
		}
		m_isLastRequest = true;

		ArrayList<String> oldNames = new ArrayList<String>(m_nameMap.keySet());

		// m_nameIndex is kept between calls, so each call resumes at the first entry not yet sent;
		// m_isLastRequest doubles as the stop flag.
		while(m_nameIndex < m_nameMap.size() && m_isLastRequest) {
			String oldName = oldNames.get(m_nameIndex);
			StringBuffer name = new StringBuffer("<renamelist>");
			name.append("<oldname>").append(oldName).append("</oldname>");
			name.append("<newname>").append(m_nameMap.get(oldName)).append("</newname>");
			name.append("</renamelist>");
			// The limit counts what the buffer already held plus this whole entry; an entry that
			// does not fit ends this chunk and is sent first in the next one.
			if ((bfr.length() + name.length()) < 29850) {
				bfr.append(name);
				m_nameIndex++;
			}
			else {
				m_isLastRequest = false;
			}
		}
		bfr.append("</renameds>");
	}

	/* (non-Javadoc)
	 * @see com.elnetec.ecc.core.util.IMultipleRequests#isLastRequest()
	 */
	public boolean isLastRequest() 	{
		return m_isLastRequest;
	}

	/**
	 * Gets the results of the rename operation.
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
			// A later result with the same name replaces the earlier one.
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
		throws ClassCastException 		{
		RenameDs nextRenameDs = (RenameDs)nextResponse;
		if (m_resultsMap == null) {
			m_resultsMap = new HashMap<String,Results>();
		}
		// putAll rejects null, so a response that received no results adds nothing here.
		if (nextRenameDs.getResults() != null) {
			m_resultsMap.putAll(nextRenameDs.getResults());
		}
		// Keeps the highest return code and the reason that came with it; on a tie the earlier
		// reason stays.
		if (nextRenameDs.getReturnCode() > m_rc) {
			m_rc = nextRenameDs.getReturnCode();
			m_reason = nextRenameDs.getReasonCode();
		}
		// The last-response flag always comes from the most recently appended response.
		m_isLastResponse = nextRenameDs.isLastResponse();
	}
}
