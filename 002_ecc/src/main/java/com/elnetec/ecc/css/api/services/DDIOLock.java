/*
 * Builds ddiolock requests for the members of one dataset and merges the responses. The members
 * are spread over successive genXML calls so that each request stays under 29850 characters. The
 * caller calls genXML again while isLastRequest is false, and m_memIndex remembers where the
 * previous request stopped. accept collects results, and append adds a later response's results
 * and codes into this object.
 */
package com.elnetec.ecc.css.api.services;

import com.elnetec.ecc.core.util.MissingRequiredData;
import com.elnetec.ecc.core.util.XMLGenBase;
import com.elnetec.ecc.core.util.XMLMultiRespService;
import com.elnetec.ecc.core.util.XMLUtilities;
import com.elnetec.ecc.css.api.structures.DDIOMem;
import com.elnetec.ecc.css.api.structures.Results;

import java.util.ArrayList;

public class DDIOLock extends XMLMultiRespService implements XMLGenBase
{
	private String m_dsn;

	private ArrayList<DDIOMem> m_memList;

	private ArrayList<Results> m_resultsList;

	private boolean m_isLastRequest = false;

	/**
	 * Advanced only when a member is actually appended, so a member that does not fit is the first
	 * one tried in the next request.
	 */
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
			throw new MissingRequiredData("m_dsn", "DDIOLock");
		}
		else if (this.m_memList == null || this.m_memList.size() == 0)
		{
			throw new MissingRequiredData("m_memList", "DDIOLock");
		}

		bfr.append("<ddiolock>");

		// dsn and ddmemcount appear only in the first request, and ddmemcount is the full list
		// size, not the number sent in this request. Example: with 500 members spread over three
		// requests, only the first carries ddmemcount 500.
		if (this.m_memIndex == 0)
		{
			XMLUtilities.addTag("dsn", this.m_dsn, bfr);
			XMLUtilities.addTag("ddmemcount", String.valueOf(this.m_memList.size()), bfr);
		}

		// Members that would push the request to 29850 characters are left for the next request.
		this.m_isLastRequest = true;
		while (m_memIndex < m_memList.size() && this.m_isLastRequest)
		{
			DDIOMem mem = m_memList.get(m_memIndex);
			String memNum = String.valueOf(mem.getNumber());
			String dbdsn = XMLUtilities.safeXMLString(mem.getDBDSN());

			StringBuffer memBfr = new StringBuffer("<ddmemlist>");
			XMLUtilities.addTag("ddmemnum", memNum, memBfr);
			XMLUtilities.addTag("dbdsn", dbdsn, memBfr);
			memBfr.append("</ddmemlist>");

			if ((bfr.length() + memBfr.length()) < 29850)
			{
				bfr.append(memBfr);
				++m_memIndex;
			}
			else
			{
				this.m_isLastRequest = false;
			}
		}

		bfr.append("</ddiolock>");
	}

	public boolean isLastRequest()
	{
		return this.m_isLastRequest;
	}

	public ArrayList<Results> getResults()
	{
		return this.m_resultsList;
	}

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
		DDIOLock nextDDIOLock = (DDIOLock) nextResponse;

		if (this.m_resultsList == null)
		{
			this.m_resultsList = new ArrayList<Results>();
		}
		// Results from the next response go after the ones already held, keeping response order.
		if (nextDDIOLock.getResults() != null)
		{
			this.m_resultsList.addAll(nextDDIOLock.getResults());
		}

		// The comparison is strictly greater, so a tie keeps the existing reason.
		if (nextDDIOLock.getReturnCode() > this.m_rc)
		{
			this.m_rc = nextDDIOLock.getReturnCode();
			this.m_reason = nextDDIOLock.getReasonCode();
		}

		this.m_isLastResponse = nextDDIOLock.isLastResponse();
	}
}
