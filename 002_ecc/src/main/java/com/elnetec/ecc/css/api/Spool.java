package com.elnetec.ecc.css.api;

import com.elnetec.ecc.core.exceptions.EccException;
import com.elnetec.ecc.core.util.CSSDebugUtilities;
import com.elnetec.ecc.core.util.LocalFileStorageResponse;
import com.elnetec.ecc.core.util.MissingRequiredData;
import com.elnetec.ecc.core.util.XMLGenBase;
import com.elnetec.ecc.core.util.XMLMultiRespService;
import com.elnetec.ecc.css.api.compile.services.ErrorInfo;
import com.elnetec.ecc.css.api.compile.structures.Dataset;
import com.elnetec.ecc.css.api.compile.structures.Diagnostic;
import com.elnetec.ecc.css.api.services.DDList;
import com.elnetec.ecc.css.api.services.JobList;
import com.elnetec.ecc.css.api.services.JobStatus;
import com.elnetec.ecc.css.api.services.SpoolView;
import com.elnetec.ecc.css.api.structures.DD;
import com.elnetec.ecc.css.api.structures.Job;
import com.elnetec.java.utilities.IOUtilities;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>Description:XML Request and the multi request processor related data.</p>
 */

public class Spool extends LocalFileStorageResponse implements XMLGenBase {

	private XMLGenBase m_request;
	private Object m_response;

	/**
	 * Takes a prebuilt JobList service object
	 * 
	 * @param jobList
	 *            - JobList container of pre initiated criteria objects
	 */
	public void setJobList(JobList jobList) {
		m_request = jobList;
	}

	/**
	 * Takes a prebuilt DDList service object
	 * 
	 * @param ddList -
	 *            DDList container of pre initiated criteria objects
	 */
	public void setDDList(DDList ddList) {
		m_request = ddList;
	}

	/**
	 * Takes a prebuilt SpoolView service object
	 * 
	 * @param spoolView -
	 *            SpoolView container of pre initiated criteria objects
	 */
	public void setSpoolView(SpoolView spoolView) {
		m_request = spoolView;
	}

	/**
	 * Takes a prebuilt ErrorInfo service object
	 * 
	 * @param errorInfo -
	 *            ErrorInfo container of pre initiated criteria objects
	 */
	public void setErrorInfo(ErrorInfo errorInfo) {
		m_request = errorInfo;
	}

	/**
	 * Takes a prebuilt JobStatus service object
	 * 
	 * @param jobStatus -
	 *            JobStatus container of pre initiated criteria objects
	 */
	public void setJobStatus(JobStatus jobStatus) {
		m_request = jobStatus;
	}

	/**
	 * Interface method for genXML, wraps the XML of the Spool related
	 * request
	 * 
	 * @param bfr -
	 *            String buffer on which to append XML
	 */
	public void genXML(StringBuffer bfr) throws MissingRequiredData {
		// Checked before any tag is written, so a missing request leaves bfr unchanged.
		if(m_request == null){
			throw (new MissingRequiredData("request", "Spool"));
		}
		
		// should always start with a spool tag
		bfr.append("<spool>");

		m_request.genXML(bfr);

		// end with a end spool tag
		bfr.append("</spool>");
	}

	/**
	 * Assumes that the response object is instanceof a JobList instance and
	 * returns that object.
	 * 
	 * @return JobList
	 * @throws EccException
	 */
	public JobList getJobList() throws EccException {
		return (JobList) CSSDebugUtilities.verifyInstance(m_response,
				JobList.class);
	}

	/**
	 * Assumes that the response object is instanceof a DDList instance and
	 * returns that object.
	 * 
	 * @return DDList
	 * @throws EccException
	 */
	public DDList getDDList() throws EccException {
		return (DDList) CSSDebugUtilities.verifyInstance(m_response,
				DDList.class);
	}

	/**
	 * Assumes that the response object is instanceof a SpoolView instance and
	 * returns that object.
	 * 
	 * @return SpoolView
	 * @throws EccException
	 */
	public SpoolView getSpoolView() throws EccException {
		return (SpoolView) CSSDebugUtilities.verifyInstance(m_response,
				SpoolView.class);
	}

	/**
	 * Assumes that the response object is instanceof a ErrorInfo instance and
	 * returns that object.
	 * 
	 * @return ErrorInfo
	 * @throws EccException
	 */
	public ErrorInfo getErrorInfo() throws EccException {
		return (ErrorInfo) CSSDebugUtilities.verifyInstance(m_response,
				ErrorInfo.class);
	}

	/**
	 * Returns a string containing the information from the server regarding the
	 * specified job
	 * 
	 * @return String
	 * @throws EccException
	 */
	public String getJobInfo() throws EccException {
		return (String) CSSDebugUtilities.verifyInstance(m_response,
				String.class);
	}

	/**
	 * Stores the parsed response object for the given tag name
	 * 
	 * @param name -
	 *            tag name
	 * @param obj -
	 *            Object Reference
	 */
	public void accept(String name, Object obj) {
		// if name is joblist, ddlist or errorinfo keep the object as is
		if (name.equals("joblist")   ||
			name.equals("ddlist")   ||
			name.equals("errorinfo") ) {
			// These three are stored as parsed, ready for merging in append.
			m_response = obj;
		} else if (name.equals("view")) {
			m_response = obj;
			// An object under "view" that is not a SpoolView throws ClassCastException.
			SpoolView spoolView = (SpoolView)obj;
			acceptData(spoolView);
		} else if (name.equals ("jobinfo")) {
			// Job info is kept as trimmed text, which is what getJobInfo expects to find.
			m_response = obj.toString().trim();
		} else {
			// Unmatched names fall through to the base class's accept.
			super.accept(name,obj);
		}
	}

	/**
	 * Gets a response object, the caller needs to cast it to the appropriate
	 * instance
	 * 
	 * @return Object
	 */
	public Object getResponse() {
		return m_response;
	}

	/**
	 * Appends given spool response to the current spool response. The logic used
	 * to append the values is based on testing the m_response object and examining the
	 * nextResponse object for non-null data of the same type. If there is non-null 
	 * data of the same type, then the two are combined.
	 * Otherwise the data of a spool view or of a response with a non-zero return
	 * code is appended through appendData.
	 * 
	 * @param nextResponse -
	 *            XMLMultiRespService to append
	 * @throws ClassCastException -
	 *             RuntimeException during cast failure
	 */

	public void append(XMLMultiRespService nextResponse)
			throws ClassCastException, OutOfMemoryError {
		// cast to same subclass type
		Spool nextSpool = (Spool) nextResponse;

		// append the objects appropriately

		try {
			// The branches are tried in order. Same-type job, DD and error lists are merged first.
			// Otherwise a spool view with rc 0, or any response with rc above 0, has its data
			// appended. Anything else adds nothing beyond rc and the last flag.
			if (m_response instanceof JobList
					&& nextSpool.getJobList() != null) {
				JobList jobList = new JobList();
				ArrayList<Job> incomingJobList = nextSpool.getJobList()
						.getJobs();
				ArrayList<Job> currJobList = ((JobList) m_response).getJobs();
				// non null set append to existing and reset the list in the
				// response object
				if (currJobList != null) {
					// Grows the current list in place, and the new JobList wraps that same list.
					// Example: 3 current jobs plus 2 incoming gives 5, in arrival order. The
					// incoming list must be non-null here.
					currJobList.addAll(incomingJobList);
					jobList.setJobs(currJobList);
				} else {
					// With no current list, the incoming list object is used directly.
					jobList.setJobs(incomingJobList);
				}
				// done with the temp list, set the response
				m_response = jobList;
			} else if (m_response instanceof DDList
					&& nextSpool.getDDList() != null) {
				DDList ddList = new DDList();
				ArrayList<DD> incomingDDList = nextSpool.getDDList().getDDList();
				ArrayList<DD> currDDList = ((DDList) m_response).getDDList();
				if (currDDList != null) {
					// non null set append to existing and reset the list in the
					// response object
					currDDList.addAll(incomingDDList);
					// Same in-place merge as for jobs, with DD entries appended after the existing
					// ones.
					ddList.setDDList(currDDList);
				} else {
					// this shouldnt happen as currDDList should never be null
					ddList.setDDList(incomingDDList);
				}
				// done with the temp list, set the response
				m_response = ddList;
			} else if (m_response instanceof ErrorInfo
					&& nextSpool.getErrorInfo() != null) {
				/*
				 * Test for Diagnostic List is not null
				 */
				ErrorInfo errorInfo = new ErrorInfo();
				// Diagnostics and datasets are merged independently of each other into one new
				// ErrorInfo.
				List<Diagnostic> incomingDiagnosticList = nextSpool
						.getErrorInfo().getDiagnostics();
				List<Diagnostic> currDiagnosticList = ((ErrorInfo) m_response)
						.getDiagnostics();

				if (currDiagnosticList != null) {
					// non null set append to existing and reset the list in the
					// response object
					currDiagnosticList.addAll(incomingDiagnosticList);
					errorInfo.setDiagnostics(currDiagnosticList);
				} else {
					// this shouldnt happen as currDiagnosticList should never be null
					errorInfo.setDiagnostics(incomingDiagnosticList);
				}

				/*
				 * Test ErrorInfo DatSetList not null
				 */
				List<Dataset> incomingDatasetList = nextSpool.getErrorInfo()
						.getDatasets();
				List<Dataset> currDatasetList = ((ErrorInfo) m_response)
						.getDatasets();

				if (currDatasetList != null) {
					// non null set append to existing and reset the list in the
					// response object
					currDatasetList.addAll(incomingDatasetList);
					// The merged dataset list is the same object as the current one.
					errorInfo.setDatasets(currDatasetList);
				} else {
					// this shouldnt happen as currDatasetList should never be null
					errorInfo.setDatasets(incomingDatasetList);
				}
				// done with the temp list, set the response
				m_response = errorInfo;
			} else if (nextSpool.getReturnCode() == 0
					&& nextSpool.getSpoolView() != null) {
				// handle view response processing
				// if it's a spool view, just read the file object
				appendData(nextSpool);
			} else if (nextSpool.getReturnCode() > 0){
				// only if the return code > 0 should we append that, otherwise handle the error normally
				appendData(nextSpool); //only the errors are stored.
			}
		} catch (EccException e) {
			// An EccException from any getter skips the merge but not the rc and last-response
			// bookkeeping below.
			CSSDebugUtilities.printException(
					"An exception occurred appending Spool Objects", e);
		}

		// remember the greatest rc and its reason across the multi request
		if (nextSpool.getReturnCode() > m_rc) {
			// Keeps the highest rc and its reason across the multi-request. Example: rc 0, 12, 4
			// leaves 12. An equal rc keeps the earlier reason.
			m_rc = nextSpool.getReturnCode();
			m_reason = nextSpool.getReasonCode();
		}

		m_isLastResponse = nextSpool.isLastResponse();
		if (m_isLastResponse) {
			// The job count is taken from the final response only, not summed over responses.
			m_numberOfJesJobs = nextSpool.getNumberOfJobs();
			// The temp data stream is closed only on the last response, so earlier view data can
			// still be appended.
			IOUtilities.safeClose(m_tempDataFileOutputStream);
		}
	}
}
