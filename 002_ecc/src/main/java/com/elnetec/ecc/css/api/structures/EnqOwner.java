package com.elnetec.ecc.css.api.structures;

import com.elnetec.ecc.core.util.XMLParseBase;

import java.io.Serializable;

/**
 * One holder of an enqueue (element enqowner). Each field stays null until its element arrives,
 * and text is kept as received.
 */
public class EnqOwner implements XMLParseBase, Serializable
{
	private static final long serialVersionUID = 1L;

	private String m_jobName;
	private String m_systemID;
	private String m_tcbAddress;
	private String m_userID;

	public String getJobName()
	{
		return m_jobName;
	}

	public String getSystemID()
	{
		return m_systemID;
	}

	public String getTcbAddress()
	{
		return m_tcbAddress;
	}

	/**
	 * @return true when a non-blank user id was received
	 */
	public boolean isUserIDAvailable()
	{
		return m_userID != null && m_userID.trim().length() > 0;
	}

	/**
	 * @return the user id when one was received, otherwise the job name
	 */
	public String getFallbackUserID()
	{
		return isUserIDAvailable() ? m_userID : m_jobName;
	}

	@Override
	public void accept(String name, Object value)
	{
		if (name.equals("jobname"))
		{
			m_jobName = value.toString();
		}
		else if (name.equals("sysid"))
		{
			m_systemID = value.toString();
		}
		else if (name.equals("tcbaddr"))
		{
			m_tcbAddress = value.toString();
		}
		else if (name.equals("userid"))
		{
			m_userID = value.toString();
		}
	}
}
