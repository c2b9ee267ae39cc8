package com.elnetec.ecc.css.api.structures;

import com.elnetec.ecc.core.util.XMLParseBase;

/**
 * Filled by the XML parser through accept. Both fields stay null until their tag arrives.
 */
public class Association implements XMLParseBase
{
    private String m_name;
    private String m_extendedType;
    
    //-----------------------------------------------------------------------------------------
    /**
     * Gets the Name
     * 
     * @return  Name
     */
    public String getName()
    {
        return m_name;
    }

    //-----------------------------------------------------------------------------------------
    /**
     * Gets the ExtendedType
     * 
     * @return  ExtendedType
     */
    public String getExtendedType()
    {
        return m_extendedType;
    }

    //-----------------------------------------------------------------------------------------
    @Override
    public void accept(String tagName, Object value)
    {
        // this method is called when a tag and it provides data is being parsed.
        if (tagName.equals("name"))
        {
            // Tag names match case-sensitively. Any other tag is ignored, and a repeated tag
            // overwrites the earlier value.
            m_name = value.toString();
        }  
        else if (tagName.equals("exttype"))
        {
            m_extendedType = value.toString();
        }  
    }
}
