/*
 * Builds a release request for a lock key and records the return code and reason from the reply.
 * genXML rejects a null or empty key before writing anything, and accept ignores tags other than
 * rc and reason.
 */
package com.elnetec.ecc.css.api.services;

import com.elnetec.ecc.core.util.MissingRequiredData;
import com.elnetec.ecc.core.util.XMLGenBase;
import com.elnetec.ecc.core.util.XMLParseBase;

/**
 * The Release class is used to execute the release service.
 */
public class Release implements XMLGenBase, XMLParseBase
{
	private String m_lockKey;
	private int m_rc;
	private String m_reason;
	
	public void setLockKey(String key)
	{
		m_lockKey = key;
	}

	@Override
	public void genXML(StringBuffer bfr) throws MissingRequiredData
	{
		if (m_lockKey == null || m_lockKey.length() == 0)
		{
			throw new MissingRequiredData("m_lockKey", "Release");
		}

		bfr.append("<release>");
		
		bfr.append("<lockkey>"+m_lockKey+"</lockkey>");
		
		bfr.append("</release>");
	}
	
	/**
	 * A non-numeric rc makes parseInt throw NumberFormatException.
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
}
