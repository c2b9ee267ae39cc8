package com.elnetec.ecc.css.api.structures;

import com.elnetec.ecc.core.util.XMLParseBase;
import com.elnetec.java.utilities.IOUtilities;

/**
 * One result of an Endevor action (element endelement). Its line children are joined with line
 * delimiters into one buffer.
 */
public class EndElement implements XMLParseBase
{
	private StringBuffer m_dataInput = new StringBuffer();
	private boolean m_hasLines;

	/**
	 * @return the live buffer of the received lines
	 */
	public StringBuffer getDataInput()
	{
		return m_dataInput;
	}

	@Override
	public void accept(String name, Object value)
	{
		if (name.equals("line"))
		{
			if (m_hasLines)
			{
				m_dataInput.append(IOUtilities.LINE_DELIMITER);
			}
			m_dataInput.append(value.toString());
			m_hasLines = true;
		}
	}
}
