package com.elnetec.ecc.core.configuration;

import com.elnetec.ecc.core.util.XMLGenBase;
import com.elnetec.ecc.core.util.XMLParseBase;

import java.util.ArrayList;

/**
 * 
 * Class to encapsulate all HCIConfiguration objects.
 * Used on session when saving and openning collections of configurations
 * 
 *
 */
public class HCIConfigurations implements XMLGenBase, XMLParseBase 
{
	/**
	 * Default code page used until a parsed "CodePage" value replaces it.
	 */
	public static final String HCI_CODEPAGE_DEFAULT = "1047";	//$NON-NLS-1$
	public static final int HCI_INACTIVITY_CHECK_INTERVAL_DEFAULT = 10;

	/**
	 * Collection of HCI configurations
	 */
    private ArrayList<HCIConfiguration> m_HCIConfigList = new ArrayList<HCIConfiguration>();

    /**
     * Code page to use when translating to and from the mainframe
     */
    private String m_CodePage = HCI_CODEPAGE_DEFAULT;
    /**
     * Interval for inactivity checks
     */
    private int m_InactivityCheckInterval = HCI_INACTIVITY_CHECK_INTERVAL_DEFAULT;
    
	/**
	 * @return Collection of HCI configuration objects
	 */
	public ArrayList<HCIConfiguration> getHCIConfigList()
	{
		// Returns the live list, so callers' changes affect what genXML writes.
		return m_HCIConfigList;
	}
	
	public String getCodePage()
	{
		return m_CodePage;
	}
	
	public int getInactivityCheckInterval() 
	{
		return m_InactivityCheckInterval;
	}

	@Override
	public void genXML(StringBuffer bfr)
	{
		bfr.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n"); //$NON-NLS-1$
		bfr.append("<HCIConfigurations>"); //$NON-NLS-1$
		
		//Loop through the configurations and generate their individual xml
		if (m_HCIConfigList != null && !m_HCIConfigList.isEmpty())
    	{
			for (HCIConfiguration hciConfig:m_HCIConfigList)
			{
    			if (hciConfig != null)
    			{
    				// Null entries are skipped rather than written as empty elements.
    				hciConfig.genXML(bfr);
    			}
    		}
		}
		
		bfr.append("</HCIConfigurations>"); //$NON-NLS-1$
	}

	@Override
	public void accept(String name, Object obj) 
	{
		// Element names match case-insensitively, except "CodePage", which must match exactly.
		if (name.equalsIgnoreCase("HCIConfiguration"))							//$NON-NLS-1$
    	{
			//Add configuration
			m_HCIConfigList.add((HCIConfiguration) obj);	
		} else if (name.equals("CodePage")) 									//$NON-NLS-1$
		{	
			m_CodePage = obj.toString();						
		} else if (name.equalsIgnoreCase("InactivityCheckInterval"	)) 			//$NON-NLS-1$
		{
			// A non-numeric value throws NumberFormatException and leaves the previous interval in
			// place.
			m_InactivityCheckInterval = Integer.parseInt(obj.toString());						
		}		
	}
}
