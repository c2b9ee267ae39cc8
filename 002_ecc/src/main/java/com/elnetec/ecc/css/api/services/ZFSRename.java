/*
 * Builds a rename request that moves one path to a new path, and records the return code, reason
 * and extended reason from the reply. Both setters trim their input. genXML requires both values
 * and writes them in path, newpath order inside a rename element, and accept fills the result
 * fields read by the getters.
 */
package com.elnetec.ecc.css.api.services;

import com.elnetec.ecc.core.util.MissingRequiredData;
import com.elnetec.ecc.core.util.XMLGenBase;
import com.elnetec.ecc.core.util.XMLParseBase;
import com.elnetec.ecc.core.util.XMLUtilities;

import org.apache.commons.lang.StringUtils;

public class ZFSRename implements XMLGenBase, XMLParseBase
{
	private String path;
	private String newPath;
	private int rc;
	private String reason;
	private String extendedReason;
	
	public ZFSRename()
	{
		
	}

	public void setPath(String path)
	{
		this.path = StringUtils.trim(path);
	}
	
	public void setNewPath(String newPath)
	{
		this.newPath = StringUtils.trim(newPath);
	}

	@Override
	public void genXML(StringBuffer bfr) throws MissingRequiredData
	{
		// Make sure we have a path and new path
		if (StringUtils.isEmpty(this.path))
			throw new MissingRequiredData("path", "ZFSRename");
		if (StringUtils.isEmpty(this.newPath))
			throw new MissingRequiredData("newPath", "ZFSRename");
		
		XMLUtilities.addBeginTag("rename", bfr);
		XMLUtilities.addTag("path", this.path, bfr);
		XMLUtilities.addTag("newpath", this.newPath, bfr);
		XMLUtilities.addEndTag("rename", bfr);
	}

	public void accept(String name, Object value)
	{
		// Unknown names are ignored, and an rc that is not numeric throws NumberFormatException.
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
