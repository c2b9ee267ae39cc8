/*
 * Each of the 21 fields has one getter that returns it as stored and one setter that replaces it,
 * with no validation, trimming or copying. Null and the empty string therefore stay distinct, and
 * a second set overwrites the first. The setters touch only their own field, so they can be called
 * in any order and any subset left unset.
 */
package com.elnetec.ecc.css.api.structures;

/**
 * The fields of one Endevor action, set by the caller and read by the End* services when they
 * build the request. Every field is null until set.
 */
public class EndRequest
{
	/**
	 * The fields are in alphabetical order of their suffix, and the getter and setter pairs below
	 * follow the same order.
	 */
	private String m_endCCid;
	private String m_endComment;
	private String m_endDelete;
	private String m_endEnv;
	private String m_endGenerate;
	private String m_endLL;
	private String m_endMember;
	private String m_endOutdsn;
	private String m_endOverride;
	private String m_endProcessor;
	private String m_endReplace;
	private String m_endSignout;
	private String m_endStage;
	private String m_endSubsys;
	private String m_endSystem;
	private String m_endTomember;
	private String m_endTouserid;
	private String m_endType;
	private String m_endUpdtif;
	private String m_endUserid;
	private String m_endVV;

	/**
	 * Returns null when setEndCCid was never called, so a reader has to treat null as "not set"
	 * rather than as a value.
	 */
	public String getEndCCid()
	{
		return m_endCCid;
	}

	/**
	 * Keeps the reference as given. Passing null clears a value set earlier.
	 */
	public void setEndCCid(String endCCid)
	{
		m_endCCid = endCCid;
	}

	public String getEndComment()
	{
		return m_endComment;
	}

	public void setEndComment(String endComment)
	{
		m_endComment = endComment;
	}

	public String getEndDelete()
	{
		return m_endDelete;
	}

	public void setEndDelete(String endDelete)
	{
		m_endDelete = endDelete;
	}

	public String getEndEnv()
	{
		return m_endEnv;
	}

	public void setEndEnv(String endEnv)
	{
		m_endEnv = endEnv;
	}

	public String getEndGenerate()
	{
		return m_endGenerate;
	}

	public void setEndGenerate(String endGenerate)
	{
		m_endGenerate = endGenerate;
	}

	/**
	 * Like the other getters, this returns the field unchanged, so any format rules are left to
	 * the code that builds the request.
	 */
	public String getEndLL()
	{
		return m_endLL;
	}

	public void setEndLL(String endLL)
	{
		m_endLL = endLL;
	}

	public String getEndMember()
	{
		return m_endMember;
	}

	public void setEndMember(String endMember)
	{
		m_endMember = endMember;
	}

	public String getEndOutdsn()
	{
		return m_endOutdsn;
	}

	public void setEndOutdsn(String endOutdsn)
	{
		m_endOutdsn = endOutdsn;
	}

	public String getEndOverride()
	{
		return m_endOverride;
	}

	public void setEndOverride(String endOverride)
	{
		m_endOverride = endOverride;
	}

	public String getEndProcessor()
	{
		return m_endProcessor;
	}

	public void setEndProcessor(String endProcessor)
	{
		m_endProcessor = endProcessor;
	}

	public String getEndReplace()
	{
		return m_endReplace;
	}

	public void setEndReplace(String endReplace)
	{
		m_endReplace = endReplace;
	}

	public String getEndSignout()
	{
		return m_endSignout;
	}

	public void setEndSignout(String endSignout)
	{
		m_endSignout = endSignout;
	}

	public String getEndStage()
	{
		return m_endStage;
	}

	public void setEndStage(String endStage)
	{
		m_endStage = endStage;
	}

	public String getEndSubsys()
	{
		return m_endSubsys;
	}

	public void setEndSubsys(String endSubsys)
	{
		m_endSubsys = endSubsys;
	}

	public String getEndSystem()
	{
		return m_endSystem;
	}

	public void setEndSystem(String endSystem)
	{
		m_endSystem = endSystem;
	}

	public String getEndTomember()
	{
		return m_endTomember;
	}

	public void setEndTomember(String endTomember)
	{
		m_endTomember = endTomember;
	}

	public String getEndTouserid()
	{
		return m_endTouserid;
	}

	public void setEndTouserid(String endTouserid)
	{
		m_endTouserid = endTouserid;
	}

	public String getEndType()
	{
		return m_endType;
	}

	public void setEndType(String endType)
	{
		m_endType = endType;
	}

	public String getEndUpdtif()
	{
		return m_endUpdtif;
	}

	public void setEndUpdtif(String endUpdtif)
	{
		m_endUpdtif = endUpdtif;
	}

	public String getEndUserid()
	{
		return m_endUserid;
	}

	public void setEndUserid(String endUserid)
	{
		m_endUserid = endUserid;
	}

	public String getEndVV()
	{
		return m_endVV;
	}

	/**
	 * A setter for the last field, with the same behaviour as every other setter here: no check,
	 * no conversion and no effect on other fields.
	 */
	public void setEndVV(String endVV)
	{
		m_endVV = endVV;
	}
}
