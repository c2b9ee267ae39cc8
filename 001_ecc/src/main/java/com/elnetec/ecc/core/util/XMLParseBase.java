package com.elnetec.ecc.core.util;

/**
 * This base class should be used for XML parsing
 * classes.
 *
 */
public interface XMLParseBase
{
	/**
	 * The parsers will make this callback
 	 * <p><strong>Description:</strong><br>
	 * Processed by individual object will package data based on element name.
	 * @param name - The name of the element
	 * @param data - Either the URI of a multi part or the value of the element
	 */
	public void accept(String name, Object data);

}
