/*
 * Builds the XML for a search of one data set's members and gathers the replies. genXML writes the
 * search settings only on the first call, then adds member names until the buffer would reach
 * 29850 characters. m_memIndex keeps its place between calls, so each later call goes on with the
 * next unsent member, and isLastRequest tells whether the list is finished. accept stores reply
 * values and match sets as the parser hands them over. append folds another reply into this one,
 * keeping the higher return code with its reason.
 */
package com.elnetec.ecc.css.api.services;

import com.elnetec.ecc.core.util.IMultipleRequests;
import com.elnetec.ecc.core.util.MissingRequiredData;
import com.elnetec.ecc.core.util.XMLGenBase;
import com.elnetec.ecc.core.util.XMLMultiRespService;
import com.elnetec.ecc.core.util.XMLParseBase;
import com.elnetec.ecc.core.util.XMLUtilities;
import com.elnetec.ecc.css.api.structures.MatchSet;

import java.util.ArrayList;
import java.util.List;

/**
 * The request to search the members of a data set for a pattern.
 */
public class Search 
	extends XMLMultiRespService 
	implements XMLParseBase, XMLGenBase, IMultipleRequests
{
    /* Class name for exceptions */
    private static final String CLASSNAME = Search.class.getSimpleName();
	
	/* Request fields */
	protected String m_datasetName = "";	
	protected int m_resultLimit = 0;
    /**
     * The value -1 leaves the ctxsz tag out of the request.
     */
    protected int m_contextSize = -1;
    protected int m_matchCount = 0;
	protected String m_pattern = "";
	protected String m_caseSensitive = "";
	protected List<String> m_memberList;
	/**
	 * Index of the next member to send; while it is zero the settings are still unsent, so it must
	 * not be reset between calls of one chunked search.
	 */
	private int m_memIndex = 0;
	
	private  boolean m_isLastRequest = false;
	
	private int m_rc;
	private String m_reason;
	
    protected List<MatchSet> m_matchSets;
	
	private boolean m_moreResults = false;

	public void setDatasetName(String datasetName){
		m_datasetName = datasetName;
	}

	public String getDatasetName() {
		return m_datasetName;
	}

	public void setResultLimit(int resultLimit){
		m_resultLimit = resultLimit;
	}

	public void setContextSize(int contextSize){
		m_contextSize = contextSize;
	}

	public void setMatchCount(int matchCount){
		m_matchCount = matchCount;
	}

	public void setPattern(String pattern){
		m_pattern = pattern;
	}
	public String getPattern(){
		return m_pattern;
	}
	public void setCaseSensitive(String caseSensitive){
		m_caseSensitive = caseSensitive;
	}

	public String getCaseSensitive(){
		return m_caseSensitive;
	}

	
	public void setMemberList(List<String> list) {
		m_memberList = list;
	}
	public void genXML(StringBuffer bfr) throws MissingRequiredData {
		// dataset name is required
		if (m_datasetName == null || m_datasetName.length() == 0) {
			throw new MissingRequiredData("m_datasetName", CLASSNAME); //$NON-NLS-1$
		}

		XMLUtilities.addBeginTag("search", bfr);

		if (m_memIndex == 0){

			XMLUtilities.addTag("dsn",m_datasetName,bfr);
			XMLUtilities.addTag("limit", Integer.toString(m_resultLimit),bfr);
			if (m_contextSize!=-1){
				XMLUtilities.addTag("ctxsz", Integer.toString(m_contextSize),bfr);
			}
			XMLUtilities.addTag("pattern", m_pattern, bfr);
			// pattlen is the pattern's length in Java chars, so "ab c" gives 4.
			XMLUtilities.addTag("pattlen", Integer.toString(m_pattern.length()), bfr);
			XMLUtilities.addBeginTag("casesense", bfr);
			// Only the text "true", in any letter case, sends Y; any other value, including the
			// empty default, leaves casesense empty.
			if (Boolean.parseBoolean(m_caseSensitive)){
				bfr.append("Y");
			}
			XMLUtilities.addEndTag("casesense", bfr);
			// memcount is the size of the whole list, not of this chunk, so the host learns the
			// full total on the first request.
			XMLUtilities.addTag("memcount", Integer.toString(m_memberList != null ? m_memberList.size() : 0), bfr);
		}
		// The request counts as the last one unless a member fails to fit below; a null or empty
		// list always ends in a single request.
		m_isLastRequest = true;

		if (m_memberList!=null){
			XMLUtilities.addBeginTag("memlist", bfr);
			while (m_memIndex<m_memberList.size() && m_isLastRequest){
				String memberName = m_memberList.get(m_memIndex);
				// With 29840 characters already buffered, a 10-character name gives 29850, which
				// is not below the limit, so that member waits for the next call.
				if ((bfr.length() + memberName.length()) < 29850){
					XMLUtilities.addTag("pdsmem",memberName,bfr);
					m_memIndex++;
				}else{
					m_isLastRequest = false;
				}
			}
			XMLUtilities.addEndTag("memlist", bfr);
		}
		XMLUtilities.addEndTag("search", bfr);
	}

	/* (non-Javadoc)
	 * @see com.elnetec.ecc.core.util.IMultipleRequests#isLastRequest()
	 */
	public boolean isLastRequest() {
		return m_isLastRequest;
	}

	/* (non-Javadoc)
	 * @see com.elnetec.ecc.core.util.XMLMultiRespService#getReturnCode()
	 */
	public int getReturnCode() {
		return m_rc;
	}


	/**
	 * Sets the name of the parent data set to be searched.
	 * @param datasetName the data set name.
	 */
	public void setParentDatasetName(String datasetName) {
		// Writes the same field as setDatasetName; a dsname value in a reply overwrites it too.
		m_datasetName = datasetName;
	}

	/**
	 * Gets the match sets that represent the data set members that contain the search term.
	 * @return the match sets.
	 */
	public List<MatchSet> getMatchSets() {	
		return m_matchSets;
	}


	/* (non-Javadoc)
	 * @see com.elnetec.ecc.core.util.XMLMultiRespService#getReasonCode()
	 */
	public String getReasonCode() {
		return m_reason;
	}


	/**
	 * Returns true if more results are available.
	 * @return true if more results are available.
	 */
	public boolean hasMoreResults() {
		return m_moreResults;
	}


	/* (non-Javadoc)
	 * @see com.elnetec.ecc.core.util.XMLParseBase#accept(java.lang.String, java.lang.Object)
	 */
	public void accept(String name, Object obj) {
		if (name.equals("rc")) {
			m_rc = Integer.parseInt(obj.toString());
		}
		else if (name.equals("reason")) {
			m_reason = obj.toString();
		}
		else if (name.equals("dsname")) {
			m_datasetName = obj.toString();
		}
		else if (name.equals("matchset")){
			MatchSet matchSet = (MatchSet)obj;
			// The list is created on the first match set, so getMatchSets returns null for a reply
			// that had none.
			if (m_matchSets == null) {
				m_matchSets = new ArrayList<>();
			}
			m_matchSets.add(matchSet);
		}
		else if (name.equals("moreresults")){
			m_moreResults = Boolean.parseBoolean(obj.toString());
		}
		else {
			super.accept(name, obj);
		}
	}

	/* (non-Javadoc)
	 * @see com.elnetec.ecc.core.util.XMLMultiRespService#append(com.elnetec.ecc.core.util.XMLMultiRespService)
	 */
	public void append(XMLMultiRespService nextResponse) 
		throws ClassCastException 	{
		Search nextSearch = (Search)nextResponse;
		if (m_matchSets == null) {
			m_matchSets = new ArrayList<>();
		}
		// A response that received no match sets adds nothing.
		if (nextSearch.getMatchSets() != null) {
			m_matchSets.addAll(nextSearch.getMatchSets());
		}
		// A strictly higher code replaces the old one with its reason; for example 4 then 8 keeps
		// 8, while an equal code keeps the earlier reason.
		if (nextSearch.getReturnCode() > m_rc) {
			m_rc = nextSearch.getReturnCode();
			m_reason = nextSearch.getReasonCode();
		}
		// Both flags come from the latest appended reply and are not combined with earlier ones.
		m_moreResults = nextSearch.hasMoreResults();
		m_isLastResponse = nextSearch.isLastResponse();
	}
}
