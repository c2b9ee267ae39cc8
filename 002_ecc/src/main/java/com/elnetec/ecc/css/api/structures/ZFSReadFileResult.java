/*
 * Bundles two ZFSReadFile objects, a byte array and a text-data flag, all fixed by the constructor
 * and replaceable through setters. The array reference is stored and returned directly, so changes
 * made to it through one holder are visible to every other holder.
 */
package com.elnetec.ecc.css.api.structures;

import com.elnetec.ecc.css.api.services.ZFSReadFile;

public class ZFSReadFileResult
{
	private ZFSReadFile m_resp1;
	private byte[] m_resp2;
	private ZFSReadFile m_resp3;
	private boolean m_isTextData;

	public ZFSReadFileResult(ZFSReadFile resp1, byte[] resp2, ZFSReadFile resp3, boolean isTextData)
	{
		m_resp1 = resp1;
		m_resp2 = resp2;
		m_resp3 = resp3;
		m_isTextData = isTextData;
	}
	
	public ZFSReadFile getResp1() {
		return m_resp1;
	}
	public void setResp1(ZFSReadFile resp1) {
		m_resp1 = resp1;
	}
	public byte[] getResp2() {
		return m_resp2;
	}
	public void setResp2(byte[] resp2) {
		m_resp2 = resp2;
	}
	public ZFSReadFile getResp3() {
		return m_resp3;
	}
	public void setResp3(ZFSReadFile resp3) {
		m_resp3 = resp3;
	}
	public boolean isTextData() {
		return m_isTextData;
	}
	public void setTextData(boolean isTextData) {
		m_isTextData = isTextData;
	}
}
