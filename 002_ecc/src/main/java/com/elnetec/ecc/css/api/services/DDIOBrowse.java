package com.elnetec.ecc.css.api.services;

import com.elnetec.ecc.core.util.MissingRequiredData;
import com.elnetec.ecc.core.util.XMLGenBase;
import com.elnetec.ecc.core.util.XMLMultiRespService;
import com.elnetec.ecc.core.util.XMLUtilities;
import com.elnetec.java.utilities.IOUtilities;

import org.apache.commons.lang.StringUtils;

/**
 * ddiobrowse service for CSS
 */

public class DDIOBrowse extends XMLMultiRespService implements XMLGenBase {

	private String m_dsn;
	private String m_member;
	private String m_section;
	/**
	 * -1 means no listing number; any negative value selects the member and section form.
	 */
	private int m_listingNumber = -1;
	private StringBuffer m_dataInput;
	private boolean m_sourceOnly = false;

	public void setDsn(String dsn) {
		m_dsn = dsn;
	}

	public void setListNum(int listNum) {
		m_listingNumber = listNum;
	}

	public void setSourceOnly(boolean sourceOnly) {
		m_sourceOnly = sourceOnly;
	}

	public void setMember(String member) {
		m_member = member;
	}

	public void setSection(String section) {
		m_section = section;
	}

	/**
	 * Needs the dataset name plus either a listing number of 0 or more, or both member and
	 * section.
	 */
	public void genXML(StringBuffer bfr) throws MissingRequiredData {
		//either dsn, listingnum need to be specified or dsn, member, and section
		//check to make sure datasetname is specified
		if (StringUtils.isEmpty(m_dsn)) {
			throw new MissingRequiredData("m_dsn", "DDIOBrowse"); //$NON-NLS-1$ //$NON-NLS-2$
		}

		//if no listnum check to make sure member and section are set
		if (m_listingNumber < 0) {
			if (m_member == null) {
				if (m_section == null) {
					// With neither member nor section set, the listing number is reported as
					// missing.
					throw new MissingRequiredData("m_listingNumber", "DDIOBrowse"); //$NON-NLS-1$ //$NON-NLS-2$
				} else {
					throw new MissingRequiredData("m_member", "DDIOBrowse"); //$NON-NLS-1$ //$NON-NLS-2$
				}
			} else {
				if (m_section == null) {
					throw new MissingRequiredData("m_section", "DDIOBrowse"); //$NON-NLS-1$ //$NON-NLS-2$
				}
			}
		}

		bfr.append("<ddiobrowse>"); //$NON-NLS-1$
		bfr.append("<dsn>" + m_dsn + "</dsn>"); //$NON-NLS-1$ //$NON-NLS-2$
		// A listing number takes precedence, so member and section are not sent when it is 0 or
		// more.
		if (m_listingNumber > -1) {
			bfr.append("<listnum>" + m_listingNumber + "</listnum>"); //$NON-NLS-1$ //$NON-NLS-2$
		} else {
			if (m_member != null && m_section != null) {
				XMLUtilities.addTag("member", m_member, bfr); //$NON-NLS-1$
				XMLUtilities.addTag("section", m_section, bfr); //$NON-NLS-1$
			}
		}

		// Sent only when true; otherwise the element is omitted.
		if (m_sourceOnly) {
			bfr.append("<sourceonly>Y</sourceonly>"); //$NON-NLS-1$
		}

		bfr.append("</ddiobrowse>"); //$NON-NLS-1$
	}

	/**
	 * @return the data that was read from the dataset. If not initialized an
	 *         empty buffer will be returned
	 */
	public StringBuffer getDataInput() {
		if (m_dataInput == null) {
			return new StringBuffer(0);
		}
		return m_dataInput;
	}

	public void accept(String name, Object obj) {
		// Lines are joined with a delimiter between them and none before the first. Unlike Browse,
		// records are not counted and a single space is kept as-is.
		if ( name.equals("line") ) { //$NON-NLS-1$
			if (m_dataInput == null) {
				m_dataInput = new StringBuffer();
			} else {
				//add the line delimiter
				m_dataInput.append(IOUtilities.LINE_DELIMITER);
			}
			// The untranslated path casts to StringBuffer, so it needs one; the translated path
			// takes any object through toString.
			if (shouldTranslate())
				m_dataInput.append(translateVisualToLogical(obj.toString()));
			else
				m_dataInput.append((StringBuffer) obj);
		} else {
			super.accept(name, obj);
		}
	}

	/**
	 * Joins a chunk's text with one delimiter, skips chunks with no text, and keeps the highest
	 * return code with its reason.
	 */
	@Override
	public void append(XMLMultiRespService nextResponse) throws ClassCastException {
		DDIOBrowse nextDDIOBrowse = (DDIOBrowse) nextResponse;

		if (m_dataInput != null) {
			StringBuffer newData = nextDDIOBrowse.getDataInput();
			if (newData.length() > 0) {
				//add the line delimiter
				m_dataInput.append(IOUtilities.LINE_DELIMITER);
				m_dataInput.append(newData);
			}
		} else {
			m_dataInput = nextDDIOBrowse.getDataInput();
		}

		if (nextDDIOBrowse.getReturnCode() > m_rc) {
			m_rc = nextDDIOBrowse.getReturnCode();
			m_reason = nextDDIOBrowse.getReasonCode();
		}

		m_isLastResponse = nextDDIOBrowse.isLastResponse();
	}

}
