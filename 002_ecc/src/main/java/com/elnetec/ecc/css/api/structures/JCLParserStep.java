package com.elnetec.ecc.css.api.structures;

import com.elnetec.ecc.core.util.IJCLParserStep;
import com.elnetec.ecc.core.util.XMLParseBase;

/**
 * One step of a parsed job (element step): step name, program name, and the Y/N flags db2 and ims
 * that tell whether the step runs under DB2 or IMS.
 */
public class JCLParserStep implements XMLParseBase, IJCLParserStep
{
	private String m_stepName;
	private String m_programName;
	private boolean m_db2;
	private boolean m_ims;

	@Override
	public String getStepName()
	{
		return m_stepName;
	}

	@Override
	public String getProgramName()
	{
		return m_programName;
	}

	@Override
	public boolean isDB2()
	{
		return m_db2;
	}

	@Override
	public boolean isIMS()
	{
		return m_ims;
	}

	@Override
	public void accept(String name, Object value)
	{
		if (name.equals("stepname"))
		{
			m_stepName = value.toString();
		}
		else if (name.equals("pgm"))
		{
			m_programName = value.toString();
		}
		else if (name.equals("db2"))
		{
			m_db2 = "Y".equalsIgnoreCase(value.toString());
		}
		else if (name.equals("ims"))
		{
			m_ims = "Y".equalsIgnoreCase(value.toString());
		}
	}
}
