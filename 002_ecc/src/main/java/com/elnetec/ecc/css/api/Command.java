/*
 * Builds a cmd request element holding one job action and reads the rc and reason back from the
 * response. The four actions are cancel, purge, release and hold, each set through its own setter.
 * genXML requires at least one of them and writes only one. accept keeps only the return code and
 * reason text.
 */
package com.elnetec.ecc.css.api;

import com.elnetec.ecc.core.util.MissingRequiredData;
import com.elnetec.ecc.core.util.XMLGenBase;
import com.elnetec.ecc.core.util.XMLParseBase;
import com.elnetec.ecc.css.api.services.JobCancel;
import com.elnetec.ecc.css.api.services.JobHold;
import com.elnetec.ecc.css.api.services.JobPurge;
import com.elnetec.ecc.css.api.services.JobRelease;

public class Command implements XMLGenBase, XMLParseBase 
{
    private JobCancel m_jobCancel;
    private JobPurge m_jobPurge;
    private JobRelease m_jobRelease;
    private JobHold m_jobHold;
    private int m_rc;
    private String m_reason;
    
    public Command() {}
    
    public void setJobCancel(JobCancel jobCancel) 
    {
        m_jobCancel = jobCancel;
    }
    
    public void setJobPurge(JobPurge jobPurge) 
    {
        m_jobPurge = jobPurge;
    }

    

    /* (non-Javadoc)
     * @see com.elnetec.ecc.core.util.XMLGenBase#genXML(java.lang.StringBuffer)
     */
    @Override
    public void genXML(StringBuffer bfr) throws MissingRequiredData 
    {
        // This check throws before anything is appended, so the buffer gets no partial cmd element
        // when no action has been set.
        if(m_jobCancel == null && m_jobPurge == null && m_jobRelease == null && m_jobHold == null) 
        {
            throw new MissingRequiredData("m_jobCancel, m_jobPurge", "Command");
        }
        
        // Start tag
        bfr.append("<cmd>");
        
        // Only one action is written even if several are set: cancel wins over purge, purge over
        // release, and release over hold. For example, with both purge and hold set, only purge's
        // XML appears inside cmd.
        if(m_jobCancel != null) 
        {
            m_jobCancel.genXML(bfr);
        }
        else if(m_jobPurge != null) 
        {
            m_jobPurge.genXML(bfr);
        }
        else if(m_jobRelease != null)
        {
        	m_jobRelease.genXML(bfr);
        }
        else if(m_jobHold != null)
        {
        	m_jobHold.genXML(bfr);
        }
        
        // End tag
        bfr.append("</cmd>");
    }
    
    public int getReturnCode() 
    {
        return m_rc;
    }
    
    public String getReasonCode() 
    {
        return m_reason;
    }

    
    /* (non-Javadoc)
     * @see com.elnetec.ecc.core.util.XMLParseBase#accept(java.lang.String, java.lang.Object)
     */
    @Override
    public void accept(String name, Object obj) 
    {
        // Only rc and reason are kept; any other element name is ignored. A non-numeric rc makes
        // Integer.parseInt throw NumberFormatException.
        if("rc".equals(name)) 
        {
            m_rc = Integer.parseInt(obj.toString());
        } 
        else if("reason".equals(name)) 
        {
            m_reason = obj.toString();
        }
    }
    
    public void setJobHold(JobHold jobHold) 
    {
        this.m_jobHold = jobHold;
    }

    public void setJobRelease(JobRelease jobRelease)
    {
    	m_jobRelease = jobRelease;
    }
}
