/*
 * Collects code coverage settings through setters and turns them into a codecovr XML element with
 * genXML. The three flags decide what is required and what is written. Repository, system and test
 * ID are handled only when the cc or sysflow flag is set. The tdo dataset block is handled only
 * when the tdo flag is set together with one of those two flags. All validation comes before any
 * output, so when MissingRequiredData is thrown nothing has been appended to the buffer.
 */
package com.elnetec.ecc.css.api.structures;

import com.elnetec.ecc.core.util.MissingRequiredData;
import com.elnetec.ecc.core.util.XMLGenBase;
import com.elnetec.ecc.core.util.XMLUtilities;

/**
 * Encapsulates the Code Coverage parameters.
 * 
 * 
 */
public class CodeCovr implements XMLGenBase
{
    private boolean m_ccFlag;
    private boolean m_tdoFlag;
    private boolean m_sysFlowFlag;
    private String m_repoDSN;
    private String m_system;
    private String m_testID;
    
    private String m_tdoDSN;
    /**
     * Data class, storage class, unit name and volume default to empty and are never validated.
     * When the tdo block is written, each of them appears as an empty element unless it was set.
     */
    private String m_dataClass = "";
    private String m_spaceUnits;
    /**
     * Primary and secondary start at -1, so an allocation that was never set fails validation. A
     * value of 0 counts as set.
     */
    private int m_primary = -1;
    private int m_secondary = -1;
    private String m_stgClass = "";
    private String m_unitName = "";
    private String m_volume = "";
    private String m_dispPost;
    private String m_dispPre;
    
    public CodeCovr()
    {        
    }
    
    public void setCodeCoverageFlag(boolean ccFlag)
    {
        m_ccFlag = ccFlag;
    }
    
    public void setTDOFlag(boolean tdoFlag)
    {
        m_tdoFlag = tdoFlag;
    }
    
    public void setSysFlowFlag(boolean sysFlowFlag)
    {
        m_sysFlowFlag = sysFlowFlag;
    }
    
    public void setRepoDSN(String repoDSN)
    {
        m_repoDSN = repoDSN;
    }
    
    public void setSystem(String system)
    {
        m_system = system;
    }
    
    public void setTestID(String testID)
    {
        m_testID = testID;
    }
    
    public void setTDODSN(String tdoDSN)
    {
        m_tdoDSN = tdoDSN;
    }
    
    public void setTDODataClass(String dataClass)
    {
        m_dataClass = dataClass;
    }
    
    public void setTDOSpaceUnits(String spaceUnits)
    {
        m_spaceUnits = spaceUnits;
    }
    
    public void setTDOPrimary(int primary)
    {
        m_primary = primary;
    }
    
    public void setTDOSecondary(int secondary)
    {
        m_secondary = secondary;
    }
    
    public void setTDOStgClass(String stgClass)
    {
        m_stgClass = stgClass;
    }
    
    public void setTDOUnit(String unitName)
    {
        m_unitName = unitName;
    }
    
    public void setTDOVolume(String volume)
    {
        m_volume = volume;
    }
    
    public void setTDODispAfter(String dispPost)
    {
        m_dispPost = dispPost;
    }
    
    public void setTDODispBefore(String dispPre)
    {
        m_dispPre = dispPre;
    }
    
    //-----------------------------------------------------------------------------------------
    /**
     * Generate the corresponding XML structure and add it to the XML StringBuffer.
     * 
     * @param bfr
     *            The StringBuffer to which we will be adding the structure data.
     * 
     * @throws MissingRequiredData
     *             If any of the required data items have not been initialized.  The passed in StringBuffer
     *             is left in whatever state it was in when the error occurred.
     */
    public void genXML(StringBuffer bfr) throws MissingRequiredData
    {
        // Validate the required fields.
        if (m_ccFlag || m_sysFlowFlag)
        {
            // The checks run in order and only the first missing value is reported. For example,
            // an empty repoDSN together with a null system reports only m_repoDSN.
            if (m_repoDSN == null || m_repoDSN.length() == 0)
            {
                throw new MissingRequiredData("m_repoDSN", "CodeCovr");
            }
            else if (m_system == null || m_system.length() == 0)
            {
                throw new MissingRequiredData("m_system", "CodeCovr");
            }
            else if (m_testID == null || m_testID.length() == 0)
            {
                throw new MissingRequiredData("m_testID", "CodeCovr");
            }
            
            // This check sits inside the cc/sysflow block. With tdoFlag true but both other flags
            // false, none of the tdo fields are checked, and none are written below.
            if (m_tdoFlag)
            {
                if (m_tdoDSN == null || m_tdoDSN.length() == 0)
                {
                    throw new MissingRequiredData("m_tdoDSN", "CodeCovr");
                }
                else if (m_spaceUnits == null || m_spaceUnits.length() == 0)
                {
                    throw new MissingRequiredData("m_spaceUnits", "CodeCovr");
                }
                else if (m_primary < 0)
                {
                    throw new MissingRequiredData("m_primary", "CodeCovr");
                }
                else if (m_secondary < 0)
                {
                    throw new MissingRequiredData("m_secondary", "CodeCovr");
                }
                else if (m_dispPost == null || m_dispPost.length() == 0)
                {
                    throw new MissingRequiredData("m_dispPost", "CodeCovr");
                }
                else if (m_dispPre == null || m_dispPre.length() == 0)
                {
                    throw new MissingRequiredData("m_dispPre", "CodeCovr");
                }
            }
        }
                
        // Write the Code Coverage XML data.
        char ccChar = m_ccFlag ? 'Y' : 'N';
        char tdoChar = m_tdoFlag ? 'Y' : 'N';
        char sfChar = m_sysFlowFlag ? 'Y' : 'N';
        
        // The three flag elements are always written, each as Y or N, whatever follows them.
        bfr.append("<codecovr>");
        bfr.append("<cc>" + ccChar + "</cc>");
        bfr.append("<tdo>" + tdoChar + "</tdo>");
        bfr.append("<sysflow>" + sfChar + "</sysflow>");
        
        // This uses the same condition as the validation block, so every field written below has
        // already passed its check. Example: cc=N, sysflow=N, tdo=Y produces only
        // <cc>N</cc><tdo>Y</tdo><sysflow>N</sysflow> inside codecovr.
        if (m_ccFlag || m_sysFlowFlag)
        {
            bfr.append("<repodsn>" + m_repoDSN + "</repodsn>");
            // System and test ID go through XMLUtilities.safeXMLString. The dataset name on the
            // line before and all the tdo values are appended exactly as given.
            bfr.append("<system>" + XMLUtilities.safeXMLString(m_system) + "</system>");
            bfr.append("<testid>" + XMLUtilities.safeXMLString(m_testID) + "</testid>");            
            
            if (m_tdoFlag)
            {
                bfr.append("<tdodsn>" + m_tdoDSN + "</tdodsn>");
                bfr.append("<dataclass>" + m_dataClass + "</dataclass>");
                bfr.append("<space>" + m_spaceUnits + "</space>");
                // Primary and secondary are written as decimal integers by string concatenation.
                // By this point both are known to be 0 or greater.
                bfr.append("<primary>" + m_primary + "</primary>");
                bfr.append("<secondary>" + m_secondary + "</secondary>");
                bfr.append("<stgclass>" + m_stgClass + "</stgclass>");
                bfr.append("<unitname>" + m_unitName + "</unitname>");
                bfr.append("<volume>" + m_volume + "</volume>");
                bfr.append("<disppost>" + m_dispPost + "</disppost>");
                bfr.append("<disppre>" + m_dispPre + "</disppre>");
            }            
        }            
            
        bfr.append("</codecovr>");
    }  
}
