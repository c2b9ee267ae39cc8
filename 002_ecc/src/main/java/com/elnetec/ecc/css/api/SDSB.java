package com.elnetec.ecc.css.api;

import com.elnetec.ecc.core.exceptions.EccException;
import com.elnetec.ecc.core.util.CSSDebugUtilities;
import com.elnetec.ecc.core.util.LocalFileStorageResponse;
import com.elnetec.ecc.core.util.MissingRequiredData;
import com.elnetec.ecc.core.util.XMLGenBase;
import com.elnetec.ecc.core.util.XMLMultiRespService;
import com.elnetec.ecc.css.api.services.JobJCL;
import com.elnetec.java.utilities.IOUtilities;

import java.io.IOException;
import java.util.ArrayList;

/**
 * <p>Description:XML Request and the multirequest processor related data.</p>
 */


public class SDSB extends LocalFileStorageResponse implements XMLGenBase {

	private XMLGenBase m_request;
	private Object m_response;

	/**
	 * takes a pre-built JobJCL service object
	 * 
	 * @param jobJCL
	 *            - JobJCL containing locator info and other data
	 * 
	 */
	public void setJobJCL(JobJCL jobJCL) {
		// Both setters share one request field, so the last call wins.
		m_request = jobJCL;
	}

	/**
	 * takes a pre-built request object
	 * 
	 * @param request
	 *            - XMLGenBase containing locator info and other data
	 * 
	 */
	public void setRequest(XMLGenBase request) {
		m_request = request;
	}

	/**
	 * interface method for generating combined XML for all some SDSB service
	 * methods ala JobJCL
	 * 
	 * @param bfr -
	 *            String buffer on which to append XML
	 */
	public void genXML(StringBuffer bfr) throws MissingRequiredData {
		bfr.append("<sdsb>");
		if (m_request != null) {
			m_request.genXML(bfr);
		} else {
			throw (new MissingRequiredData("request", "SDSB"));
		}
		bfr.append("</sdsb>");
	}

	/**
	 * gets response object reference, the developer can cast it or get specific
	 * elements
	 * 
	 * @return Object - response object, cast and process
	 */
	public Object getResponse() {
		return m_response;
	}

	/**
	 * returns the JCL for the dataset/member as a string array
	 * 
	 * @return ArrayList - JCL data
	 */
	public ArrayList<String> getJCL() {
		try {
			return IOUtilities.readLines(getTemporaryDataFile());
		} catch (IOException e) {
			RuntimeException runtimeException = new RuntimeException(e);
			// Keeps the IOException's own stack trace on the unchecked wrapper.
			runtimeException.setStackTrace(e.getStackTrace());
			throw runtimeException;

		}
	}

	/**
	 * Assumes the ResponseObject is a JobJCL instance and returns that object.
	 * 
	 * @return JobJCL - response object for JobJCL command
	 * @throws EccException
	 */
	public JobJCL getJobJCL() throws EccException {
		// Returns the stored response only when it is a JobJCL, so it is meaningful only after an
		// "sj" element has been accepted.
		return (JobJCL) CSSDebugUtilities.verifyInstance(m_response, JobJCL.class);

	}

	/**
	 * Under "sj", only a JobJCL is stored and has its data taken. Any other object under that name
	 * is dropped and does not reach super.
	 */
	public void accept(String name, Object obj) {
		// if name is sj get the response as an object
		if (name.equals("sj")) {
			if (obj instanceof JobJCL) {
				m_response = obj;
				JobJCL jobJCL = (JobJCL)obj;
				acceptData(jobJCL);
			}
		} else {
			super.accept(name, obj);
		}
	}
	
	  public void append(XMLMultiRespService nextResponse) throws ClassCastException
	  {
  		// A response that is not an SDSB throws ClassCastException here, before any rc, reason or
  		// last-response state is touched.
  		SDSB nextSDSB = (SDSB)nextResponse; 		  
  		// append the objects appropriately
  		Exception appendFailure = null;
  		try
  		{
  			// Only JobJCL responses have their data appended. A failure while appending is logged
  			// and rethrown after the rc and last-response bookkeeping below has run.
  			Object spoolObject = nextSDSB.getResponse();
  			if (spoolObject instanceof JobJCL)
  			{  	  			  				
					//now append the temp files
  				appendData(nextSDSB);			
  			}
  		}
  		catch (Exception e)
  		{
  			CSSDebugUtilities.printException("An exception occurred appending SDSB", e);
  			appendFailure = e;
  		}
  		// keep the highest rc and its reason in multirequests
  		if (nextSDSB.getReturnCode() > m_rc)
  		{
  			// Keeps the highest rc and the reason that came with it. Example: rc 4, then 8, then 4
  			// leaves 8 and the second reason. An equal rc keeps the earlier reason.
  			m_rc = nextSDSB.getReturnCode();
  			m_reason = nextSDSB.getReasonCode();  			
  		}
  		// Taken from the newest response, so the flag always reflects the latest append only.
  		m_isLastResponse = nextSDSB.isLastResponse();
  		if (isLastResponse() || appendFailure != null)
  		{
	  		// The temp data stream stays open until the final response or a failed append, so every
	  		// earlier append can still write to it.
	  		IOUtilities.safeClose(m_tempDataFileOutputStream);
  		}
  		if (appendFailure != null)
  		{
  			throw new RuntimeException(appendFailure);
  		}
  	}

}
