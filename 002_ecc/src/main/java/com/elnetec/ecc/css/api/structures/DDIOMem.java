/*
 * Stores member attributes parsed through accept, trimming each value. A few setters let callers
 * fill name, number and DB dataset name directly. Number and size are the only int fields. Both
 * stay 0 until their tag arrives, or, for number only, until setNumber is called.
 */
package com.elnetec.ecc.css.api.structures;

import com.elnetec.ecc.core.util.XMLParseBase;

public class DDIOMem implements XMLParseBase 
{
    private String m_name;
    private String m_flag;
    private int m_number;
    private String m_compDate;
    private String m_compTime;
    private String m_rc;
    private int m_size;
    private String m_language;
    private String m_dbDSN;
    
    public DDIOMem()
    {
        
    }
    
    public String getName()
    {
    	return m_name;
    }
    
    public String getFlag()
    {
    	return m_flag;
    }
 
    public int getNumber()
    {
        return m_number;
    }
 
    public String getCompileDate()
    {
        return m_compDate;
    }
 
    public String getCompileTime()
    {
    	return m_compTime;
    }
  
    public String getReturnCode()
    {
    	return m_rc;
    }
 
    public int getSize()
    {
        return m_size;
    }
 
    public String getLanguage()
    {
    	return m_language;
    }
 
    public String getDBDSN()
    {
        return m_dbDSN;
    }

    @Override
    public void accept(String tagName, Object value)
    {
        // this method is called when a tag and it provides data is being parsed.
        if (tagName.equals("name"))
        {
            // Matching is case-sensitive, and tags not listed here are ignored silently.
            m_name = value.toString().trim();
        }  
        else if (tagName.equals("memflag"))
        {
            m_flag = value.toString().trim();
        } 
        else if (tagName.equals("memnum"))
        {
            // Integer.parseInt runs after trim, so " 42 " becomes 42. An empty or non-numeric
            // value throws NumberFormatException, and the earlier number is kept.
            m_number = Integer.parseInt(value.toString().trim());
        } 
        else if (tagName.equals("compdate"))
        {
            m_compDate = value.toString().trim();
        } 
        else if (tagName.equals("comptime"))
        {
            m_compTime = value.toString().trim();
        } 
        else if (tagName.equals("memrc"))
        {
            // The return code is kept as text, unlike memnum and memsize.
            m_rc = value.toString().trim();
        } 
        else if (tagName.equals("memsize"))
        {
            m_size = Integer.parseInt(value.toString().trim());
        } 
        else if (tagName.equals("language"))
        {
            m_language = value.toString().trim();
        } 
        else if (tagName.equals("dbdsn"))
        {
            m_dbDSN = value.toString().trim();
        } 
    }
    
    /**
     * Each of these setters returns the value it stored, so a caller can assign the value and use
     * it in one expression.
     */
    public String setName(String m_name)
    {
    	this.m_name = m_name;
    	return this.m_name;
    }
    
    public int setNumber(int m_number)
    {
    	this.m_number = m_number;
    	return this.m_number;
    }
    
    public String setDBDSN(String m_dbDSN)
    {
    	this.m_dbDSN = m_dbDSN;
    	return this.m_dbDSN;
    }

}
