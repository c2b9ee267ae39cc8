package com.elnetec.ecc.css.api.structures;

import com.elnetec.ecc.core.util.XMLParseBase;

import java.util.ArrayList;
import java.util.List;

/**
 * The generations of a GDG (element genlist): one name child per generation data set, in arrival
 * order.
 */
public class GenList implements XMLParseBase
{
	private List<String> m_generations = new ArrayList<String>();

	/**
	 * @return the live list of generation names, empty when none arrived
	 */
	public List<String> getGenerations()
	{
		return m_generations;
	}

	@Override
	public void accept(String name, Object value)
	{
		if (name.equals("name"))
		{
			m_generations.add(value.toString());
		}
	}
}
