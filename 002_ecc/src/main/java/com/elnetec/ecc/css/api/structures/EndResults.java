package com.elnetec.ecc.css.api.structures;

import com.elnetec.ecc.core.util.XMLParseBase;

import java.util.ArrayList;

/**
 * The results of an Endevor action (element endresults): the Endevor return code, reason and
 * message, and one EndElement per endelement child, in arrival order.
 */
public class EndResults implements XMLParseBase
{
	private String m_endRC;
	private String m_endRSN;
	private String m_endMsg;
	private ArrayList<Object> m_objects = new ArrayList<Object>();

	/**
	 * @return the live list of results, empty when none arrived
	 */
	public ArrayList<Object> getObjects()
	{
		return m_objects;
	}

	public String getEndRC()
	{
		return m_endRC;
	}

	public String getEndRSN()
	{
		return m_endRSN;
	}

	public String getEndMsg()
	{
		return m_endMsg;
	}

	@Override
	public void accept(String name, Object value)
	{
		if (name.equals("endrc"))
		{
			m_endRC = value.toString();
		}
		else if (name.equals("endrsn"))
		{
			m_endRSN = value.toString();
		}
		else if (name.equals("endmsg"))
		{
			m_endMsg = value.toString();
		}
		else if (name.equals("endelement"))
		{
			m_objects.add(value);
		}
	}
}
