/*
 * Produces ddiounlock requests for the members of one dataset in size-limited pieces and folds the
 * responses into one result. Each genXML call writes the dataset name and member count only the
 * first time. It then adds as many members as keep the buffer under 29850 characters, and
 * isLastRequest tells the caller whether another call is needed. Responses arrive through accept,
 * and append merges each later one.
 */
package com.elnetec.ecc.css.api.services;

import com.elnetec.ecc.core.util.MissingRequiredData;
import com.elnetec.ecc.core.util.XMLGenBase;
import com.elnetec.ecc.core.util.XMLMultiRespService;
import com.elnetec.ecc.core.util.XMLUtilities;
import com.elnetec.ecc.css.api.structures.DDIOMem;
import com.elnetec.ecc.css.api.structures.Results;

import java.util.ArrayList;

public class DDIOUnlock extends XMLMultiRespService implements XMLGenBase
{

	private String m_dsn;

	private ArrayList<DDIOMem> m_memList;

	private ArrayList<Results> m_resultsList;

	private boolean m_isLastRequest = false;

	private int m_memIndex = 0;

	public void setDsn(String dsn)
	{
		this.m_dsn = dsn;
	}

	public void setMemList(ArrayList<DDIOMem> memList)
	{
		this.m_memList = memList;
	}

	public void genXML(StringBuffer bfr) throws MissingRequiredData
	{
		if (this.m_dsn == null || this.m_dsn.length() == 0)
		{
			throw new MissingRequiredData("m_dsn", "DDIOUnlock");
		}
		else if (this.m_memList == null || this.m_memList.isEmpty())
		{
			// A null or empty member list is rejected before anything is written to bfr.
			throw new MissingRequiredData("m_memList", "DDIOUnlock");
		}

		bfr.append("<ddiounlock>");

		if (this.m_memIndex == 0)
		{
			XMLUtilities.addTag("dsn", this.m_dsn, bfr);
			XMLUtilities.addTag("ddmemcount", String.valueOf(this.m_memList.size()), bfr);
		}

		// Members that would push the request to 29850 characters are left for the next request.
		this.m_isLastRequest = true;
		// The loop ends when the list is exhausted, leaving isLastRequest true. It also ends at
		// the first member that would reach the limit, which sets isLastRequest false and leaves
		// m_memIndex on that member.
		while (this.m_memIndex < this.m_memList.size() && this.m_isLastRequest)
		{
			DDIOMem mem = this.m_memList.get(this.m_memIndex);
			String memNum = String.valueOf(mem.getNumber());
			String dbdsn = XMLUtilities.safeXMLString(mem.getDBDSN());

			StringBuffer memBfr = new StringBuffer("<ddmemlist>");
			XMLUtilities.addTag("ddmemnum", memNum, memBfr);
			XMLUtilities.addTag("dbdsn", dbdsn, memBfr);
			memBfr.append("</ddmemlist>");

			if ((bfr.length() + memBfr.length()) < 29850)
			{
				bfr.append(memBfr);
				++this.m_memIndex;
			}
			else
			{
				this.m_isLastRequest = false;
			}
		}

		bfr.append("</ddiounlock>");
	}

	public boolean isLastRequest()
	{
		return this.m_isLastRequest;
	}

	public ArrayList<Results> getResults()
	{
		return this.m_resultsList;
	}

	/**
	 * results entries accumulate in arrival order; any other name is handled by
	 * XMLMultiRespService.accept.
	 */
	public void accept(java.lang.String name, java.lang.Object obj)
	{
		if (name.equals("results"))
		{
			if (this.m_resultsList == null)
			{
				this.m_resultsList = new ArrayList<Results>();
			}
			this.m_resultsList.add((Results) obj);
		}
		else
		{
			super.accept(name, obj);
		}
	}

	@Override
	public void append(XMLMultiRespService nextResponse) throws ClassCastException
	{
		DDIOUnlock nextDDIOUnlock = (DDIOUnlock) nextResponse;

		if (this.m_resultsList == null)
		{
			this.m_resultsList = new ArrayList<Results>();
		}
		if (nextDDIOUnlock.getResults() != null)
		{
			this.m_resultsList.addAll(nextDDIOUnlock.getResults());
		}

		// Example: responses with rc 4 then 8 end with rc 8 and the second reason, while 8 then 4
		// stays at 8 with the first reason.
		if (nextDDIOUnlock.getReturnCode() > this.m_rc)
		{
			this.m_rc = nextDDIOUnlock.getReturnCode();
			this.m_reason = nextDDIOUnlock.getReasonCode();
		}

		this.m_isLastResponse = nextDDIOUnlock.isLastResponse();
	}
}
