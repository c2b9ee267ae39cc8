package com.elnetec.ecc.css.api.compile.structures;

import com.elnetec.ecc.core.util.XMLParseBase;

import java.util.ArrayList;
import java.util.List;

/**
 * The Dataset class is used to get information out of the error info (of a compile)
 * that are returned by the Compile services
 */
public class Dataset implements XMLParseBase
{
	private String m_datasetName = null;
	private List<String> m_pdsMembers = null;
	
	/**
	 * "pdsmem" entries are kept in arrival order, and the list stays null until the first one. Any
	 * other name is ignored without a message.
	 */
	@Override
	public void accept(String name, Object obj)
	{
		if (name.equals("dsname") == true)
		{
			m_datasetName = obj.toString();
		}
		else if (name.equals("pdsmem") == true)
		{
			if (m_pdsMembers == null)
			{
				m_pdsMembers = new ArrayList<String>();
			}
			m_pdsMembers.add(obj.toString());
		}
	}
	
	public String getDatasetName()
	{
		return m_datasetName;
	}
	
	public List<String> getPdsMembers()
	{
		return m_pdsMembers;
	}
}
