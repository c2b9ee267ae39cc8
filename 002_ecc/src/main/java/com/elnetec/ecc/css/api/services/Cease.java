package com.elnetec.ecc.css.api.services;

import com.elnetec.ecc.core.util.MissingRequiredData;
import com.elnetec.ecc.core.util.XMLGenBase;
import com.elnetec.ecc.core.util.XMLParseBase;

import org.apache.commons.lang.StringUtils;

/**
 * cease service for CSS
 */
public class Cease implements XMLGenBase, XMLParseBase {

	/**
	 * These default to empty strings, so of the request fields only the TCB address can be null.
	 */
	private String m_tpID = ""; //$NON-NLS-1$
	private String m_taskID = ""; //$NON-NLS-1$
	private String m_tcbAddress;
	private int m_rc;
	private String m_reason;

	// Set the TP ID to cease files for.
	//
	// @param tpID The TP ID to cease files for.
	public void setTpID(String tpID)
	{
		m_tpID = tpID;
	}

	public String getTpID()
	{
		return m_tpID;
	}

	public void setTaskID(String taskID) {
		m_taskID = taskID;
	}

	public String getTaskID() {
		return m_taskID;
	}

	public void setTcbAddress(String tcbAddress) {
		m_tcbAddress = tcbAddress;
	}

	public String getTcbAddress() {
		return m_tcbAddress;
	}

	/**
	 * A tp ID or a TCB address is enough on its own; a task ID alone is not.
	 */
	public void genXML(StringBuffer bfr) throws MissingRequiredData {
		if (StringUtils.isEmpty(m_tpID) && StringUtils.isEmpty(m_tcbAddress))
		{
			throw new MissingRequiredData("m_tpID", "Cease"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		bfr.append("<cease>"); //$NON-NLS-1$
		
		// The tp ID must parse as an int or NumberFormatException is thrown. For example "12"
		// becomes "0012", "12345" stays five digits and "-5" becomes "-005".
		if (!StringUtils.isEmpty(m_tpID))
		{
			// The tpID must be 4 characters long.  So pad with zeros.
			String formattedTpID = String.format("%04d", Integer.parseInt(m_tpID));
			bfr.append("<tpid>" + formattedTpID + "</tpid>"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		
		if (!StringUtils.isEmpty(m_taskID))
		{
			bfr.append("<taskid>" + m_taskID + "</taskid>"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		
		// An empty TCB address is still sent, unlike the tp ID and task ID, which are skipped when
		// empty.
		if (null != m_tcbAddress)
		{
			bfr.append("<tcbaddr>" + m_tcbAddress + "</tcbaddr>"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		
		bfr.append("</cease>"); //$NON-NLS-1$
	}

	public int getReturnCode() {
		return m_rc;
	}

	public String getReasonCode() {
		return m_reason;
	}

	public void accept(String name, Object obj) {
		if ( name.equals("rc") ) { //$NON-NLS-1$
			m_rc = Integer.parseInt(obj.toString());
		} else if ( name.equals("reason") ) { //$NON-NLS-1$
			m_reason = obj.toString();
		}
	}
}
