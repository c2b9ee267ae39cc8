/*
 * Builds a listload request that names a dataset and a member, and collects the sections parsed
 * from one or more responses. genXML rejects a null or empty value for either field, so both
 * setters must be called first. The parser hands each parsed element to accept, which keeps
 * sections and passes other tags to the base class. append then folds a later response into this
 * one, joining its sections and keeping the higher return code.
 */
package com.elnetec.ecc.css.api.services;

import com.elnetec.ecc.core.util.MissingRequiredData;
import com.elnetec.ecc.core.util.XMLGenBase;
import com.elnetec.ecc.core.util.XMLMultiRespService;
import com.elnetec.ecc.core.util.XMLUtilities;
import com.elnetec.ecc.css.api.structures.Section;

import java.util.ArrayList;

import org.apache.commons.lang.StringUtils;

public class ListLoad extends XMLMultiRespService implements XMLGenBase 
{
	private String m_dataset;
	private String m_member;
	private ArrayList<Section> m_sections;
	
	public void setDataset(String dataset) 
	{
		m_dataset = dataset;
	}

	public void setMember(String member) 
	{
		m_member = member;
	}

	@Override
	public void genXML(StringBuffer bfr) throws MissingRequiredData 
	{
		if (StringUtils.isEmpty(m_dataset)) 
		{
			throw new MissingRequiredData("m_dataset", "ListLoad");
		}
		
		if (StringUtils.isEmpty(m_member)) 
		{
			throw new MissingRequiredData("m_member", "ListLoad	");
		}
		
		XMLUtilities.addBeginTag("listload", bfr);
		XMLUtilities.addTag("dsn", m_dataset, bfr);
		XMLUtilities.addTag("member", m_member, bfr);
		XMLUtilities.addEndTag("listload", bfr);
	}

	public String getDataset() {
		return m_dataset;
	}

	public String getMember() {
		return m_member;
	}

	public ArrayList<Section> getSections() {
		return m_sections;
	}
	
	/**
	 * Sections are kept in arrival order. The list stays null until the first one arrives, so
	 * getSections returns null for a response with none.
	 */
	public void accept(String name, Object obj)
	{
		if (name.equals("section"))
		{
			if (m_sections == null)
			{
				m_sections = new ArrayList<Section>();
			}
			m_sections.add((Section)obj);
		}
		else
		{
			super.accept(name, obj);
		}
	}

	/**
	 * After a merge the list is non-null even when neither response had sections. A response that
	 * is not a ListLoad fails the cast.
	 */
	@Override
	public void append(XMLMultiRespService nextResponse) throws ClassCastException 
	{
		ListLoad nextListLoad = (ListLoad)nextResponse;
		
		if (m_sections == null)
		{
			m_sections = new ArrayList<Section>();
		}
		
		if (nextListLoad.getSections() != null)
		{
			m_sections.addAll(nextListLoad.getSections());
		}
		
		// Keep the highest return code.
		if (nextListLoad.getReturnCode() > m_rc)
		{
			m_rc = nextListLoad.getReturnCode();
			m_reason = nextListLoad.getReasonCode();
		}
		
		m_isLastResponse = nextListLoad.isLastResponse();
	}
}
