/*
 * Serializes a request naming a procedure and a program as XML, and collects the reply fields a
 * parser passes back through accept. Callers set both names, call genXML to write the request, and
 * read the return code, reason and job id after the reply has been parsed. Fields never set in the
 * reply keep their defaults: null for the strings and 0 for the return code.
 */
package com.elnetec.ecc.internal.css.api.services;

import com.elnetec.ecc.core.util.MissingRequiredData;
import com.elnetec.ecc.core.util.XMLGenBase;
import com.elnetec.ecc.core.util.XMLParseBase;

public class RunUser implements XMLGenBase, XMLParseBase {

    private String m_ProcedureName;
    private String m_ProgramName;

    private int    m_ReturnCode;
    private String m_Reason;
    private String m_JobId;

    public RunUser() {
    }

    public void setProceduremName(String proceduremName) {
        m_ProcedureName = proceduremName;
    }

    public void setProgramName(String programName) {
        m_ProgramName = programName;
    }

    public int getReturnCode() {
        return m_ReturnCode;
    }

    public String getReasonCode() {
        return m_Reason;
    }

    public String getJobId() {
        return m_JobId;
    }

    /**
     * 
     * This method will generate the XML to represent the contents of this
     * object.
     * 
     * @param bfr
     *            a stringbuffer which will be filled with the XML
     */
    @Override
    public void genXML(StringBuffer bfr) throws MissingRequiredData {
        // A name that was never set is written as the text null, because StringBuffer.append
        // writes "null" for a null String.
        bfr.append("<runuser>");
        bfr.append("<proc>").append(m_ProcedureName).append("</proc>");
        bfr.append("<pgm>").append(m_ProgramName).append("</pgm>");
        bfr.append("</runuser>");
    }

    @Override
    public void accept(String name, Object obj) {
        // The tags rc and reason must match exactly, jobid matches in any letter case, and any
        // other tag name is ignored.
        if (name.equals("rc")) {
            // A non-numeric rc value makes Integer.parseInt throw NumberFormatException out of
            // accept.
            m_ReturnCode = Integer.parseInt(obj.toString());
        } else if (name.equals("reason")) {
            m_Reason = obj.toString();
        } else if (name.equalsIgnoreCase("jobid")){
        	m_JobId = obj.toString();
        }
    }
}
