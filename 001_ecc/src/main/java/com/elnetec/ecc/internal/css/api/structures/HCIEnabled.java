package com.elnetec.ecc.internal.css.api.structures;

import com.elnetec.ecc.core.util.XMLParseBase;

import java.util.Properties;

/**
 * Holds one flag per tag name, each stored as "Y" or "N".
 */
public class HCIEnabled implements XMLParseBase {
    
    private final Properties m_supportedOptions = new Properties();

    public Properties getHCISupportedOptions(){
        // if the list doesn't include "credentials", it is enabled by default
        String allowCredentials = m_supportedOptions.getProperty("credentials");
        // The default is written into the held Properties, so credentials reads Y from then on.
        if (allowCredentials == null)
            m_supportedOptions.setProperty("credentials", "Y");
        return m_supportedOptions;
    }

    /**
     * This is the callback used by the <code>XMLParser</code>. It is used to
     * parse the incoming XML text.
     *  
     */
    @Override
    public void accept(String name, Object obj) {
        String enabled = "N";
        // Only StringBuffer text equal to Y in any case turns a flag on. Any other type or text
        // stores N, and a repeated tag replaces the earlier value.
        if (obj instanceof StringBuffer) {
        	StringBuffer data = (StringBuffer)obj;
            String supported = data.toString();
            if (supported != null && supported.equalsIgnoreCase("Y"))
                enabled = "Y";
        }
        
        m_supportedOptions.put(name, enabled);
    }
}
