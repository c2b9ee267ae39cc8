package com.elnetec.ecc.css.api.structures;

import com.elnetec.ecc.core.util.XMLParseBase;

/**
 * An error of the JCL parser (element parsererror): its return code and message. The rc must be
 * a plain decimal integer.
 */
public class JCLParserError implements XMLParseBase
{
	private int m_parserReturnCode;
	private String m_parserMessage;

	public int getParserReturnCode()
	{
		return m_parserReturnCode;
	}

	public String getParserMessage()
	{
		return m_parserMessage;
	}

	@Override
	public void accept(String name, Object value)
	{
		if (name.equals("rc"))
		{
			m_parserReturnCode = Integer.parseInt(value.toString());
		}
		else if (name.equals("message"))
		{
			m_parserMessage = value.toString();
		}
	}
}
