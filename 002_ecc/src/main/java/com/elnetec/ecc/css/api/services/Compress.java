/*
 * Builds a compress request for one dataset name and keeps the return code, reason and
 * enqueue-owner list parsed from the reply. genXML throws MissingRequiredData before appending
 * anything when the name is null or empty.
 */
package com.elnetec.ecc.css.api.services;

import com.elnetec.ecc.core.util.MissingRequiredData;
import com.elnetec.ecc.core.util.XMLGenBase;
import com.elnetec.ecc.core.util.XMLParseBase;
import com.elnetec.ecc.css.api.structures.EnqOwners;

/**
 * compress dataset service for CSS
 */

public class Compress implements XMLGenBase, XMLParseBase {

	private String m_dsn;
	private int m_rc;
	private String m_reason;
	private EnqOwners m_enqOwners;

	public void setDSN(String dsn) {
		m_dsn = dsn;
	}

	public void genXML(StringBuffer bfr) throws MissingRequiredData {
		if (m_dsn == null || m_dsn.length() == 0) {
			throw new MissingRequiredData("m_dsn", "Compress"); //$NON-NLS-1$ //$NON-NLS-2$
		}

		bfr.append("<compress>"); //$NON-NLS-1$
		bfr.append("<dsn>" + m_dsn + "</dsn>"); //$NON-NLS-1$ //$NON-NLS-2$
		bfr.append("</compress>"); //$NON-NLS-1$
	}

	public int getReturnCode() {
		return m_rc;
	}

	public String getReasonCode() {
		return m_reason;
	}

	public EnqOwners getEnqOwners() {
		return m_enqOwners;
	}

	public void accept(String name, Object obj) {
		if ( name.equals("rc") ) { //$NON-NLS-1$
			m_rc = Integer.parseInt(obj.toString());
		} else if ( name.equals("reason") ) { //$NON-NLS-1$
			m_reason = obj.toString();
		} else if ( name.equals("enqownerlist") ) { //$NON-NLS-1$
			// The object must be an EnqOwners, or the cast throws ClassCastException. getEnqOwners
			// returns null unless this element arrived.
			m_enqOwners = (EnqOwners) obj;
		}
	}
}
