package com.elnetec.ecc.css.api.structures;

import com.elnetec.ecc.core.connections.Login;
import com.elnetec.ecc.core.connections.ScrambleResult;
import com.elnetec.ecc.core.util.MissingRequiredData;
import com.elnetec.ecc.core.util.XMLGenBase;

/**
 * 
 *         Encapsulates a CICS host system.
 * 
 * 
 */
public class CICS implements XMLGenBase
{
    /**
     * genXML requires a non-empty sysName and ipAddr, a non-null login and a port that is not
     * negative. seapn is optional and is only handed to the login.
     */
    private String m_sysName;
    private Login m_login;
    /**
     * The port defaults to 0, which passes the not-negative check.
     */
    private int m_port;
    private String m_ipAddr;
    private String m_seapn;

    public CICS()
    {
    }

    public void setSysName(String sysName)
    {
        m_sysName = sysName;
    }

    public void setLogin(Login login)
    {
        m_login = login;
    }

    public void setPort(int port)
    {
        m_port = port;
    }

    public void setIPAddress(String ipAddr)
    {
        m_ipAddr = ipAddr;
    }

    public void setSeapn(String seapn)
    {
        m_seapn = seapn;
    }

    //-----------------------------------------------------------------------------------------
    /**
     * Generate the corresponding XML structure and add it to the XML StringBuffer.
     * 
     * @param bfr
     *            The StringBuffer to which we will be adding the structure data.
     * 
     * @throws MissingRequiredData
     *             If any of the required data items have not been initialized. The passed in StringBuffer is left in
     *             whatever state it was in when the error occurred.
     */
    public void genXML(StringBuffer bfr) throws MissingRequiredData
    {
        // Validate the required fields.
        if (m_sysName == null || m_sysName.length() == 0)
        {
            // Every check completes before anything is appended, so a thrown MissingRequiredData
            // leaves bfr untouched.
            throw new MissingRequiredData("m_sysName", "CICS");
        }
        else if (m_login == null)
        {
            throw new MissingRequiredData("m_login", "CICS");
        }
        else if (m_port < 0)
        {
            throw new MissingRequiredData("m_port", "CICS");
        }
        else if (m_ipAddr == null || m_ipAddr.length() == 0)
        {
            throw new MissingRequiredData("m_ipAddr", "CICS");
        }
        
        // Write the CICS connection XML data.
        bfr.append("<cics>");
        bfr.append("<sysname>" + m_sysName + "</sysname>");
        // The login gets the same buffer, so anything it appends lands between sysname and port.
        // Its result decides whether the seapn element below is written.
        ScrambleResult result = m_login.getHCIXml(bfr, m_seapn, true);
        bfr.append("<port>" + String.valueOf(m_port) + "</port>");
        bfr.append("<ip>" + m_ipAddr + "</ip>");
        // Add the SEAPN key level when the scramble method is 2.
        if (result != null && result.getMethod() == 2)
            bfr.append("<seapn>" + result.getkLevel() + "</seapn>");
        bfr.append("</cics>");
    }
}
