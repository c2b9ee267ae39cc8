/*
 * Holds a byte count and a transfer count, set through setters or through parsed tags in accept,
 * and writes them back as a bintran XML element with genXML. Both counts start at 0. Zero passes
 * validation, so an instance that was never set still produces output.
 */
package com.elnetec.ecc.css.api.structures;

import com.elnetec.ecc.core.util.MissingRequiredData;
import com.elnetec.ecc.core.util.XMLGenBase;
import com.elnetec.ecc.core.util.XMLParseBase;
import com.elnetec.ecc.core.util.XMLUtilities;

public class BinaryTransfer implements XMLGenBase, XMLParseBase
{
    /**
     * These tag names are shared by genXML and accept, so the names that are generated and the
     * names that are parsed stay the same.
     */
    private static final String TAG_BINTRAN = "bintran";
    private static final String TAG_NUM_BYTES = "num_bytes";
    private static final String TAG_NUM_TRANS = "num_trans";
    
    private int m_numBytes;
    private int m_numTrans;
    
    public int getNumBytes()
    {
        return m_numBytes;
    }
    
    public void setNumBytes(int numBytes)
    {
        m_numBytes = numBytes;
    }
    
    public int getNumTrans()
    {
        return m_numTrans;
    }
    
    public void setNumTrans(int numTrans)
    {
        m_numTrans = numTrans;
    }

    //-----------------------------------------------------------------------------------------
    /**
     * Generate the corresponding XML structure and add it to the XML document
     * 
     * @param bfr  XML document to be updated
     * 
     */
    public void genXML(StringBuffer bfr) throws MissingRequiredData
    {
        // Validate the obligatory fields
        if (m_numBytes < 0)
        {
            // Only negative counts are rejected. The check runs before anything is appended, so a
            // failure leaves bfr unchanged.
            throw new MissingRequiredData("m_numBytes", "BinaryTransfer");
        }
        
        if (m_numTrans < 0)
        {
            throw new MissingRequiredData("m_numTrans", "BinaryTransfer");
        }
        
        XMLUtilities.addBeginTag(TAG_BINTRAN, bfr);
        // Binary transfer flag
        bfr.append("Y");
        XMLUtilities.addTag(TAG_NUM_BYTES, m_numBytes, bfr);
        XMLUtilities.addTag(TAG_NUM_TRANS, m_numTrans, bfr);
        XMLUtilities.addEndTag(TAG_BINTRAN, bfr);
    }

    @Override
    public void accept(String tagName, Object value)
    {
        if (tagName.equalsIgnoreCase(TAG_NUM_BYTES))
        {
            // The tag match ignores case. Integer.parseInt does not trim, so a value such as " 12"
            // throws NumberFormatException and the field keeps its earlier value.
            m_numBytes = Integer.parseInt(value.toString());
        }
        else if (tagName.equalsIgnoreCase(TAG_NUM_TRANS))
        {
            m_numTrans = Integer.parseInt(value.toString());
        }
        
    }
}
