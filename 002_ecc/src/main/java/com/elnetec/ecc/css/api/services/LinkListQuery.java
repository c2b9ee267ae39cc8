/*
 * Builds a link list query for one program module and collects the host's reply. genXML needs a
 * non-empty module name and nests it in a pgm tag inside lnklstqry. accept then stores rc, reason,
 * the link list dataset and slcxload as each tag arrives, and the getters read those fields
 * afterwards.
 */
package com.elnetec.ecc.css.api.services;

import com.elnetec.ecc.core.util.MissingRequiredData;
import com.elnetec.ecc.core.util.XMLGenBase;
import com.elnetec.ecc.core.util.XMLParseBase;
import com.elnetec.ecc.core.util.XMLUtilities;

import org.apache.commons.lang.StringUtils;

public class LinkListQuery implements XMLGenBase, XMLParseBase
{
	private static final String LL_TAG_QUERY = "lnklstqry";
	private static final String LL_TAG_MODULE = "pgm";
	
	public static final String LL_TAG_LINKLIST_DSN = "lnklstdsn";
	public static final String LL_TAG_SLCXLOAD = "slcxload";
	
	private String requestModule;
	private int rc = 0;
	private String reason = "";
	
	private String linklistDsn;
	private String slcxLoad;

	/**
	 * Strings start empty and rc starts at 0, so getters return "" rather than null when the reply
	 * lacks a tag.
	 */
	public LinkListQuery()
	{
		requestModule = "";
		linklistDsn = "";
		slcxLoad = "";
	}
	
	/**
	 * @return the requestModule
	 */
	public String getRequestModule()
	{
		return requestModule;
	}

	public void setRequestModule(String requestModule)
	{
		this.requestModule = requestModule;
	}

	/**
	 * @return the rc
	 */
	public int getRc()
	{
		return rc;
	}

	/**
	 * @return the reason
	 */
	public String getReason()
	{
		return reason;
	}

	/**
	 * @return the linklistDsn
	 */
	public String getLinkListDsn()
	{
		return linklistDsn;
	}

	/**
	 * @return the slcxLoad
	 */
	public String getSlcxLoad()
	{
		return slcxLoad;
	}
	
	
	@Override
	public void accept(String tag, Object data)
	{
		// StringUtils.equals is null-safe, so a null tag matches no branch and is ignored.
		if (StringUtils.equals("rc", tag))
		{
			// A non-numeric rc value makes parseInt throw NumberFormatException.
			rc = Integer.parseInt(data.toString());
		}
		else if (StringUtils.equals("reason", tag))
		{
			reason = data.toString();
		}
		else if (StringUtils.equals(LinkListQuery.LL_TAG_LINKLIST_DSN, tag))
		{
			linklistDsn = data.toString();
		}
		else if (StringUtils.equals(LinkListQuery.LL_TAG_SLCXLOAD, tag))
		{
			slcxLoad = data.toString();
		}
	}

	@Override
	public void genXML(StringBuffer bfr) throws MissingRequiredData
	{
		// isEmpty is true for both null and "", so setRequestModule(null) also fails here.
		if (StringUtils.isEmpty(requestModule))
		{
			throw new MissingRequiredData(LL_TAG_MODULE, this.getClass().getName());
		}
		
		XMLUtilities.addBeginTag(LinkListQuery.LL_TAG_QUERY, bfr);
		
		XMLUtilities.addTag(LinkListQuery.LL_TAG_MODULE, requestModule, bfr);
		
		XMLUtilities.addEndTag(LinkListQuery.LL_TAG_QUERY, bfr);
	}

	

}
