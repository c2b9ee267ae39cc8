package com.elnetec.ecc.css.api.structures;

import com.elnetec.ecc.core.util.XMLParseBase;

import org.apache.commons.lang.StringUtils;

/**
 * Parsed result for a cluster entry. Every field starts as an empty string, so a getter returns an
 * empty string rather than null for any tag the reply omitted.
 */
public class Cluster implements XMLParseBase 
{
    private String clusttype = "";
    private String catalog = "";
    private String clustname = "";
    private String ownerid = "";
    private String credate = "";
    private String expdate = "";
    private String dclass = "";
    private String mclass = "";
    private String sclass = "";
    private String encryption = "";
    private String keylabel = "";
    
    //-----------------------------------------------------------------------------------------
    /**
     * Gets the Cluster type.
     * 
     * @return  Cluster type
     */
    public String getClusttype()
    {
        return clusttype;
    }
    
    //-----------------------------------------------------------------------------------------
    /**
     * Gets the Cluster Catalog.
     * 
     * @return  Cluster Catalog
     */
    public String getCatalog()
    {
        return catalog;
    }
    
    //-----------------------------------------------------------------------------------------
    /**
     * Gets the Cluster Name.
     * 
     * @return  Cluster name
     */
    public String getName()
    {
        // Filled from the name tag, not clustname.
        return clustname;
    }
 
    //-----------------------------------------------------------------------------------------
    /**
     * Gets the Cluster owner id.
     * 
     * @return  Cluster owner id
     */
    public String getOwnerid()
    {
        return ownerid;
    }
    
    //-----------------------------------------------------------------------------------------
    /**
     * Gets the Cluster creation date.
     * 
     * @return  Cluster creation date
     */
    public String getCredate()
    {
        return credate;
    }

    //-----------------------------------------------------------------------------------------
    /**
     * Gets the Cluster expiration date.
     * 
     * @return  Cluster expiration date
     */
    public String getExpdate()
    {
        return expdate;
    }
    
    //-----------------------------------------------------------------------------------------
    /**
     * Gets the Cluster dclass.
     * 
     * @return  Cluster dclass
     */
    public String getDClass()
    {
        return dclass;
    }
    
    //-----------------------------------------------------------------------------------------
    /**
     * Gets the mclass.
     * 
     * @return  mclass
     */
    public String getMClass()
    {
        return mclass;
    }
    
    //-----------------------------------------------------------------------------------------
    /**
     * Gets the Cluster sclass.
     * 
     * @return  Cluster sclass
     */
    public String getSClass()
    {
        return sclass;
    }
    
    public String getEncryption()
    {
        return encryption;
    }
    
    public String getKeylabel()
    {
        return keylabel;
    }
    
    //-----------------------------------------------------------------------------------------
    @Override
    public void accept(String tagName, Object value)
    {
        // this method is called when a tag and it provides data is being parsed.
        if (tagName.equals("clusttype"))
        {
            // Matching is case-sensitive and the first matching branch wins. Unknown tags are
            // ignored, and a repeated tag overwrites the earlier value. A null value throws
            // NullPointerException from toString.
            clusttype = value.toString();
        }  
        else if (tagName.equals("catalog"))
        {
            catalog = value.toString();
        } 
        else if (tagName.equals("name"))
        {
            clustname = value.toString();
        } 
        else if (tagName.equals("ownerid"))
        {
            ownerid = value.toString();
        } 
        else if (tagName.equals("credate"))
        {
            credate = value.toString();
        } 
        else if (tagName.equals("expdate"))
        {
            expdate = value.toString();
        } 
        else if (tagName.equals("dclass"))
        {
            dclass = value.toString();
        } 
        else if (tagName.equals("mclass"))
        {
            mclass = value.toString();
        } 
        else if (tagName.equals("sclass"))
        {
            sclass = value.toString();
        } 
        else if (StringUtils.equals("encryption", tagName)) 
        {
            // StringUtils.equals is null-safe. The earlier tagName.equals calls already throw
            // NullPointerException on a null tag name, so these branches are reached only with a
            // non-null name.
            encryption = value.toString();
        }
        else if (StringUtils.equals("keylabel", tagName)) 
        {
            keylabel = value.toString();
        }
        
    }
}
