/*
 * Stores the parsed values of one DD entry through accept and returns them through getters. Every
 * value is trimmed before it is stored, and tags not listed in accept are ignored.
 */
package com.elnetec.ecc.css.api.structures;

import com.elnetec.ecc.core.util.XMLParseBase;

public class DD implements XMLParseBase 
{
    private String m_name;
    private String m_stepName;
    private String m_procStep;
    private String m_destination;
    private String m_outputClass;
    private String m_recordCount;
    private String m_dsid;
    private String m_highestSeverity;
    
    public DD()
    {
    }
    
    public String getName()
    {
    	return m_name;
    }
    
    public String getStepName()
    {
    	return m_stepName;
    }
 
    public String getProcStep()
    {
        return m_procStep;
    }
 
    public String getDestination()
    {
    	// A null or empty destination is replaced with LOCAL, and LOCAL is stored, so later calls
    	// also return it. A destination that was all blanks was already trimmed to empty by
    	// accept, so it also becomes LOCAL.
    	if (m_destination == null || m_destination.length() == 0) {
    		m_destination = "LOCAL";
    	}
    	
    	return m_destination;
    }
 
    public String getOutputClass()
    {
        return m_outputClass;
    }
  
    public String getRecordCount()
    {
    	return m_recordCount;
    }
 
    public String getDSID()
    {
        return m_dsid;
    }
 
    public String getHighestSeverity()
    {
    	return m_highestSeverity;
    }
    
    @Override
    public void accept(String tagName, Object value)
    {
        // this method is called when a tag and it provides data is being parsed.
        if (tagName.equals("ddname"))
        {
            // Tag matching is case-sensitive. A null value throws NullPointerException from
            // toString.
            m_name = value.toString().trim();
        }  
        else if (tagName.equals("stepname"))
        {
            m_stepName = value.toString().trim();
        } 
        else if (tagName.equals("procstep"))
        {
            m_procStep = value.toString().trim();
        } 
        else if (tagName.equals("dest"))
        {
            m_destination = value.toString().trim();
        } 
        else if (tagName.equals("class"))
        {
            m_outputClass = value.toString().trim();
        } 
        else if (tagName.equals("lines"))
        {
            // The line count is kept as a trimmed string. No number parsing happens here.
            m_recordCount = value.toString().trim();
        } 
        else if (tagName.equals("dsid"))
        {
            m_dsid = value.toString().trim();
        } 
        else if (tagName.equals("jsdsn"))
        {
            // The jsdsn tag fills the field that getHighestSeverity returns.
            m_highestSeverity = value.toString().trim();
        } 
    }
}
