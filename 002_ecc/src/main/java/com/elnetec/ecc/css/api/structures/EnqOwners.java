package com.elnetec.ecc.css.api.structures;

import com.elnetec.ecc.core.util.XMLParseBase;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The holders of an enqueue that blocked a request (element enqownerlist), in arrival order.
 * Serializable because it is stored in the data of an EccException.
 */
public class EnqOwners implements XMLParseBase, Serializable
{
	private static final long serialVersionUID = 1L;

	private ArrayList<EnqOwner> m_enqOwners = new ArrayList<EnqOwner>();

	/**
	 * @return the live list of owners, empty when none arrived
	 */
	public ArrayList<EnqOwner> getEnqOwners()
	{
		return m_enqOwners;
	}

	/**
	 * @return the first owner, or null when none arrived
	 */
	public EnqOwner getFirst()
	{
		return m_enqOwners.isEmpty() ? null : m_enqOwners.get(0);
	}

	@Override
	public void accept(String name, Object value)
	{
		if (name.equals("enqowner"))
		{
			m_enqOwners.add((EnqOwner)value);
		}
	}
}
