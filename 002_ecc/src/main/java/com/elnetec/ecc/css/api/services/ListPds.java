/*
 * Builds a listPDS request for a dataset, optionally narrowed to one member name, and gathers the
 * members and the invalid-member count from its responses. genXML requires only the dataset name.
 * accept stores parsed member elements and the invmems count and hands other tags to the base
 * class. append merges a later response into this one.
 */
package com.elnetec.ecc.css.api.services;

import com.elnetec.ecc.core.util.MissingRequiredData;
import com.elnetec.ecc.core.util.XMLGenBase;
import com.elnetec.ecc.core.util.XMLMultiRespService;
import com.elnetec.ecc.css.api.structures.Member;

import java.util.ArrayList;

public class ListPds extends XMLMultiRespService implements XMLGenBase
{
	private String m_dsn;
	private String m_memberName;
	private ArrayList<Member> m_members;
	private int m_invalidMemCount = 0;

	public void setDSN(String dsn) 
	{
		m_dsn = dsn;
	}

	/**
	 * Set the member name to determine if it is present in a PDS dataset
	 * @param memberName
	 */
	public void setMemberName(String memberName) 
	{
		m_memberName = memberName;
	}

	@Override
	public void genXML(StringBuffer bfr) throws MissingRequiredData 
	{
		if (m_dsn == null || m_dsn.length() == 0)
		{
			throw new MissingRequiredData("m_dsn", "ListPds");
		}
		
		bfr.append("<listPDS>");
		bfr.append("<dsn>" + m_dsn + "</dsn>");

		// Only null omits the tag; an empty member name still writes an empty member element.
		if (m_memberName != null)
		{
			bfr.append("<member>" + m_memberName + "</member>");
		}

		bfr.append("</listPDS>");
	}

	public ArrayList<Member> getMembers() 
	{
		return m_members;
	}

	public int getInvalidMemCount() 
	{
		return m_invalidMemCount;
	}

	public void accept(String name, Object obj)
	{
		if (name.equals("member"))
		{
			if (m_members == null)
			{
				m_members = new ArrayList<Member>();
			}
			m_members.add((Member)obj);
		}
		else if (name.equals("invmems"))
		{
			// Each invmems value replaces the count for this response. A value that is not an
			// integer makes parseInt throw NumberFormatException.
			m_invalidMemCount = Integer.parseInt(obj.toString());
		}
		else
		{
			super.accept(name, obj);
		}
	}

	@Override
	public void append(XMLMultiRespService nextResponse) throws ClassCastException 
	{
		ListPds nextListPds = (ListPds)nextResponse;
		
		if (m_members == null)
		{
			m_members = new ArrayList<Member>();
		}
		
		if (nextListPds.getMembers() != null)
		{
			m_members.addAll(nextListPds.getMembers());
		}
		// Counts add across responses, unlike the return code, which keeps the maximum. For
		// example, 2 invalid members in the first response and 3 in the next give 5.
		m_invalidMemCount += nextListPds.getInvalidMemCount();
		
		// Keep the highest return code.
		if (nextListPds.getReturnCode() > m_rc)
		{
			m_rc = nextListPds.getReturnCode();
			m_reason = nextListPds.getReasonCode();
		}
		
		m_isLastResponse = nextListPds.isLastResponse();
	}
}
