/*
 * Builds an unlockfile request that releases a lock identified by its key, and records the return
 * code, reason, extended reason and any lock key in the reply. The key must be passed to
 * setLockKey before genXML, and no path is sent.
 */
package com.elnetec.ecc.css.api.services;

import com.elnetec.ecc.core.util.MissingRequiredData;
import com.elnetec.ecc.core.util.XMLGenBase;
import com.elnetec.ecc.core.util.XMLParseBase;
import com.elnetec.ecc.core.util.XMLUtilities;

public class ZFSUnlockFile implements XMLGenBase, XMLParseBase
{
	public static final String LOCKKEY_NONE = "00000000";
	
	private int m_rc;
	private String m_reason;
	private String m_extreason;
	private String m_lockKey;
	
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
		// Null or LOCKKEY_NONE keeps any earlier key, so on a new object the key stays null and
		// genXML throws.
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
	
	public void accept(String name, Object value)
	{
		// The lockkey branch replaces the key with the reply's value without the LOCKKEY_NONE
		// filter.
		if (name.equals("rc"))
			this.m_rc = Integer.parseInt(value.toString());
		else if (name.equals("reason"))
			this.m_reason = value.toString();
		else if (name.equals("extreason"))
			this.m_extreason = value.toString();
		else if (name.equals("lockkey"))
			this.m_lockKey = value.toString();
	}
	
	@Override
	public void genXML(StringBuffer bfr) throws MissingRequiredData
	{
		// The lock key is the only request field, so a null or blank key stops the request before
		// any text is appended.
		if (this.m_lockKey == null || this.m_lockKey.trim().length() == 0)
			throw new MissingRequiredData("m_lockKey", "unlockfile");
			
		bfr.append("<unlockfile>");
		XMLUtilities.addTag("lockkey", this.m_lockKey, bfr);
		bfr.append("</unlockfile>");
	}
}
