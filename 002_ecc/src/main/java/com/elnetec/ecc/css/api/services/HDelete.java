package com.elnetec.ecc.css.api.services;

import com.elnetec.ecc.core.util.MissingRequiredData;
import com.elnetec.ecc.core.util.XMLGenBase;
import com.elnetec.ecc.core.util.XMLParseBase;

/**
 * An HDelete object contains request arguments for an HDelete operation
 */
public class HDelete implements XMLGenBase, XMLParseBase
{
	// DSN for delete request
	private String m_dsn;
	
	// values for response
	private int m_rc;
	/**
	 * m_rc stays 0 and m_reason stays null until the host response supplies the "rc" and "reason"
	 * tags.
	 */
	private String m_reason;
	
	
	/**
	 * Specify DSN for delete request
	 * @param m_dsn - value DSN
	 */
	public void setDSN(String m_dsn)
	{
		this.m_dsn = m_dsn;
	}
	

	/**
	 * Generate XML for request
	 */
	public void genXML(StringBuffer bfr) throws MissingRequiredData
	{
		// check for required data
		if ((m_dsn == null) || (m_dsn.length() == 0))
			throw new MissingRequiredData("m_dsn", "HDelete");
		
		// start of DSN delete request
		bfr.append("<hdelete>");
		
		// dsn
		bfr.append("<dsn>" + m_dsn + "</dsn>");
		
		// end of DSN delete request
		bfr.append("</hdelete>");
	}
	
	
	/**
	 * Return codes for operation
	 */
	public int getReturnCode() {return m_rc;}
	
	/**
	 * Reason codes for operation
	 */
	public String getReasonCode() {return m_reason;}
	
	
	/**
	 * Handle XML response data from host
	 */
	public void accept(String tag, Object data)
	{
		// Tags other than "rc" and "reason" are ignored; a non-numeric rc value makes
		// Integer.parseInt throw NumberFormatException.
		if (tag.equals("rc")) 
			m_rc = Integer.parseInt(data.toString());
		else if (tag.equals("reason")) 
			m_reason = data.toString();
	}	

}
