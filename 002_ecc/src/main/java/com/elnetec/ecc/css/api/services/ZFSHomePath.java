/*
 * Requests the home directory with an empty homepath element, and stores the home path along with
 * the return code, reason and extended reason parsed from the reply. No input is needed, so genXML
 * never throws, and results reach the getters only through accept.
 */
package com.elnetec.ecc.css.api.services;

import com.elnetec.ecc.core.util.MissingRequiredData;
import com.elnetec.ecc.core.util.XMLGenBase;
import com.elnetec.ecc.core.util.XMLParseBase;

/**
 * This class handles the API xml for the home directory
 * service.
 *
 */
public class ZFSHomePath implements XMLGenBase, XMLParseBase
{
	private int m_rc;
	private String m_reason;
	private String m_extreason;
	private String m_home;
	
	public int getReturnCode()
	{
		return this.m_rc;
	}
	
	public String getReasonCode()
	{
		return this.m_reason;
	}
	
	public String getExtReasonCode()
	{
		return this.m_extreason;
	}
	
	public String getHome()
	{
		return this.m_home;
	}
	
	public void accept(String name, Object value)
	{
		// name.equals throws NullPointerException on a null name, and an rc that is not numeric
		// throws NumberFormatException.
		if (name.equals("rc"))
			this.m_rc = Integer.parseInt(value.toString());
		else if (name.equals("reason"))
			this.m_reason = value.toString();
		else if (name.equals("extreason"))
			this.m_extreason = value.toString();
		else if (name.equals("home"))
			this.m_home = value.toString();
	}
	
	@Override
	public void genXML(StringBuffer bfr) throws MissingRequiredData
	{
		// The element has no content because the request takes no parameters.
		bfr.append("<homepath>");
		bfr.append("</homepath>");
	}
}
