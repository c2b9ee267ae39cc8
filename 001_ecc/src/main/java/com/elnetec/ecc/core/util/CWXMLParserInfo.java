package com.elnetec.ecc.core.util;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.ResourceBundle;

/**
 * A class to contain information about parsing a CSSServer XML response.
 */
public class CWXMLParserInfo {
    private HashMap<String, String> m_tagToClassMap = null;
	protected byte[] m_dtdBytes = null;
	protected boolean m_validate;
    
	/**
	 * Construct a CWXMLParserInfo object with the specified fileName.
	 * @param fileName Name of the resource bundle containing the class map entries.
	 */
	public CWXMLParserInfo(String fileName) {
		// Throws MissingResourceException when the bundle is not found.
		this(ResourceBundle.getBundle(fileName));
	}
		 
	 /**
	  * Construct a CWXMLParserInfo object with the specified ResourceBundle.
	  * @param bundle ResourceBundle containing class map entries to be associated
	  *                   with parse XML tags.
	  */                    
	public CWXMLParserInfo(ResourceBundle bundle) {
		 createTagToClassMap(bundle);
	 }
	    
	/**
	 * Returns the CWXMLParserInfo's class map associating XML tags to object classes.
	 * @return HashMap containing the class map.
	 */
	public HashMap<String, String> getClassMap() { return m_tagToClassMap; }

	/**
	 * Returns the CWXMLParserInfo's DTD as a byte array.
	 * @return byte array containing the DTD.
	 */
	public byte[] getDTDBytes() { return m_dtdBytes; }


	/**
	 * True only when the validate flag is set and a DTD is present. The flag alone or a DTD alone
	 * gives false. This base class never sets the flag.
	 */
	public boolean shouldValidate()
	{
		//if we're validating and we have a DTD...
		if (m_validate && (getDTDBytes() != null))
			return(true);
			
		//either we're not validating or we don't have a DTD...
		return(false);
	}
    
	 /**
	  * Create a HashMap associating XML tags to object classes.
	  * @param propertiesFile The properties file containing the class map entries to be 
	  *                       associated with parse XML tags.
	  */                    
	private void createTagToClassMap(ResourceBundle propertiesFile) {
		// Every key of the bundle becomes a tag, including keys inherited from parent bundles.
		// Each value is the class name the parser instantiates for that tag. Where a child bundle
		// overrides a parent key, getString returns the child's value.
		m_tagToClassMap = new HashMap<String, String>();
		ResourceBundle bundle = propertiesFile;
		 
		// load all the classes in the properties file
		Enumeration keys = bundle.getKeys();
		while (keys.hasMoreElements()) {
			String key = (String) keys.nextElement();
			String c = bundle.getString(key);
			m_tagToClassMap.put(key, c);
		}
	} 
}
