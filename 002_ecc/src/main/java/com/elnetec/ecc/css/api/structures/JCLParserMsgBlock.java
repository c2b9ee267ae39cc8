package com.elnetec.ecc.css.api.structures;

import com.elnetec.ecc.core.util.XMLParseBase;

/**
 * The messages of the JCL parser (element parsermsgblock): the parser error, if one arrived.
 */
public class JCLParserMsgBlock implements XMLParseBase
{
	private JCLParserError m_parserError;

	/**
	 * @return the parser error, or null when none arrived
	 */
	public JCLParserError getParserError()
	{
		return m_parserError;
	}

	@Override
	public void accept(String name, Object value)
	{
		if (name.equals("parsererror"))
		{
			m_parserError = (JCLParserError)value;
		}
	}
}
