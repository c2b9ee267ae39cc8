/*
 * Holds the attributes of one data component as parsed strings. They are filled tag by tag through
 * accept and read back through getters. Every text field starts as the empty string, so a getter
 * returns empty rather than null when its tag never arrived. The Statistics child starts as null.
 * No value is converted or validated, so entries that look numeric stay as the text received.
 */
package com.elnetec.ecc.css.api.structures;

import com.elnetec.ecc.core.util.XMLParseBase;

public class DataComp implements XMLParseBase 
{
    /**
     * This is the shared default for every text field. Because it is not null, callers can use the
     * getter results without a null check.
     */
    private static final String DEFAULT_VALUE = ""; 
    private String m_name = DEFAULT_VALUE;
    private String m_volumes = DEFAULT_VALUE;
    private String m_device = DEFAULT_VALUE;
    private String m_alunits = DEFAULT_VALUE;
    /**
     * Primary and secondary quantities are kept as text, so any unit handling or arithmetic is
     * left to the caller.
     */
    private String m_pri = DEFAULT_VALUE;
    private String m_sec = DEFAULT_VALUE;
	private String m_recsizeavg = DEFAULT_VALUE;
	private String m_recsizemax = DEFAULT_VALUE;
	private String m_cisz = DEFAULT_VALUE;
	private String m_bufsp = DEFAULT_VALUE;
	private String m_keypos = DEFAULT_VALUE;
	private String m_keylength = DEFAULT_VALUE;
	/**
	 * The option fields hold whatever text their tag carried. Nothing here turns them into
	 * booleans.
	 */
	private String m_opterase = DEFAULT_VALUE;
	private String m_optreuse = DEFAULT_VALUE;
	private String m_optspeed = DEFAULT_VALUE;
	private String m_optspanned = DEFAULT_VALUE;
	private String m_optwrtchk = DEFAULT_VALUE;
	private String m_shareopt1 = DEFAULT_VALUE;
	private String m_shareopt2 = DEFAULT_VALUE;
	private String m_noextents = DEFAULT_VALUE;
	/**
	 * This field is filled by the hiallocRBA tag, while the next field is filled by the tag
	 * hiusedRBA.
	 */
	private String m_hiallocRBA = DEFAULT_VALUE;
	private String m_highusedRBA = DEFAULT_VALUE;
	private String m_freeCI = DEFAULT_VALUE;
	private String m_freeCA = DEFAULT_VALUE;
	
	/**
	 * Unlike the text fields, this field has no default. It stays null until a statistics tag
	 * supplies an object.
	 */
	private Statistics	m_statistics;
    
    //-----------------------------------------------------------------------------------------
    /**
     * Gets the DataComp name
     * 
     * @return  DataComp name
     */
    public String getName()
    {
        return m_name;
    }
    
    //-----------------------------------------------------------------------------------------
    /**
     * Gets the DataComp volumes
     * 
     * @return  DataComp volumes
     */
    public String getVolumes()
    {
        // Volumes come back as one string, exactly as parsed. Nothing here splits them into
        // separate volumes.
        return m_volumes;
    }
 
    //-----------------------------------------------------------------------------------------
    /**
     * Gets the DataComp device
     * 
     * @return  DataComp device
     */
    public String getDevice()
    {
        return m_device;
    }
    
    //-----------------------------------------------------------------------------------------
    /**
     * Gets the DataComp alunits
     * 
     * @return  DataComp alunits
     */
    public String getAlUnits()
    {
        return m_alunits;
    }

    //-----------------------------------------------------------------------------------------
    /**
     * Gets the DataComp pri
     * 
     * @return  DataComp pri
     */
    public String getPri()
    {
        // Returns the raw text, or empty when no pri tag was parsed. For example, a value of 100
        // is returned as the string 100.
        return m_pri;
    }

    //-----------------------------------------------------------------------------------------
    /**
     * Gets the DataComp sec
     * 
     * @return  DataComp sec
     */
    public String getSec()
    {
        return m_sec;
    }
    
    //-----------------------------------------------------------------------------------------
    /**
     * Gets the DataComp recsizeavg
     * 
     * @return  DataComp recsizeavg
     */
    public String getRecSizeAvg()
    {
        // Average record size and maximum record size come from separate tags. The two values are
        // never compared with each other.
        return m_recsizeavg;
    }
    
    //-----------------------------------------------------------------------------------------
    /**
     * Gets the DataComp recsizemax
     * 
     * @return  DataComp recsizemax
     */
    public String getRecSizeMax()
    {
        return m_recsizemax;
    }
    
    //-----------------------------------------------------------------------------------------
    /**
     * Gets the cisz
     * 
     * @return  cisz
     */
    public String getCISz()
    {
        // Returned as text. A caller that needs a number must parse it and must expect an empty
        // string when the tag was absent.
        return m_cisz;
    }
    
    //-----------------------------------------------------------------------------------------
    /**
     * Gets the bufsp
     * 
     * @return  bufsp
     */
    public String getBufSp()
    {
        return m_bufsp;
    }
    
    //-----------------------------------------------------------------------------------------
    /**
     * Gets the keypos
     * 
     * @return  keypos
     */
    public String getKeyPos()
    {
        // Key position and key length come from their own tags and are returned as text, empty if
        // the tag was absent.
        return m_keypos;
    }
    
    //-----------------------------------------------------------------------------------------
    /**
     * Gets the keylength
     * 
     * @return  keylength
     */
    public String getKeyLength()
    {
        return m_keylength;
    }
    
    //-----------------------------------------------------------------------------------------
    /**
     * Gets the opterase
     * 
     * @return  opterase
     */
    public String getOptErase()
    {
        // Returns the text as parsed, and the caller must interpret it.
        return m_opterase;
    }
    
    //-----------------------------------------------------------------------------------------
    /**
     * Gets the optreuse
     * 
     * @return  optreuse
     */
    public String getOptReuse()
    {
        return m_optreuse;
    }
    
    //-----------------------------------------------------------------------------------------
    /**
     * Gets the optspeed
     * 
     * @return  optspeed
     */
    public String getOptSpeed()
    {
        return m_optspeed;
    }
    
    //-----------------------------------------------------------------------------------------
    /**
     * Gets the optspanned
     * 
     * @return  optspanned
     */
    public String getOptSpanned()
    {
        return m_optspanned;
    }
    
    //-----------------------------------------------------------------------------------------
    /**
     * Gets the optwrtchk
     * 
     * @return  optwrtchk
     */
    public String getOptWrtChk()
    {
        return m_optwrtchk;
    }
    
    //-----------------------------------------------------------------------------------------
    /**
     * Gets the shareopt1
     * 
     * @return  shareopt1
     */
    public String getShareOpt1()
    {
        // The two share option values come from separate tags, shareopt1 and shareopt2, and each
        // is stored on its own.
        return m_shareopt1;
    }
    
    //-----------------------------------------------------------------------------------------
    /**
     * Gets the shareopt2
     * 
     * @return  shareopt2
     */
    public String getShareOpt2()
    {
        return m_shareopt2;
    }
    
    //-----------------------------------------------------------------------------------------
    /**
     * Gets the noextents
     * 
     * @return  noextents
     */
    public String getNoExtents()
    {
        // The count is returned as text: an empty string, not 0, when the tag was absent.
        return m_noextents;
    }
    
    //-----------------------------------------------------------------------------------------
    /**
     * Gets the hiallocRBA
     * 
     * @return  hiallocRBA
     */
    public String getHiAllocRBA()
    {
        // Returns the text of the hiallocRBA tag, or empty if that tag was absent.
        return m_hiallocRBA;
    }
    
    //-----------------------------------------------------------------------------------------
    /**
     * Gets the highusedRBA
     * 
     * @return  highusedRBA
     */
    public String getHighUsedRBA()
    {
        // Filled by the hiusedRBA tag. A tag spelled highusedRBA does not match, so this stays
        // empty.
        return m_highusedRBA;
    }
    
    //-----------------------------------------------------------------------------------------
    /**
     * Gets the freeCI
     * 
     * @return  freeCI
     */
    public String getFreeCI()
    {
        // Returned exactly as parsed from the freeCI tag.
        return m_freeCI;
    }
    
    //-----------------------------------------------------------------------------------------
    /**
     * Gets the freeCA
     * 
     * @return  freeCA
     */
    public String getFreeCA()
    {
        return m_freeCA;
    }
    
    //-----------------------------------------------------------------------------------------
    /**
     * Gets the Statistics
     * 
     * @return  Statistics
     */
    public Statistics getStatistics(){
    	// Returns null when no statistics tag was parsed, so callers must check for null before
    	// using it.
    	return m_statistics;
    }

    //-----------------------------------------------------------------------------------------
    @Override
    public void accept(String tagName, Object value)
    {
        // this method is called when a tag and it provides data is being parsed.
        if (tagName.equals("name"))
        {
            // Each branch compares the tag with case-sensitive equals, so Name or NAME falls
            // through every branch and is ignored. A later tag with the same name overwrites the
            // earlier value. A null value throws NullPointerException from toString.
            m_name = value.toString();
        }  
        else if (tagName.equals("volumes"))
        {
            m_volumes = value.toString();
        } 
        else if (tagName.equals("device"))
        {
            m_device = value.toString();
        }
        else if (tagName.equals("alunits"))
        {
            m_alunits = value.toString();
        } 
        else if (tagName.equals("pri"))
        {
            // Values are stored without trimming, so surrounding spaces reach the getters
            // unchanged.
            m_pri = value.toString();
        } 
        else if (tagName.equals("sec"))
        {
            m_sec = value.toString();
        } 
        else if (tagName.equals("recsizeavg"))
        {
            m_recsizeavg = value.toString();
        } 
        else if (tagName.equals("recsizemax"))
        {
            m_recsizemax = value.toString();
        } 
        else if (tagName.equals("cisz"))
        {
            m_cisz = value.toString();
        } 
        else if (tagName.equals("bufsp"))
        {
            m_bufsp = value.toString();
        } 
        else if (tagName.equals("keypos"))
        {
            m_keypos = value.toString();
        } 
        else if (tagName.equals("keylength"))
        {
            m_keylength = value.toString();
        } 
        else if (tagName.equals("opterase"))
        {
            m_opterase = value.toString();
        } 
        else if (tagName.equals("optreuse"))
        {
            m_optreuse = value.toString();
        } 
        else if (tagName.equals("optspeed"))
        {
            m_optspeed = value.toString();
        } 
        else if (tagName.equals("optspanned"))
        {
            m_optspanned = value.toString();
        } 
        else if (tagName.equals("optwrtchk"))
        {
            m_optwrtchk = value.toString();
        } 
        else if (tagName.equals("shareopt1"))
        {
            m_shareopt1 = value.toString();
        } 
        else if (tagName.equals("shareopt2"))
        {
            m_shareopt2 = value.toString();
        } 
        else if (tagName.equals("noextents"))
        {
            m_noextents = value.toString();
        } 
        else if (tagName.equals("hiallocRBA"))
        {
            // Matching is case-sensitive, so a tag spelled hiAllocRBA would be ignored.
            m_hiallocRBA = value.toString();
        } 
        else if (tagName.equals("hiusedRBA"))
        {
            // The tag hiusedRBA fills m_highusedRBA, which getHighUsedRBA returns.
            m_highusedRBA = value.toString();
        } 
        else if (tagName.equals("freeCI"))
        {
            m_freeCI = value.toString();
        } 
        else if (tagName.equals("freeCA"))
        {
            m_freeCA = value.toString();
        } 
        else if (tagName.equals("statistics"))
        {
            // The value must be a Statistics object, and any other type throws ClassCastException.
            // A null value passes the cast and sets the field back to null.
            m_statistics = (Statistics)(value);
        } 
    }
}
