/*
 * Builds copybook requests that list dataset names and member names, spreading lists too long for
 * one request over repeated genXML calls. It also merges the dataset lists from several responses
 * into one. The two index fields persist between calls, so each call resumes where the last one
 * stopped. m_isLastRequest is set to true at the start of each call and cleared when the next tag
 * would not fit. isLastRequest reports that flag to the caller. accept collects the DSList objects
 * of one response, and append folds a following response into this one.
 */
package com.elnetec.ecc.css.api.services;

import com.elnetec.ecc.core.util.IMultipleRequests;
import com.elnetec.ecc.core.util.MissingRequiredData;
import com.elnetec.ecc.core.util.XMLGenBase;
import com.elnetec.ecc.core.util.XMLMultiRespService;
import com.elnetec.ecc.core.util.XMLUtilities;
import com.elnetec.ecc.css.api.structures.DSList;
import com.elnetec.frameworks.hostservices.common.logging.HostServicesLogger;
import com.elnetec.frameworks.hostservices.common.utilities.EBCDICCollator;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * copybook service for CSS
 */

public class Copybook extends XMLMultiRespService implements XMLGenBase, IMultipleRequests {

	//	A reference to the Logger.
	private HostServicesLogger m_logger = new HostServicesLogger(Copybook.class);

	private List<String> m_datasetList;
	private List<String> m_memberList;
	/**
	 * Stays null until genXML runs. isLastRequest unboxes it, so genXML must be called first.
	 */
	private Boolean m_isLastRequest;

	/**
	 * These count the dataset and member names already written by earlier requests.
	 */
	private int m_dsnIndex;
	private int m_memberIndex;

	private List<DSList> m_dsLists;

	public void setDatasetList(List<String> datasetList) {
		m_datasetList = datasetList;
	}

	public void setMemberList(List<String> memberList) {
		m_memberList = memberList;
	}

	public List<DSList> getDSLists() {
		return m_dsLists;
	}

	public void genXML(StringBuffer bfr) throws MissingRequiredData {
		if (m_datasetList == null || m_datasetList.isEmpty()) {
			throw new MissingRequiredData("m_datasetList", "Copybook"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		if (m_memberList == null || m_memberList.isEmpty()) {
			throw new MissingRequiredData("m_memberList", "Copybook"); //$NON-NLS-1$ //$NON-NLS-2$
		}

		// The loops below run only while this stays true. Once it is cleared, both dataset and
		// member output stop for this request.
		m_isLastRequest = true;
		XMLUtilities.addBeginTag("copybook", bfr); //$NON-NLS-1$
		genDatasetListXML(bfr);
		genMemberListXML(bfr);
		XMLUtilities.addEndTag("copybook", bfr); //$NON-NLS-1$
	}

	private void genDatasetListXML(StringBuffer bfr) {
		// The dataset total is written only in the first request, before any name is sent.
		if (m_dsnIndex == 0) {
			XMLUtilities.addTag("dscount", m_datasetList.size(), bfr); //$NON-NLS-1$
		}

		// When every dataset name went out in earlier requests, the dslist element is left out.
		if (m_dsnIndex < m_datasetList.size()) {
			XMLUtilities.addBeginTag("dslist", bfr); //$NON-NLS-1$

			// stop adding names once the request would reach its size limit
			while (m_dsnIndex < m_datasetList.size() && m_isLastRequest) {
				StringBuffer dsn = new StringBuffer();
				XMLUtilities.addTag("dsname", m_datasetList.get(m_dsnIndex), dsn); //$NON-NLS-1$
				// The limit counts the whole buffer, including text already in it. For example, a
				// buffer of 29800 characters plus a 60-character tag gives 29860, which is not
				// below 29850. The flag clears, and that name waits for the next request.
				if (bfr.length() + dsn.length() < 29850) {
					bfr.append(dsn);
					m_dsnIndex++;
				} else {
					m_isLastRequest = false;
				}
			}

			XMLUtilities.addEndTag("dslist", bfr); //$NON-NLS-1$
		}
	}

	private void genMemberListXML(StringBuffer bfr) {
		// The member count and the sort happen only on the first request that reaches the members
		// with room left. Later requests then continue in the same order.
		if (m_memberIndex == 0 && m_isLastRequest) {
			XMLUtilities.addTag("memcount", m_memberList.size(), bfr); //$NON-NLS-1$

			// The list is first sorted in natural String order and then by the EBCDIC collator. If
			// the collator throws ParseException, the natural order stays and the error is logged.
			Collections.sort(m_memberList);

			try {
				EBCDICCollator collator = new EBCDICCollator();
				Collections.sort(m_memberList, collator);
			} catch (ParseException exception) {
				m_logger.error("Unable to sort member list.", exception); //$NON-NLS-1$
			}
		}

		// The memlist element is always written, and it is empty when the size limit was reached
		// during the dataset names.
		XMLUtilities.addBeginTag("memlist", bfr); //$NON-NLS-1$

		while (m_memberIndex < m_memberList.size() && m_isLastRequest) {
			StringBuffer memberName = new StringBuffer(""); //$NON-NLS-1$
			XMLUtilities.addTag("pdsmem", m_memberList.get(m_memberIndex), memberName); //$NON-NLS-1$
			if (bfr.length() + memberName.length() < 29850) {
				bfr.append(memberName);
				m_memberIndex++;
			} else {
				m_isLastRequest = false;
			}
		}

		XMLUtilities.addEndTag("memlist", bfr); //$NON-NLS-1$
	}

	public void accept(String name, Object obj) {
		if (name.equals("dslist")) { //$NON-NLS-1$
			if (obj instanceof DSList) {
				if (m_dsLists == null) {
					m_dsLists = new ArrayList<DSList>();
				}
				m_dsLists.add((DSList) obj);
			} else {
				// Any object under dslist that is not a DSList is logged and dropped.
				m_logger.error("Invalid dslist received parsing Copybook."); //$NON-NLS-1$
			}
		} else {
			super.accept(name, obj);
		}
	}

	public void append(XMLMultiRespService nextResponse) throws ClassCastException {
		Copybook nextCopybook = (Copybook) nextResponse;

		if (m_dsLists == null) {
			m_dsLists = new ArrayList<DSList>();
		}

		// A response that holds no data set list, such as an error, adds none.
		if (nextCopybook.getDSLists() != null) {
			for (DSList dsList : nextCopybook.getDSLists()) {
				String datasetName = dsList.getDSName();
				// A DSList with no dataset name continues the last stored dataset, so its members
				// join that entry. When nothing is stored yet, it is added as a new entry.
				if ((datasetName == null || datasetName.length() == 0) && m_dsLists.size() > 0) {
					DSList lastDsList = m_dsLists.get(m_dsLists.size() - 1);
					lastDsList.getMemLists().addAll(dsList.getMemLists());
				} else {
					m_dsLists.add(dsList);
				}
			}
		}

		// Keeps the highest return code seen, together with its reason. An equal or lower code
		// leaves the reason unchanged.
		if (nextCopybook.getReturnCode() > m_rc) {
			m_rc = nextCopybook.getReturnCode();
			m_reason = nextCopybook.getReasonCode();
		}

		// Each appended response overwrites this, so it reflects the most recent one.
		m_isLastResponse = nextCopybook.isLastResponse();
	}

	public boolean isLastRequest() {
		return m_isLastRequest;
	}
}
