package com.elnetec.ecc.core.util;

import java.util.ResourceBundle;

/**
 * A class to contain information about parsing a CSSServer XML response.
 */
public class CSSXMLParserInfo extends CWXMLParserInfo {
	/** The property for performing XML validation for CSS-style responses. */
	private static final String VALIDATE_CSS_XML = "ValidateCSSXML";

    /**
	 * Construct a CSSXMLParserInfo object with the specified fileName.
	 * @param fileName Name of the resource bundle containing the class map entries.
	 */
	public CSSXMLParserInfo(String fileName) {
        super(fileName);
		// Validation is on only when the system property ValidateCSSXML is "true", ignoring case.
		// Absent or any other value means off. shouldValidate also needs DTD bytes.
		m_validate = Boolean.valueOf(System.getProperty(VALIDATE_CSS_XML)).booleanValue();
	}
	 
	/**
	 * Construct a CSSXMLParserInfo object with the specified fileName and DTD byte array.
	 * @param fileName Name of the resource bundle containing the class map entries.
	 * @param dtdBytes The byte array containing the XML DTD.
	 */
	public CSSXMLParserInfo(String fileName, byte[] dtdBytes) {
		// Delegating first reads the validation property, then the DTD is stored. Without DTD
		// bytes, shouldValidate is always false.
		this(fileName);
		m_dtdBytes = dtdBytes;
	}
	 
	/**
	 * Construct a CSSXMLParserInfo object with the specified ResourceBundle.
	 * @param bundle ResourceBundle containing class map entries to be associated
	 *                   with parse XML tags.
	 */                    
	public CSSXMLParserInfo(ResourceBundle bundle) {
        super(bundle);
		m_validate = Boolean.valueOf(System.getProperty(VALIDATE_CSS_XML)).booleanValue();
	}
	 
	/**
	 * Construct a CSSXMLParserInfo object with the specified ResourceBundle and DTD byte array.
	 * @param bundle ResourceBundle containing class map entries to be associated
	 *                   with parse XML tags.
	 * @param dtdBytes The byte array containing the XML DTD.
	 */                    
	public CSSXMLParserInfo(ResourceBundle bundle, byte[] dtdBytes) {
		// Same order as the file-name form: the property is read first, then the DTD is stored.
		this(bundle);
		m_dtdBytes = dtdBytes;
	}

}
