package com.elnetec.ecc.css.api.services;

import com.elnetec.ecc.core.util.MissingRequiredData;
import com.elnetec.ecc.core.util.XMLGenBase;
import com.elnetec.ecc.core.util.XMLMultiRespService;
import com.elnetec.ecc.core.util.XMLUtilities;
import com.elnetec.ecc.css.api.structures.Dsn;

import java.util.ArrayList;

/**
 * Builds a listDS request and collects the datasets returned across one or more responses.
 */
public class ListDs extends XMLMultiRespService implements XMLGenBase
{
	private String m_filter;
	private String m_attributesLevel;
	private ArrayList<Dsn> m_datasets;

	/**
	 * Set the filter for the datasets that are to be returned.
	 * @param filter	A string representing a value which all datasets in the results must match.
	 */
	public void setFilter(String filter)
	{
		m_filter = filter;
	}

	/**
	 * Set the level of dataset attributes to include in the results.
	 * @param attributesLevel	An integer from 0 to 4 that represents the level of attributes to include in the results.
	 */
	public void setAttributesLevel(int attributesLevel)
	{
		// Maps 0 to "N", 1 to "Y" and 2 through 4 to their digits. Any other value leaves the
		// level unchanged, so if no valid level was ever set, genXML throws.
		switch (attributesLevel) 
		{
			case 0 :
				m_attributesLevel = "N";
				break;
				
			case 1 :
				m_attributesLevel = "Y";
				break;
				
			case 2 :
			case 3 :
			case 4 :
				m_attributesLevel = String.valueOf(attributesLevel);
				break;
				
			default :
				// all other values are invalid
		}
	}

	@Override
	public void genXML(StringBuffer bfr) throws MissingRequiredData
	{
		// Both the filter and the attributes level are required. A null or empty value throws
		// before anything is written to the buffer.
		if (m_filter == null || m_filter.length() == 0)
		{
			throw new MissingRequiredData("m_filter", "ListDs");
		}

		if (m_attributesLevel == null || m_attributesLevel.length() == 0)
		{
			throw new MissingRequiredData("m_attributesLevel", "ListDs");
		}

		bfr.append("<listDS>");
		XMLUtilities.addTag("dsn", m_filter, bfr);
		XMLUtilities.addTag("attributes", m_attributesLevel, bfr);
		bfr.append("</listDS>");
	}
	
	/**
	 * Get the filter for the datasets that are to be returned.
	 * @return	A string representing a value which all datasets in the results must match.
	 */
	public String getFilter() {return m_filter;}
	
	/**
	 * Get the datasets that were returned from the server.
	 * @return	A list of datasets that were returned from the server.
	 */
	public ArrayList<Dsn> getDatasets() {return m_datasets;}
	
	/**
	 * Datasets are kept in arrival order. Tags other than "dsn" are passed to the base class.
	 */
	public void accept(String name, Object obj)
	{
		if (name.equals("dsn"))
		{
			if (m_datasets == null)
			{
				m_datasets = new ArrayList<Dsn>();
			}
			m_datasets.add((Dsn)obj);
		}
		else
		{
			super.accept(name, obj);
		}
	}

	@Override
	public void append(XMLMultiRespService nextResponse) throws ClassCastException 
	{
		// After this call the dataset list is never null, even when no response held datasets. The
		// highest return code wins and keeps its reason; on a tie the earlier reason stays. The
		// last-response flag always comes from the newest response.
		ListDs nextListDs = (ListDs)nextResponse;
		
		if (m_datasets == null)
		{
			m_datasets = new ArrayList<Dsn>();
		}
		
		// don't add results if there are none
		if (nextListDs.getDatasets() != null)
		{
			m_datasets.addAll(nextListDs.getDatasets());
		}
		
		// Keep the highest return code.
		if (nextListDs.getReturnCode() > m_rc)
		{
			m_rc = nextListDs.getReturnCode();
			m_reason = nextListDs.getReasonCode();
		}
		
		m_isLastResponse = nextListDs.isLastResponse();
	}
}
