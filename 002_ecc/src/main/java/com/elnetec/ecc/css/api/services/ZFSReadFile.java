/*
 * Builds a readfile request for a path with an edit flag and an optional code page, and collects
 * what the reply returns. The reply can hold the contents as a multiblock, a lock key, a directory
 * entry, an enqueue-owner list, and the return code, reason and extended reason. Callers set the
 * path, edit flag and ccsid, call genXML, then read the getters after accept has been fed the
 * reply. A reply direntry also overwrites the ccsid field, so reusing the object sends the code
 * page taken from that entry.
 */
package com.elnetec.ecc.css.api.services;

import com.elnetec.ecc.core.util.MissingRequiredData;
import com.elnetec.ecc.core.util.XMLGenBase;
import com.elnetec.ecc.core.util.XMLParseBase;
import com.elnetec.ecc.core.util.XMLUtilities;
import com.elnetec.ecc.css.api.structures.EnqOwners;
import com.elnetec.ecc.css.api.structures.ZFSDirEntry;
import com.elnetec.ecc.css.api.structures.ZFSMultiBlock;

import org.apache.commons.lang.StringUtils;

public class ZFSReadFile implements XMLGenBase, XMLParseBase
{
	/**
	 * setLockKey ignores this value and keeps the key it already holds.
	 */
	public static final String LOCKKEY_NONE = "00000000";
	
	/**
	 * The flag sent by genXML; N is the default when setEditFlag is never called.
	 */
	public static final char EDIT_MODE_N = 'N';
	public static final char EDIT_MODE_Y = 'Y';
	public static final char EDIT_MODE_L = 'L';
	
	private String m_path;
	private char m_editChar = EDIT_MODE_N;
	private String ccsid;
	private int m_rc;
	private String m_reason;
	private String m_extreason;
	private ZFSMultiBlock m_multiBlock;
	private EnqOwners m_enqOwners;
	private String m_lockKey;
	private ZFSDirEntry m_dirEntry;
	
	public ZFSReadFile()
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
	
	/**
	 * Any char is accepted and sent as it is; nothing checks it against the three constants.
	 */
	public void setEditFlag(char editFlag)
	{
		this.m_editChar = editFlag;
	}
	
	public char getEditFlag()
	{
		return this.m_editChar;
	}
	
	public void setCcsid(String ccsid)
	{
        // Blank input clears the value; otherwise the trimmed text is left-padded with zeros to
        // five characters, so "37" becomes "00037".
        if (ccsid == null || ccsid.trim().isEmpty())
        	this.ccsid = null;
        else
        	this.ccsid = StringUtils.leftPad(ccsid.trim(), 5, '0');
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
		// Null and LOCKKEY_NONE leave the current key unchanged rather than clearing it.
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
	
	public ZFSDirEntry getDirEntry()
	{
		return this.m_dirEntry;
	}
	
	public ZFSMultiBlock getMultiBlock()
	{
		return this.m_multiBlock;
	}
	
	public EnqOwners getEnqOwners()
	{
		return this.m_enqOwners;
	}

	@Override
	public void genXML(StringBuffer bfr) throws MissingRequiredData
	{
		// Only the path is required. The edit tag is always written, and the ccsid tag only when a
		// ccsid is set.
		if (this.m_path == null || this.m_path.trim().length() == 0)
			throw new MissingRequiredData("m_path", "readfile");
			
		bfr.append("<readfile>");
		XMLUtilities.addTag("path", this.m_path, bfr);
		XMLUtilities.addTag("edit", String.valueOf(this.m_editChar), bfr);
		
		if (this.ccsid != null)
			XMLUtilities.addTag("ccsid", this.ccsid, bfr);
		
		bfr.append("</readfile>");
	}
	
	public void accept(String name, Object value)
	{
		// The lockkey branch stores the reply value as received, without the LOCKKEY_NONE filter
		// that setLockKey applies. The casts throw ClassCastException if the parser supplies
		// another type.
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
		{
			this.m_dirEntry = (ZFSDirEntry)value;
			// The ccsid is taken from the entry through String.valueOf, without the five-character
			// padding that setCcsid applies.
			this.ccsid = String.valueOf(this.m_dirEntry.getCcsid());
		}
		else if (name.equals("enqownerlist"))
			this.m_enqOwners = (EnqOwners)value;
	}
}
