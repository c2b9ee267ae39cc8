package com.elnetec.ecc.css.api.services;

import com.elnetec.ecc.core.util.XMLGenBase;
import com.elnetec.ecc.core.util.XMLParseBase;
import com.elnetec.ecc.css.api.structures.ISPFvar;

import java.util.HashMap;

/**
 * An Import object contains request arguments for an Import operation
 */
public class Import implements XMLGenBase, XMLParseBase
{
	
	// values for response
	private int m_rc;
	private String m_reason;
	/**
	 * Created on the first "ispfvar" tag, so it stays null when the response carries none.
	 */
	private HashMap<String, String> m_hashMap;
	
	/**
	 * Generate XML for request
	 */
	public void genXML(StringBuffer bfr)
	{
		// start of import request
		bfr.append("<import>");
		
		// request table
		bfr.append("<table>ISPFCMPF</table>");
								
		// end of request
		bfr.append("</import>");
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
	 * Map of import values keyed by the name
	 * @return the map, or null if no values were received
	 */
	public HashMap<String, String> getHashMap(){return m_hashMap;}	
	
	/**
	 * Handle XML response data from host
	 */
	public void accept(String tag, Object data)
	{
		if (tag.equals("rc"))
		{
			m_rc = Integer.parseInt(data.toString());
		}
		else if (tag.equals("reason"))
		{
			m_reason = data.toString();
		}
		else if (tag.equals("ispfvar"))
		{
			// Data for an "ispfvar" tag must be an ISPFvar; anything else throws
			// ClassCastException.
			ISPFvar ispf = (ISPFvar) data;

			// The first value received for a name wins and later duplicates are dropped, e.g. A=1
			// then A=2 leaves A=1.
			if (m_hashMap == null)
			{
				m_hashMap = new HashMap<String,String>();
				m_hashMap.put(ispf.getName(), ispf.getValue());
			}
			else if (!m_hashMap.containsKey(ispf.getName()))
				m_hashMap.put(ispf.getName(), ispf.getValue());
		}
	}	
	
}
