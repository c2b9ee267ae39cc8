/*
 * Builds a ddiolist request naming one dataset and collects the DDIOMem entries returned. When the
 * reply comes in several responses, append merges each later one into the first.
 */
package com.elnetec.ecc.css.api.services;

import com.elnetec.ecc.core.util.MissingRequiredData;
import com.elnetec.ecc.core.util.XMLGenBase;
import com.elnetec.ecc.core.util.XMLMultiRespService;
import com.elnetec.ecc.css.api.structures.DDIOMem;

import java.util.ArrayList;

public class DDIOList extends XMLMultiRespService implements XMLGenBase
{

	private String m_dsn;

	private ArrayList<DDIOMem> m_members;

	public void setDSN(String dsn)
	{
		this.m_dsn = dsn;
	}

	public void genXML(StringBuffer bfr) throws MissingRequiredData
	{
		if (this.m_dsn == null || this.m_dsn.length() == 0)
		{
			throw new MissingRequiredData("m_dsn", "DDIOList");
		}

		bfr.append("<ddiolist>");
		bfr.append("<dsn>" + this.m_dsn + "</dsn>");
		bfr.append("</ddiolist>");
	}

	public ArrayList<DDIOMem> getMembers()
	{
		return this.m_members;
	}

	/**
	 * Each ddiomem is added to m_members, which is created on first use, so getMembers returns
	 * null if none arrived. Other names go to XMLMultiRespService.accept.
	 */
	public void accept(java.lang.String name, java.lang.Object obj)
	{
		if (name.equals("ddiomem"))
		{
			if (this.m_members == null)
			{
				this.m_members = new ArrayList<DDIOMem>();
			}
			this.m_members.add((DDIOMem) obj);
		}
		else 
        {
            super.accept( name, obj );
        }
	}

    public void append(XMLMultiRespService nextResponse) throws ClassCastException
    {
        DDIOList nextDDIOList = (DDIOList) nextResponse;

        if (this.m_members == null)
        {
            this.m_members = new ArrayList<DDIOMem>();
        }
        if (nextDDIOList.getMembers() != null)
        {
            this.m_members.addAll( nextDDIOList.getMembers() );
        }

        // Keeps the highest return code with its reason, and takes the last-response flag from the
        // newest response.
        if ( nextDDIOList.getReturnCode() > this.m_rc )
        {
            this.m_rc = nextDDIOList.getReturnCode();
            this.m_reason = nextDDIOList.getReasonCode();
        }

        this.m_isLastResponse = nextDDIOList.isLastResponse();
    }

}
