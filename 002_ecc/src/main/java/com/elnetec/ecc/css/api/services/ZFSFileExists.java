/*
 * Builds an exist request asking whether a path is present, and records the return code, reason
 * and extended reason of the answer. The caller sets the path, appends the request with genXML,
 * then reads the getters after accept has been fed the reply. No other result field exists, so the
 * outcome is carried only by these codes.
 */
package com.elnetec.ecc.css.api.services;

import com.elnetec.ecc.core.util.MissingRequiredData;
import com.elnetec.ecc.core.util.XMLGenBase;
import com.elnetec.ecc.core.util.XMLParseBase;
import com.elnetec.ecc.core.util.XMLUtilities;

import org.apache.commons.lang.StringUtils;

/**
 * Tests to see if the supplied path exists
 *
 */
public class ZFSFileExists implements XMLGenBase, XMLParseBase
{
	private String path;
	private int rc;
	private String reason;
	private String extendedReason;
	
	public ZFSFileExists()
	{
		
	}
	
	/**
	 * @param path The path to check
	 */
	public void setPath(String path)
	{
		this.path = StringUtils.trim(path);
	}

	@Override
	public void genXML(StringBuffer bfr) throws MissingRequiredData
	{
		// Make sure we have a path
		if (StringUtils.isEmpty(this.path))
			throw new MissingRequiredData("path", "ZFSFileExists");
		
		XMLUtilities.addBeginTag("exist", bfr);
		XMLUtilities.addTag("path", this.path, bfr);
		XMLUtilities.addEndTag("exist", bfr);
	}

	public void accept(String name, Object value)
	{
		// Fields not named in the reply keep their defaults: 0 for rc and null for the reason
		// strings.
		if (StringUtils.equals(name, "rc"))
			this.rc = Integer.parseInt(value.toString());
		else if (StringUtils.equals(name, "reason"))
			this.reason = value.toString();
		else if (StringUtils.equals(name, "extreason"))
			this.extendedReason = value.toString();
	}

	/**
	 * @return The RC received from the server
	 */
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
