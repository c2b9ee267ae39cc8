/*
 * Bundles two ZFSWriteFile objects and a text-data flag, set by the constructor and replaceable
 * through setters, with no checks on null or on any other value.
 */
package com.elnetec.ecc.css.api.structures;

import com.elnetec.ecc.css.api.services.ZFSWriteFile;

public class ZFSWriteFileResult
{
	private ZFSWriteFile m_resp1;
	private ZFSWriteFile m_resp3;
	private boolean m_isTextData;
	
	public ZFSWriteFileResult(ZFSWriteFile resp1, ZFSWriteFile resp3, boolean isTextData)
	{
		m_resp1 = resp1;
		m_resp3 = resp3;
		m_isTextData = isTextData;
	}
	
	public ZFSWriteFile getResp1() {
		return m_resp1;
	}
	public void setResp1(ZFSWriteFile resp1) {
		m_resp1 = resp1;
	}
	public ZFSWriteFile getResp3() {
		return m_resp3;
	}
	public void setResp3(ZFSWriteFile resp3) {
		m_resp3 = resp3;
	}
	public boolean isTextData() {
		return m_isTextData;
	}
	public void setTextData(boolean isTextData) {
		m_isTextData = isTextData;
	}
}
