/*
 * Builds a filecreate request with a path and an optional code page, and records the return code,
 * reason and extended reason from the reply. setPath and setCcsid normalise their input, genXML
 * writes the request into the caller's buffer, and accept fills the result fields that the getters
 * return.
 */
package com.elnetec.ecc.css.api.services;

import com.elnetec.ecc.core.util.MissingRequiredData;
import com.elnetec.ecc.core.util.XMLGenBase;
import com.elnetec.ecc.core.util.XMLParseBase;
import com.elnetec.ecc.core.util.XMLUtilities;

import org.apache.commons.lang.StringUtils;

public class ZFSCreateFile implements XMLGenBase, XMLParseBase
{
	private String path;
	private String ccsid;
	private int rc;
	private String reason;
	private String extendedReason;
	
	public ZFSCreateFile()
	{
		
	}
	
	public void setPath(String path)
	{
		// trimToNull turns a blank or whitespace-only path into null, which is the case genXML
		// rejects.
		this.path = StringUtils.trimToNull(path);
	}
	
	public void setCcsid(String ccsid)
	{
        // Blank input clears the value, so no ccsid tag is sent. Otherwise the trimmed text is
        // zero-padded on the left to five characters: "37" becomes "00037" and "1208" becomes
        // "01208". Longer input is kept as it is.
        if (ccsid == null || ccsid.trim().isEmpty())
        	this.ccsid = null;
        else
        	this.ccsid = StringUtils.leftPad(ccsid.trim(), 5, '0');
	}

	@Override
	public void genXML(StringBuffer bfr) throws MissingRequiredData
	{
		// Make sure we have a path
		if (this.path == null)
			throw new MissingRequiredData("path", "ZFSCreateFile");
		
		XMLUtilities.addBeginTag("filecreate", bfr);
		XMLUtilities.addTag("path", this.path, bfr);
        
        // The ccsid tag is written only when setCcsid received non-blank text.
        if (this.ccsid != null)
        {
        	 XMLUtilities.addTag("ccsid", this.ccsid, bfr);
        }
        
        XMLUtilities.addEndTag("filecreate", bfr);
	}

	public void accept(String name, Object value)
	{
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
