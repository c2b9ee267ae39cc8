package com.elnetec.ecc.core.util;

/**
 * A class to process an XML response from the Elnetec Server.
 */
public class CSSXMLParser extends CWXMLParser {
	public CSSXMLParser(CWXMLParserInfo parserInfo) {
		super(parserInfo);
	}

	/**
	 * Mapped element class names are resolved with Class.forName, which uses this class's defining
	 * loader.
	 */
	protected Class getClass(String className) throws ClassNotFoundException {
		return Class.forName(className);
	}
}
