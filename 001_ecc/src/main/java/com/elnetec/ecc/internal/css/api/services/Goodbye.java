package com.elnetec.ecc.internal.css.api.services;

import com.elnetec.ecc.core.util.XMLGenBase;

/**
 * *****************************************************************************
 * An object that knows how to generate the xml for the 'goodbye' request.
 * 
 * ******************************************************************************
 */
public class Goodbye implements XMLGenBase
{
	/**
	 * Encodes the request as XML into the string buffer
	 * 
	 * @param bfr
	 *            the buffer into which the XML is written
	 */
	public void genXML(StringBuffer bfr)
	{
		// <goodbye>0</goodbye>

		// Write out the goodbye request
		bfr.append("<goodbye>0</goodbye>");
	}

}
