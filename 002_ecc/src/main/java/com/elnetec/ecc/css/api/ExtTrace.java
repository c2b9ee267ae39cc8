/*
 * Sends an exttrace request wrapping one inner request and gathers the journal entries returned.
 * Each journal element adds one entry and bumps m_numRecs, and other elements go to
 * XMLMultiRespService. append folds in a follow-on response, updating the inherited m_rc, m_reason
 * and m_isLastResponse fields.
 */
package com.elnetec.ecc.css.api;

import com.elnetec.ecc.core.util.IMultipleRequests;
import com.elnetec.ecc.core.util.MissingRequiredData;
import com.elnetec.ecc.core.util.XMLGenBase;
import com.elnetec.ecc.core.util.XMLMultiRespService;

import java.util.ArrayList;
import java.util.List;

public class ExtTrace extends XMLMultiRespService implements XMLGenBase, IMultipleRequests
{
	private XMLGenBase m_request;
	/**
	 * Kept in step with m_journals: both accept and append raise it by exactly the number of
	 * entries added.
	 */
	private int m_numRecs = 0;
	private List<String> m_journals = new ArrayList<String>();
    
	/* (non-Javadoc)
     * @see com.elnetec.ecc.core.util.XMLParseBase#accept(java.lang.String, java.lang.Object)
     */
    public void accept(String name, Object obj) 
    {
        if(name.equals("journal")) 
        {
            this.m_journals.add(obj.toString());
            m_numRecs++;
        }
        else 
        {
            super.accept(name, obj);
        }
    }

    public void genXML(StringBuffer bfr) throws MissingRequiredData 
    {
    	bfr.append("<exttrace>");
    	
        if(null != this.m_request)
        {
            this.m_request.genXML(bfr);   
            bfr.append("</exttrace>"); 
        }
        else
        {
            throw new MissingRequiredData("request", "ExtTrace");
        }
    }
    
    public void setRequest(XMLGenBase request)
    {
    	this.m_request = request;
    }
    
    public int getNumRecs() 
    {
        return this.m_numRecs;
    }
    
    public List<String> getJournals() 
    {
        return this.m_journals;
    }
    
    public boolean isLastRequest()
    {
    	return true;
    }

    /**
     * The cast throws ClassCastException for any response that is not an ExtTrace. The higher
     * return code wins along with its reason: rc 4 followed by rc 8 gives 8 and the second reason,
     * while an equal rc keeps the first reason.
     */
    public void append(XMLMultiRespService nextResponse) throws ClassCastException 
    {
    	ExtTrace nextExtTrace = (ExtTrace) nextResponse;
    	
    	this.m_journals.addAll(nextExtTrace.getJournals());
    	this.m_numRecs += nextExtTrace.getNumRecs();
    	
    	if(nextExtTrace.getReturnCode() > m_rc)
        {
    		m_rc = nextExtTrace.getReturnCode();
    		m_reason = nextExtTrace.getReasonCode();
        }
    	
    	// The merged completion flag comes from the newest response only.
    	m_isLastResponse = nextExtTrace.isLastResponse();
    }
}
