/*
 * Builds a listpath request for a directory and gathers the directory entries returned, which may
 * span several reply messages. Each reply is parsed into its own instance through accept, and
 * append merges a later instance into this one. The merge joins the entry lists, keeps the highest
 * return code with its reasons, and copies the last-response flag. The return code, reason and
 * last-response fields are inherited from XMLMultiRespService.
 */
package com.elnetec.ecc.css.api.services;

import com.elnetec.ecc.core.util.MissingRequiredData;
import com.elnetec.ecc.core.util.XMLGenBase;
import com.elnetec.ecc.core.util.XMLMultiRespService;
import com.elnetec.ecc.core.util.XMLUtilities;
import com.elnetec.ecc.css.api.structures.ZFSDirEntry;

import java.util.ArrayList;

public class ZFSListPath extends XMLMultiRespService implements XMLGenBase
{
	private String m_path;
	private ArrayList<ZFSDirEntry> m_dirEntries;
	
	public ZFSListPath()
	{
		super();
	}
	
	@Override
	public void genXML(StringBuffer bfr) throws MissingRequiredData
	{
		// The path is not trimmed on set, so a whitespace-only path is caught here. The error
		// names the field m_path.
		if (this.m_path == null || this.m_path.trim().length() == 0)
			throw new MissingRequiredData("m_path", "listpath");
		
		bfr.append("<listpath>");
		XMLUtilities.addTag("path", this.m_path, bfr);
		bfr.append("</listpath>");
	}
	
	@Override
	public void append(XMLMultiRespService nextResponse) throws ClassCastException
	{
		// A response of any other type fails this cast with ClassCastException.
		ZFSListPath nextListPath = (ZFSListPath)nextResponse;
		
		// With no entries yet, this instance takes the other response's list object itself, so
		// later addAll calls grow that shared list.
		if (this.m_dirEntries == null)
			this.m_dirEntries = nextListPath.getDirEntries();
		else if (nextListPath.getDirEntries() != null)
			this.m_dirEntries.addAll(nextListPath.getDirEntries());
		
		// Set the return reason information. IF the nextResponse RC
		// is greater than the current one, then set the reason and
		// extreason to that from the next listPath
		if (nextListPath.getReturnCode() > this.m_rc)
		{
			this.m_rc = nextListPath.getReturnCode();
			this.m_reason = nextListPath.getReasonCode();
			this.m_extreason = nextListPath.getExtReasonCode();
		}
		
		// Now set the last response flag
		this.m_isLastResponse = nextListPath.isLastResponse();
	}
	
	@Override
	public void accept(String name, Object value)
	{
		if (name.equals("direntry"))
		{
			// The list is created on the first entry, so getDirEntries returns null when no entry
			// arrived.
			if (this.m_dirEntries == null)
				this.m_dirEntries = new ArrayList<ZFSDirEntry>();
			
			this.m_dirEntries.add((ZFSDirEntry)value);
		}
		else
		{
			// All other names go to the superclass's accept.
			super.accept(name, value);
		}
	}
	
	public String getPath()
	{
		return this.m_path;
	}
	
	public void setPath(String path)
	{
		this.m_path = path;
	}
	
	public ArrayList<ZFSDirEntry> getDirEntries()
	{
		return this.m_dirEntries;
	}
}
