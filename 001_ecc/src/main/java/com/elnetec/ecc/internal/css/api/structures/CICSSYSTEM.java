/*
 * Holds one CICS system's connection details, which are the name, IP address, port, system id and
 * encode protocol. The XML parser fills them in through accept, once per tag, and each matching
 * tag overwrites the stored field. The no-argument constructor leaves the name null until a name
 * tag arrives, and the protocol starts as NONE.
 */
package com.elnetec.ecc.internal.css.api.structures;

import com.elnetec.ecc.core.structures.ENCODE_PROTOCOL_ENUM;
import com.elnetec.ecc.core.util.XMLParseBase;

public class CICSSYSTEM implements XMLParseBase {
    private String                m_name;
    private String                m_ipAddress;
    private int                   m_port;
    private String                m_systemID;
    private ENCODE_PROTOCOL_ENUM  encodeProtocol = ENCODE_PROTOCOL_ENUM.NONE;

    public CICSSYSTEM() {
        this(null);
    }

    public CICSSYSTEM(String name) {
        m_name = name;
    }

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
     * @return encodeProtocol
     *              The CICS encode protocol
     */
    public ENCODE_PROTOCOL_ENUM getEncodeProtocol() {
        return encodeProtocol;
    }

    @Override
    public void accept(String name, Object obj) {
        if (name.equals("name")) {
            m_name = obj.toString();
        } else if (name.equals("ip")) {
            m_ipAddress = obj.toString();
        } else if (name.equals("port")) {
            // Port text that is not numeric throws NumberFormatException, and without a port tag
            // the port stays 0.
            m_port = Integer.parseInt(obj.toString());
        } else if (name.equals("sysid")) {
            m_systemID = obj.toString();
        } else if (name.equalsIgnoreCase("encprotocol")){
        	// The text is converted through parseOrDefault, so the enum decides what an
        	// unrecognized value becomes.
        	encodeProtocol = ENCODE_PROTOCOL_ENUM.parseOrDefault(obj.toString());
        }
    }

    @Override
    public String toString() {
        // The encode protocol is left out of this text, and the int port is printed in decimal
        // through %s.
        return String.format("[Name(%s), ip(%s), port(%s), sysId(%s)]",
            m_name, m_ipAddress, m_port, m_systemID);
    }
}
