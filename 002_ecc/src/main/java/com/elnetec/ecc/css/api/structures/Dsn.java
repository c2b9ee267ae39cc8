/*
 * Collects data set attributes parsed through accept, plus a list of Association children that is
 * created only when needed. Every scalar field stays null until its tag arrives. getAssociations
 * returns null, not an empty list, when no association tag was seen.
 */
package com.elnetec.ecc.css.api.structures;

import com.elnetec.ecc.core.util.XMLParseBase;

import java.util.ArrayList;
import java.util.List;

public class Dsn implements XMLParseBase 
{
    private String m_name;
    private String m_dsOrg;
    private String m_type;
    private String m_subType;
    private String m_extType;
    private String m_blkSize;
    private String m_lRecL;
    private String m_recFM;
    /**
     * Created by accept on the first association tag. Until then it is null, and callers must
     * handle that.
     */
    private List<Association> m_associations;
    
    public String getName()
    {
        return m_name;
    }

    public String getDatasetOrganization()
    {
        return m_dsOrg;
    }
 
    public String getType()
    {
        return m_type;
    }
 
    public String getSubType()
    {
        return m_subType;
    }
    
    public String getExtendedType()
    {
        return m_extType;
    }
    
    public String getBlockSize()
    {
        return m_blkSize;
    }
    
    public String getLogicalRecordLength()
    {
        return m_lRecL;
    }
    
    public String getRecordFormat()
    {
        return m_recFM;
    }
    
    public List<Association> getAssociations()
    {
        // Returns the live list, so changes the caller makes affect this object.
        return m_associations;
    }
    
    @Override
    public void accept(String tagName, Object value)
    {
        // this method is called when a tag and it provides data is being parsed.
        if (tagName.equals("name"))
        {
            // Matching is case-sensitive. Tags that match no branch are ignored, and values are
            // stored without trimming.
            m_name = value.toString();
        }  
        else if (tagName.equals("dsorg"))
        {
            m_dsOrg = value.toString();
        } 
        else if (tagName.equals("type"))
        {
            m_type = value.toString();
        } 
        else if (tagName.equals("subtype"))
        {
            m_subType = value.toString();
        } 
        else if (tagName.equals("exttype"))
        {
            m_extType = value.toString();
        } 
        else if (tagName.equals("blksize"))
        {
            m_blkSize = value.toString();
        } 
        else if (tagName.equals("lrecl"))
        {
            m_lRecL = value.toString();
        } 
        else if (tagName.equals("recfm"))
        {
            m_recFM = value.toString();
        } 
        else if (tagName.equals("association"))
        {
            if (m_associations == null)
            {
                m_associations = new ArrayList<Association>();
            }
            
            // The cast throws ClassCastException for a value that is not an Association. A null
            // value passes the cast and is added as a null entry. Entries are added in the order
            // they are parsed.
            m_associations.add((Association)value);    
        }        
    }
}
