/*
 * Builds a catlgds request from a dataset name and a volume serial, and keeps the return and
 * reason codes parsed from the reply. genXML needs both values set and non-empty. accept takes
 * only the "rc" and "reason" elements and ignores any other name.
 */
package com.elnetec.ecc.css.api.services;

import com.elnetec.ecc.core.util.MissingRequiredData;
import com.elnetec.ecc.core.util.XMLGenBase;
import com.elnetec.ecc.core.util.XMLParseBase;

/**
 * catalog dataset service for CSS
 */

public class Catalog implements XMLGenBase, XMLParseBase {

	private String m_dsn;
	private String m_volSer;
	private int m_rc;
	private String m_reason;

	public void setDSN(String dsn) {
		m_dsn = dsn;
	}

	public String getDSN() {
		return m_dsn;
	}

	public void setVolSer(String volSer) {
		m_volSer = volSer;
	}

	public void genXML(StringBuffer bfr) throws MissingRequiredData {
		if (m_dsn == null || m_dsn.length() == 0) {
			throw new MissingRequiredData("m_dsn", "Catalog"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		if (m_volSer == null || m_volSer.length() == 0) {
			throw new MissingRequiredData("m_volSer", "Catalog"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		// Both checks run before anything is appended, so a missing field leaves the buffer
		// untouched.
		bfr.append("<catlgds>"); //$NON-NLS-1$
		bfr.append("<dsn>" + m_dsn + "</dsn>"); //$NON-NLS-1$ //$NON-NLS-2$
		bfr.append("<volser>" + m_volSer + "</volser>"); //$NON-NLS-1$ //$NON-NLS-2$
		bfr.append("</catlgds>"); //$NON-NLS-1$
	}

	public int getReturnCode() {
		return m_rc;
	}

	public String getReasonCode() {
		return m_reason;
	}

	public void accept(String name, Object obj) {
		if ( name.equals("rc") ) { //$NON-NLS-1$
			// The rc text must be a decimal integer, for example "4" gives 4. Any other text
			// throws NumberFormatException.
			m_rc = Integer.parseInt(obj.toString());
		} else if ( name.equals("reason") ) { //$NON-NLS-1$
			m_reason = obj.toString();
		}
	}
}
