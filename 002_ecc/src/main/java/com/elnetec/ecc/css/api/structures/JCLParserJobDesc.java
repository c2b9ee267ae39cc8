package com.elnetec.ecc.css.api.structures;

import com.elnetec.ecc.core.util.IJCLParserStep;
import com.elnetec.ecc.core.util.XMLParseBase;

import java.util.ArrayList;
import java.util.List;

/**
 * The parsed job (element jobdesc): its job name and its steps, in arrival order.
 */
public class JCLParserJobDesc implements XMLParseBase
{
	private String m_jobName;
	private List<IJCLParserStep> m_steps = new ArrayList<IJCLParserStep>();

	public String getJobName()
	{
		return m_jobName;
	}

	/**
	 * @return the live list of steps, empty when none arrived
	 */
	public List<IJCLParserStep> getSteps()
	{
		return m_steps;
	}

	@Override
	public void accept(String name, Object value)
	{
		if (name.equals("jobname"))
		{
			m_jobName = value.toString();
		}
		else if (name.equals("step"))
		{
			m_steps.add((JCLParserStep)value);
		}
	}
}
