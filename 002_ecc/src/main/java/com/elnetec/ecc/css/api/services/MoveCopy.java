/*
 * Builds copy or move requests for a dataset, with an optional target, member names, flags and a
 * member list that may be split across several requests, and merges the per-item results from the
 * responses. genXML validates, wraps the content in the command tag and records whether the whole
 * member list fit. While isLastRequest is false, another genXML call continues from m_memIndex.
 * Subclasses change the command by overriding preGenXMLValidation, getCommandName and
 * genCommandContent. Parsed results are keyed by name in m_resultsMap, which append merges across
 * responses.
 */
package com.elnetec.ecc.css.api.services;

import com.elnetec.ecc.core.util.IMultipleRequests;
import com.elnetec.ecc.core.util.MissingRequiredData;
import com.elnetec.ecc.core.util.XMLGenBase;
import com.elnetec.ecc.core.util.XMLMultiRespService;
import com.elnetec.ecc.core.util.XMLUtilities;
import com.elnetec.ecc.css.api.structures.EnqOwners;
import com.elnetec.ecc.css.api.structures.OutputLoc;
import com.elnetec.ecc.css.api.structures.Results;

import java.util.ArrayList;
import java.util.HashMap;

public class MoveCopy extends XMLMultiRespService implements XMLGenBase, IMultipleRequests
{
	private boolean m_moveFlag;
	private String m_fromDSN;
	private String m_toDSN;
	private String m_fromMemName;
	
	private String m_newMemName;
	private String m_padding;
	private boolean m_replaceFlag = false;
	private boolean m_appendFlag = false;
	private boolean m_forceFlag = false;

	private ArrayList<String> m_memList;
	/**
	 * Keyed by Results.getName(); a later result with the same name replaces the earlier one.
	 */
	protected HashMap<String, Results> m_resultsMap;
	protected EnqOwners m_enqOwners;
	private OutputLoc m_outputLoc;
	protected boolean m_isLastRequest = false;
	/**
	 * Index of the next member of m_memList to write. Zero marks the first request, which alone
	 * carries the header fields and the member count.
	 */
	protected int m_memIndex = 0;
	protected String[] m_args = new String[0];
	
	public MoveCopy()
	{
		m_resultsMap = new HashMap<String,Results>();
	}
	
	public void setMoveRequestFlag(boolean move)
	{
		m_moveFlag = move;
	}
	
	public void setFromDSN(String dsn)
	{
		m_fromDSN = dsn;
	}
	
	public String getFromDSN(){
		return m_fromDSN;
	}
	
	public void setToDSN(String dsn)
	{
		m_toDSN=  dsn;
	}
	public String getToDSN()
	{
		return m_toDSN;
	}
	public void setFromMemName(String memName)
	{
		m_fromMemName = memName;
	}
	
	public void setNewMemName(String memName)
	{
		m_newMemName = memName;
	}
	
	public void setPadding(String padding)
	{
		m_padding = padding;
	}
	public String getPadding()
	{
		return m_padding;
	}
	public void setReplaceFlag(boolean replace)
	{
		m_replaceFlag = replace;
	}
	public void setAppendFlag(boolean append)
	{
		m_appendFlag = append;
	}	
	public void setForceFlag(boolean force)
	{
		m_forceFlag = force;
		// Currently forceFlag and m_memIndex are tied. If we want to copy multiple 
		// requests with the same forceFlag, then we will need separate variables.
		m_memIndex = 0;
	}

	public void setMemList(ArrayList<String> memList)
	{
		m_memList = memList;
	}
	
	public OutputLoc getOutputLocation() {return m_outputLoc;}

	protected void preGenXMLValidation() throws MissingRequiredData
	{
		if (m_fromDSN == null || m_fromDSN.length() == 0)
		{
			throw new MissingRequiredData("m_fromDSN", "MoveCopy");
		}
	}
	
	protected String getCommandName()
	{
		String commandName = "copy";

		if(m_moveFlag)
			commandName = "move";

		return commandName;
	}
	
	/**
	 * The header fields go only into the first request. Each flag is written as Y or N, so a false
	 * flag still produces its tag.
	 */
	protected void genCommandContent(StringBuffer bfr)
	{
		if(m_memIndex==0)
		{
			bfr.append("<dsn>" + m_fromDSN + "</dsn>");
		
			if(m_toDSN != null)
				bfr.append("<todsn>" + m_toDSN + "</todsn>");
			
			if(m_fromMemName != null)
				bfr.append("<member>" + m_fromMemName + "</member>");
			
			if(m_newMemName != null)
				bfr.append("<newmember>" + m_newMemName + "</newmember>");

			char tmpFlag = 'N';
			if(m_replaceFlag)
				tmpFlag = 'Y';
			bfr.append("<replace>" + tmpFlag+ "</replace>");

			tmpFlag = 'N';
			if(m_appendFlag)
				tmpFlag = 'Y';
			bfr.append("<append>" + tmpFlag + "</append>");
			
			tmpFlag = 'N';
			if(m_forceFlag)
				tmpFlag = 'Y';
			bfr.append("<force>" + tmpFlag + "</force>");
			
			if(m_padding != null)
				bfr.append("<padchar>" + m_padding + "</padchar>");
		}

		// Assumes everything fits. It stays true when m_memList is null or when every member is
		// written.
		m_isLastRequest = true;
		// build xml list for member list
		if(m_memList!=null){

			// add count at the beginning
			if(m_memIndex==0)
				bfr.append("<memcount>"+m_memList.size() + "</memcount>");

			bfr.append("<memlist>");
		
			// stop before the request grows too large; the rest goes in the next request
			while(m_memIndex<m_memList.size() && m_isLastRequest)
			{
				StringBuffer member = new StringBuffer();
				member.append("<pdsmem>");
				member.append(m_memList.get(m_memIndex));
				member.append("</pdsmem>");
				// A member is added only while the buffer, including anything the caller already
				// put in it, stays under 29850 characters. For example, at 29840 characters a
				// 20-character pdsmem element would make 29860, so the loop stops, m_isLastRequest
				// becomes false and that member is tried again at the next genXML. memcount,
				// written only in the first request, gives the whole list size, not this request's
				// share.
				if((bfr.length()+member.length()) < 29850)
				{
					bfr.append(member);				
					m_memIndex++;
				}
				else
				{
					m_isLastRequest = false;
				}
			}

			bfr.append("</memlist>");
		}
	}

	/**
	 * Validation runs before anything is written, so a missing source dataset leaves bfr
	 * unchanged.
	 */
	@Override
	public void genXML(StringBuffer bfr) throws MissingRequiredData
	{
		preGenXMLValidation();

		XMLUtilities.addBeginTag(getCommandName(),bfr);
		genCommandContent(bfr);
		XMLUtilities.addEndTag(getCommandName(),bfr);
	}
	
	@Override
	public boolean isLastRequest()
	{
		return m_isLastRequest;
	}

	public HashMap<String,Results> getResults(){
		return m_resultsMap;
	}
		public EnqOwners getEnqOwners()
	{
		return m_enqOwners;
	}
	/**
	 * enqownerlist and outputloc replace any earlier value; other tags go to the base class.
	 */
	@Override
	public void accept(String name, Object obj)
	{
		if (name.equals("results"))
		{
			Results result = (Results)obj;
			m_resultsMap.put(result.getName(), result);
		}
		else if (name.equals("enqownerlist"))
		{		
			m_enqOwners = (EnqOwners)obj;
		}
		else if (name.equals("outputloc"))
		{		
			m_outputLoc = (OutputLoc)obj;
		}		
		else
		{
			super.accept(name, obj);
		}
	}
	/**
	 * Only the results, return code, reason and last-response flag are merged; enqueue owners and
	 * output location stay as this response set them. On a tie the earlier reason is kept: rc 4
	 * then 8 gives 8 with the second reason, while 8 then 8 keeps the first.
	 */
	@Override
	public void append(XMLMultiRespService nextResponse) throws ClassCastException 
	{
		MoveCopy nextMoveCopy = (MoveCopy)nextResponse;

		m_resultsMap.putAll(nextMoveCopy.getResults());
		
		// Keep the highest return code.
		if (nextMoveCopy.getReturnCode() > m_rc)
		{
			m_rc = nextMoveCopy.getReturnCode();
			m_reason = nextMoveCopy.getReasonCode();
		}
		
		m_isLastResponse = nextMoveCopy.isLastResponse();
	}

	public String getActionText()
	{
		String actionText = "copy";
	
		if(m_moveFlag)
			actionText = "move";

		return actionText;
	}
	
	public void setArgs(String[] args)
	{
		m_args = args;
	}
	
	public String[] getArgs()
	{
		return m_args;
	}
}
