/*
 * Builds a writefile request carrying a path, an optional lock key, the contents as a multiblock
 * and an optional code page. It collects the reply's return code, reasons, lock key, multiblock
 * and directory entry. Callers set the path and contents, optionally set the lock key and ccsid,
 * call genXML, then read the getters after accept. The same m_multiBlock field holds the outgoing
 * contents and any multiblock returned, so a reply multiblock replaces what was sent.
 */
package com.elnetec.ecc.css.api.services;

import com.elnetec.ecc.core.util.MissingRequiredData;
import com.elnetec.ecc.core.util.XMLGenBase;
import com.elnetec.ecc.core.util.XMLParseBase;
import com.elnetec.ecc.core.util.XMLUtilities;
import com.elnetec.ecc.css.api.structures.ZFSDirEntry;
import com.elnetec.ecc.css.api.structures.ZFSMultiBlock;

import org.apache.commons.lang.StringUtils;

public class ZFSWriteFile implements XMLGenBase, XMLParseBase
{
	public static final String LOCKKEY_NONE = "00000000";
	
	private String m_path;
	private String m_lockKey;
	private ZFSMultiBlock m_multiBlock;
	private String ccsid;
	
	private int m_rc;
	private String m_reason;
	private String m_extreason;
	private ZFSDirEntry m_dirEntry;
	
	public ZFSWriteFile()
	{
		
	}
	
	public String getPath()
	{
		return this.m_path;
	}
	
	public void setPath(String file)
	{
		this.m_path = file;
	}
	
	public int getReturnCode()
	{
		return this.m_rc;
	}
	
	public String getReasonCode()
	{
		return this.m_reason;
	}
	
	public String getExtReasonCode()
	{
		return this.m_extreason;
	}
	
	public void setLockKey(String lockKey)
	{
		// Null and LOCKKEY_NONE are ignored and the earlier key is kept; genXML leaves out a key
		// that is blank.
		if (lockKey != null &&
			!lockKey.equals(LOCKKEY_NONE))
		{
			this.m_lockKey = lockKey;
		}
	}
	
	public String getLockKey()
	{
		return this.m_lockKey;
	}
	
	public void setCcsid(String ccsid)
	{
        // Blank input clears the value; otherwise the trimmed text is left-padded with zeros to
        // five characters, so "500" becomes "00500".
        if (ccsid == null || ccsid.trim().isEmpty())
        	this.ccsid = null;
        else
        	this.ccsid = StringUtils.leftPad(ccsid.trim(), 5, '0');
	}
	
	public ZFSDirEntry getDirEntry()
	{
		return this.m_dirEntry;
	}
	
	public ZFSMultiBlock getMultiBlock()
	{
		return this.m_multiBlock;
	}
	
	public void setMultiBlock(ZFSMultiBlock multiBlock)
	{
		this.m_multiBlock = multiBlock;
	}

	@Override
	public void genXML(StringBuffer bfr) throws MissingRequiredData
	{
		if (this.m_path == null || this.m_path.trim().length() == 0)
			throw new MissingRequiredData("m_path", "writefile");
			
		bfr.append("<writefile>");
		XMLUtilities.addTag("path", this.m_path, bfr);
		
		// A blank key is left out rather than rejected, because the lock key is optional.
		if (this.m_lockKey != null && this.m_lockKey.trim().length() != 0)
			XMLUtilities.addTag("lockkey", this.m_lockKey, bfr);
		
		// This check comes after the path and lockkey tags, so when it throws those tags are
		// already in the caller's buffer.
		if (this.m_multiBlock == null)
			throw new MissingRequiredData("m_multiBlock", "writefile");
		
		// The multiblock writes its own XML into the same buffer, between the lock key and ccsid
		// tags.
		this.m_multiBlock.genXML(bfr);
		
        if (this.ccsid != null)
        {
        	 XMLUtilities.addTag("ccsid", this.ccsid, bfr);
        }
		
		bfr.append("</writefile>");
	}
	
	public void accept(String name, Object value)
	{
		// The lockkey from the reply is stored as received, without the LOCKKEY_NONE filter that
		// setLockKey applies.
		if (name.equals("rc"))
			this.m_rc = Integer.parseInt(value.toString());
		else if (name.equals("reason"))
			this.m_reason = value.toString();
		else if (name.equals("extreason"))
			this.m_extreason = value.toString();
		else if (name.equals("multiblock"))
			this.m_multiBlock = (ZFSMultiBlock)value;
		else if (name.equals("lockkey"))
			this.m_lockKey = value.toString();
		else if (name.equals("direntry"))
			this.m_dirEntry = (ZFSDirEntry)value;
	}
}
