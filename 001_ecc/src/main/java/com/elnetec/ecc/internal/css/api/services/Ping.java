package com.elnetec.ecc.internal.css.api.services;

import com.elnetec.ecc.core.util.MissingRequiredData;
import com.elnetec.ecc.core.util.XMLGenBase;
import com.elnetec.ecc.core.util.XMLParseBase;

/**
 * *****************************************************************************
 * The "ping" service request.
 * 
 * ******************************************************************************
 */

public class Ping implements XMLGenBase, XMLParseBase
{
	// Private Data

	// The response
	private int m_ReturnCode;

	private String m_Reason;

	/**
	 * *********************************************************************
	 * Getter for the return code
	 * 
	 * @return the return code
	 ***********************************************************************/
	public int getReturnCode()
	{
		// The value is 0 both before a response and for a received rc of 0.
		return m_ReturnCode;
	}

	/**
	 * *********************************************************************
	 * Getter for the reason code
	 * 
	 * @return the reason code
	 ***********************************************************************/
	public String getReasonCode()
	{
		// The reason stays null until a "reason" segment arrives.
		return m_Reason;
	}

	/***************************************************************************
	 * Implementation for the genXML method.
	 * 
	 * @param bfr
	 *            The string buffer to contain the XML
	 **************************************************************************/
	public void genXML(StringBuffer bfr) throws MissingRequiredData
	{
		// Build the 'ping' tag section of XML
		// <ping></ping>
		bfr.append("<ping>");

		// Close out the main '<ping>' tag
		bfr.append("</ping>");

	}

	/**
	 * *********************************************************************
	 * API call to notify a listening class that an XML segment has been received.
	 * 
	 * @param name
	 *            - If the tag is identified w/ an object that will implement the
	 *            XMLParseBase - A constant value representing the Object is contained in
	 *            the name.
	 * @param obj
	 *            - the Object that contains the XML segement.
	 ***********************************************************************/
	public void accept(String name, Object obj)
	{
		// Look for the return code
		if (name.equals("rc"))
		{
			// The rc text must be a decimal integer, or parseInt throws NumberFormatException out
			// of accept. Tag names are case-sensitive, and all other tags are ignored.
			this.m_ReturnCode = Integer.parseInt(obj.toString());
		}
		else
			// Look for the reason code
			if (name.equals("reason"))
			{
				this.m_Reason = obj.toString();
			}
	}

}
