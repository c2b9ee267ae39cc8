package com.elnetec.ecc.css.api.structures;

import com.elnetec.ecc.core.util.XMLParseBase;

/**
 * One ISPF variable of an imported table (element ispfvar): its name and value.
 */
public class ISPFvar implements XMLParseBase
{
	private String m_name;
	private String m_value;

	public String getName()
	{
		return m_name;
	}

	public String getValue()
	{
		return m_value;
	}

	@Override
	public void accept(String name, Object value)
	{
		if (name.equals("name"))
		{
			m_name = value.toString();
		}
		else if (name.equals("value"))
		{
			m_value = value.toString();
		}
	}
}
