/*
 * Requests the maintenance level with a fixed admin and maintlevel element, and records the return
 * code, the reason and each modlevel value from the reply. The raw XML is only stored and
 * returned; it is set from outside this class.
 */
package com.elnetec.ecc.css.api.services;

import com.elnetec.ecc.core.util.MissingRequiredData;
import com.elnetec.ecc.core.util.XMLGenBase;
import com.elnetec.ecc.core.util.XMLParseBase;

import java.util.ArrayList;

public class MaintLevel implements XMLGenBase, XMLParseBase
{
	private int m_rc;
	private String m_reason;
	private ArrayList<String> m_modLevel;
	private String m_rawXml;
	
	public ArrayList<String> getModLevelEntries() 
	{
		return m_modLevel;
	}
	
	public int getReturnCode() {return m_rc;}
	public String getReasonCode() {return m_reason;}

	/**
	 * Tags other than rc, reason and modlevel are ignored. modlevel values keep reply order, and
	 * the list stays null if none arrive.
	 */
	@Override
	public void accept(String tagName, Object obj) 
	{
		if (tagName.equals("rc"))
		{
			m_rc = Integer.parseInt(obj.toString());
		}
		else if (tagName.equals("reason"))
		{
			m_reason = obj.toString();
		}
		else if (tagName.equals("modlevel"))
		{
			if (m_modLevel == null) 
			{
				m_modLevel = new ArrayList<String>();
			}
			m_modLevel.add((String)obj.toString());
		}		
	}

	/**
	 * Needs no input, so it never throws MissingRequiredData.
	 */
	@Override
	public void genXML(StringBuffer bfr) throws MissingRequiredData 
	{
		bfr.append("<admin>");
		bfr.append("<maintlevel>");
		bfr.append("</maintlevel>");
		bfr.append("</admin>");		
	}

	public String getRawXml() {
		return m_rawXml;
	}

	public void setRawXml(String m_rawXml) {
		this.m_rawXml = m_rawXml;
	}
}
