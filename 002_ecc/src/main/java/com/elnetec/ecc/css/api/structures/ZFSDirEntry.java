/*
 * Fills a directory-entry record from name/value pairs handed to accept, and exposes the results
 * through getters. Unknown names are ignored, and a field that is never delivered keeps its
 * default of "" or 0. Permission text is split into owner, group and other parts, and the size and
 * CCSID are parsed as numbers.
 */
package com.elnetec.ecc.css.api.structures;

import com.elnetec.ecc.core.util.XMLParseBase;

import org.apache.commons.lang.StringUtils;

/**
 * Stores information about a ZFS Directory Entry.
 *
 */
public class ZFSDirEntry implements XMLParseBase
{
	private String m_fileName = "";
	private String m_fileType = "";
	private String ownerPermissions = "";
	private String groupPermissions = "";
	private String otherPermissions = "";
	private String m_fileOwner = "";
	private String m_group = "";
	private long m_fileSize = 0;
	private String m_dateCreated = "";
	private String m_dateAccessed = "";
	private String m_dateModified = "";
	private int m_ccsid = 0;
	private String m_purity = "";


	/*
	 * @see com.elnetec.ecc.core.util.XMLParseBase#accept(java.lang.String,
	 * java.lang.Object)
	 */
	@Override
	public void accept(String name, Object obj)
	{
		// Names are matched exactly and case-sensitively; a null obj for a known name throws
		// NullPointerException from toString.
		if(StringUtils.equals(name, "filename"))
		{
			m_fileName = obj.toString();
		}
		else if(StringUtils.equals(name, "filetype"))
		{
			m_fileType = obj.toString();
		}
		else if(StringUtils.equals(name, "permissions"))
		{
			String allPermissions = obj.toString();
			
			// Only a 10-character string is split: the first character is skipped and each
			// following triple has its dashes removed. For example, "-rwxr-x---" gives owner
			// "rwx", group "rx" and other "". Any other length leaves the earlier permission
			// values unchanged.
			if(StringUtils.length(allPermissions) == 10)
			{
				ownerPermissions = StringUtils.substring(allPermissions, 1, 4);
				ownerPermissions = StringUtils.remove(ownerPermissions, '-');
				
				groupPermissions = StringUtils.substring(allPermissions, 4, 7);
				groupPermissions = StringUtils.remove(groupPermissions, '-');
				
				otherPermissions = StringUtils.substring(allPermissions, 7, 10);
				otherPermissions = StringUtils.remove(otherPermissions, '-');
			}
		}
		else if(StringUtils.equals(name, "fileowner"))
		{
			m_fileOwner = obj.toString();
		}
		else if(StringUtils.equals(name, "group"))
		{
			m_group = obj.toString();
		}
		else if(StringUtils.equals(name, "filesize"))
		{
			// Surrounding whitespace is trimmed first, so " 1024 " becomes 1024; non-numeric text
			// throws NumberFormatException.
			m_fileSize = Long.parseLong(StringUtils.trim(obj.toString()));
		}
		else if(StringUtils.equals(name, "created"))
		{
			m_dateCreated = obj.toString();
		}
		else if(StringUtils.equals(name, "accessed"))
		{
			m_dateAccessed = obj.toString();
		}
		else if(StringUtils.equals(name, "modified"))
		{
			m_dateModified = obj.toString();
		}
		else if(StringUtils.equals(name, "ccsid"))
		{
			// Parsed like filesize but into an int, so a value outside the int range also throws
			// NumberFormatException.
			m_ccsid = Integer.parseInt(StringUtils.trim(obj.toString()));
		}
		else if(StringUtils.equals(name, "purity"))
		{
			m_purity = obj.toString();
		}
	}
	
	public String getFileName()
	{
		return m_fileName;
	}
	
	public String getFileType()
	{
		return m_fileType;
	}
	
	public String getOwnerPermissions()
	{
		return ownerPermissions;
	}
	
	public String getGroupPermissions()
	{
		return groupPermissions;
	}
	
	public String getOtherPermissions()
	{
		return otherPermissions;
	}
	
	public String getFileOwner()
	{
		return m_fileOwner;
	}
	
	public String getGroup()
	{
		return m_group;
	}
	
	public long getFileSize()
	{
		return m_fileSize;
	}
	
	public String getDateCreated()
	{
		return m_dateCreated;
	}
	
	public String getDateAccessed()
	{
		return m_dateAccessed;
	}
	
	public String getDateModified()
	{
		return m_dateModified;
	}
	
	public int getCcsid()
	{
		return m_ccsid;
	}
	
	public String getPurity()
	{
		return m_purity;
	}
}
