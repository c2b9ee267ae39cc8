/*
 * Holds a host system's name, IP address, port and system id as parsed from XML. The parser calls
 * accept once per tag, and each exact tag-name match overwrites the stored field. Fields never
 * received stay null, the port stays 0, and unknown tags are ignored.
 */
package com.elnetec.ecc.internal.css.api.structures;

import com.elnetec.ecc.core.util.XMLParseBase;

public class HCISYS implements XMLParseBase {
    private String m_name;
    private String m_ipAddress;
    private int    m_port;
    private String m_systemID;

    public String getName() {
        return m_name;
    }

    public String getIPAddress() {
        return m_ipAddress;
    }

    public int getPort() {
        return m_port;
    }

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
        } else if (name.equals("ip")) {
            m_ipAddress = obj.toString();
        } else if (name.equals("port")) {
            // Port text that is not numeric makes Integer.parseInt throw NumberFormatException.
            m_port = Integer.parseInt(obj.toString());
        } else if (name.equals("sysid")) {
            m_systemID = obj.toString();
        }
    }

    @Override
    public String toString() {
        return String.format("[Name(%s), ip(%s), port(%s), sysId(%s)]",
            m_name, m_ipAddress, m_port, m_systemID);
    }
}
