package com.elnetec.ecc.css.api.structures;

import com.elnetec.ecc.core.util.MissingRequiredData;
import com.elnetec.ecc.core.util.XMLGenBase;
import com.elnetec.ecc.core.util.XMLUtilities;

/**
 * One usage event of a product for the writeroi request. The product fields of the first event
 * of a request name the product; each event writes <event><name>...</name></event>.
 */
public class Event implements XMLGenBase
{
	private String m_productName;
	private String m_productCode;
	private String m_productRelease;
	private String m_name;

	public Event(String productName, String productCode, String productRelease, String name)
	{
		m_productName = productName;
		m_productCode = productCode;
		m_productRelease = productRelease;
		m_name = name;
	}

	public String getProductName()
	{
		return m_productName;
	}

	public String getProductCode()
	{
		return m_productCode;
	}

	public String getProductRelease()
	{
		return m_productRelease;
	}

	public String getName()
	{
		return m_name;
	}

	@Override
	public void genXML(StringBuffer bfr) throws MissingRequiredData
	{
		if (m_name == null || m_name.length() == 0)
		{
			throw new MissingRequiredData("name", "Event");
		}
		XMLUtilities.addBeginTag("event", bfr);
		XMLUtilities.addTag("name", m_name, bfr);
		XMLUtilities.addEndTag("event", bfr);
	}
}
