/*
 * Builds a filedelete request for one path and holds the return code, reason and extended reason
 * from the reply. genXML appends the begin tag, path tag and end tag to the caller's buffer, and
 * accept stores reply values by name for the getters.
 */
package com.elnetec.ecc.css.api.services;

import com.elnetec.ecc.core.util.MissingRequiredData;
import com.elnetec.ecc.core.util.XMLGenBase;
import com.elnetec.ecc.core.util.XMLParseBase;
import com.elnetec.ecc.core.util.XMLUtilities;

import org.apache.commons.lang.StringUtils;

public class ZFSDeleteFile implements XMLGenBase, XMLParseBase
{
	private String path;
	private int rc;
	private String reason;
	private String extendedReason;
	
	public ZFSDeleteFile()
	{
		
	}
	
	public void setPath(String path)
	{
		// The path is sent without surrounding spaces; null stays null.
		this.path = StringUtils.trim(path);
	}

	@Override
	public void genXML(StringBuffer bfr) throws MissingRequiredData
	{
		// Make sure we have a path
		if (StringUtils.isEmpty(this.path))
			throw new MissingRequiredData("path", "ZFSDeleteFile");
		
		XMLUtilities.addBeginTag("filedelete", bfr);
		XMLUtilities.addTag("path", this.path, bfr);
		XMLUtilities.addEndTag("filedelete", bfr);
	}

	public void accept(String name, Object value)
	{
		// StringUtils.equals tolerates a null name, which simply matches nothing.
		if (StringUtils.equals(name, "rc"))
			this.rc = Integer.parseInt(value.toString());
		else if (StringUtils.equals(name, "reason"))
			this.reason = value.toString();
		else if (StringUtils.equals(name, "extreason"))
			this.extendedReason = value.toString();
	}

	public int getReturnCode()
	{
		return this.rc;
	}
	
	public String getReasonCode()
	{
		return this.reason;
	}
	
	public String getExtendedReasonCode()
	{
		return this.extendedReason;
	}
}
