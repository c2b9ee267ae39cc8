package com.elnetec.ecc.internal.css.api.structures;

import com.elnetec.ecc.core.util.XMLParseBase;

/**
 * TSO system entry. Only name and sysid are read, matched case-sensitively, and both stay null
 * until their tags arrive.
 */
public class TSOSYS implements XMLParseBase {
    private String m_name;
    private String m_systemID;

    public String getName() {
        return m_name;
    }

    /**
     * 
     * @return the system ID
     */
    public String getSystemID() {
        return m_systemID;
    }

    /**
     * This is the callback used by the <code>XMLParser</code>. It is used to
     * parse the incoming XML text.
     * 
     */
    @Override
    public void accept(String name, Object obj) {
        if (name.equals("name")) {
            m_name = obj.toString();
        } else if (name.equals("sysid")) {
            m_systemID = obj.toString();
        }
    }
}
