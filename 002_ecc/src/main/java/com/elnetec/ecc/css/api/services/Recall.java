package com.elnetec.ecc.css.api.services;

import com.elnetec.ecc.core.util.MissingRequiredData;
import com.elnetec.ecc.core.util.XMLGenBase;
import com.elnetec.ecc.core.util.XMLParseBase;

/**
 * Requests a recall of one data set. The response yields only a return code and a reason.
 */
public class Recall implements XMLGenBase, XMLParseBase
{
	private String m_dsn;
	private int m_rc;
	private String m_reason;
	
	/**
	 * The setDsn method sets the data set name to use in the recall request.
	 * 
	 * @param dsn
	 *            which is the dsn to be recalled.
	 */
	public void setDsn(String dsn)
	{
		m_dsn = dsn;
	}

	@Override
	public void genXML(StringBuffer bfr) throws MissingRequiredData
	{
		// The data set name is required. A null or empty name throws before anything is appended.
		if (m_dsn == null || m_dsn.length() == 0)
		{
			throw new MissingRequiredData("m_dsn", "Recall");
		}

		bfr.append("<recall>");
		bfr.append("<dsn>"+m_dsn+"</dsn>");
		bfr.append("</recall>");
	}
	
	/**
	 * Only rc and reason are read, and other tags are ignored. A non-numeric rc throws
	 * NumberFormatException.
	 */
	public void accept(String name, Object obj)
	{
		if (name.equals("rc"))
		{
			m_rc = Integer.parseInt(obj.toString());
		}
		else if (name.equals("reason"))
		{
			m_reason = obj.toString();
		}
	}

	public int getReturnCode() {return m_rc;}
	
	public String getReasonCode() {return m_reason;}
	
	public void setReturnCode(int rc) {m_rc = rc;}
	
	public void setReasonCode(String reason) {m_reason = reason;}

}
