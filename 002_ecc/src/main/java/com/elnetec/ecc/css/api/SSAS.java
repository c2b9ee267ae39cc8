package com.elnetec.ecc.css.api;

import com.elnetec.ecc.core.exceptions.EccException;
import com.elnetec.ecc.core.util.CSSDebugUtilities;
import com.elnetec.ecc.core.util.IMultipleRequests;
import com.elnetec.ecc.core.util.MissingRequiredData;
import com.elnetec.ecc.core.util.XMLGenBase;
import com.elnetec.ecc.core.util.XMLParseBase;
import com.elnetec.ecc.css.api.services.DDIOBrowse;
import com.elnetec.ecc.css.api.services.DDIOCreate;
import com.elnetec.ecc.css.api.services.DDIODelete;
import com.elnetec.ecc.css.api.services.DDIOList;
import com.elnetec.ecc.css.api.services.DDIOLock;
import com.elnetec.ecc.css.api.services.DDIOUnlock;
import com.elnetec.ecc.css.api.services.JCLParser;
import com.elnetec.ecc.css.api.services.ListLoad;

/**
 * <p>Description: Prototype for all SSAS classes </p>
 */



public class SSAS implements XMLGenBase, XMLParseBase, IMultipleRequests {

    /**
     * Only XMLParseBase objects arriving under one of these tag names become the response. Other
     * parsed children are ignored.
     */
    private static final String[] TAG_NAMES = { 
        "ddiobrowse", 
        "ddiocreate",
        "ddiodelete",
        "ddiolist",
        "ddiolock",
        "ddiounlock",
        "jclparse",
        "listload"
    };

	private XMLGenBase m_request;
	private Object m_response;
	private boolean m_isLastRequest;
	/**
	 * Until the server sends values, rc stays 0 and reason stays null.
	 */
	private int m_rc = 0;
	private String m_reason = null;


    /**
     * @param ddioBrowse
     */
	public void setDDIOBrowseReq(DDIOBrowse ddioBrowse) {
		// All request setters share one field, so the last call decides what genXML sends.
		m_request = ddioBrowse;
	}


    /**
     * @param ddioCreate
     */
	public void setDDIOCreateReq(DDIOCreate ddioCreate) {
		m_request = ddioCreate;
	}


    /**
     * @param ddioDelete
     */
	public void setDDIODeleteReq(DDIODelete ddioDelete) {
		m_request = ddioDelete;	
	}


    /**
     * @param ddioList
     */
	public void setDDIOListReq(DDIOList ddioList) {
		m_request = ddioList;
	}


    /**
     * @param ddioLock
     */
	public void setDDIOLockReq(DDIOLock ddioLock) {
		m_request = ddioLock;
	}


    /**
     * @param ddioUnlock
     */
	public void setDDIOUnlockReq(DDIOUnlock ddioUnlock) {
		m_request = ddioUnlock;
	}


    /**
     * @param listLoad
     */
	public void setListLoadReq(ListLoad listLoad) {
		m_request = listLoad;
	}


    /**
     * @param jclParse
     */
	public void setJCLParser(JCLParser jclParse) {
		m_request = jclParse;
	}


	/**
	 * interface method for generating combined XML
	 * for all some SSAS service methods
	 * @param bfr - String buffer on which to append XML
	 */
	public void genXML(StringBuffer bfr) throws MissingRequiredData {
		
		bfr.append("<ssas>");
		if(m_request!=null){
			// The last-request flag is set only after the request's XML is generated, and only
			// DDIODelete, DDIOLock and DDIOUnlock report one. Any other request type leaves the
			// flag as it was, which is false on a fresh object.
			m_request.genXML(bfr);
			//check if its a multi request service and determine if its the last request
			if(m_request instanceof DDIODelete)
				m_isLastRequest = ((DDIODelete)m_request).isLastRequest();
			else if(m_request instanceof DDIOLock)
				m_isLastRequest = ((DDIOLock)m_request).isLastRequest();
			else if(m_request instanceof DDIOUnlock)
				m_isLastRequest = ((DDIOUnlock)m_request).isLastRequest();
		}else{ 
			throw(new MissingRequiredData("request","SSAS"));
		}
		
		bfr.append("</ssas>");
	}
	
	 /**
	  * Reads false until genXML has run with one of the multi-request types.
	  */
	 public boolean isLastRequest(){
	 	return m_isLastRequest;
	 }
	
	/**
	 * returns the ReturnCode 
	 * 
	 * @return int - return code from server
	 */
	public int getReturnCode()
	{
		return m_rc;
	}
	
	/**
	 * returns the ReasonCode 
	 * 
	 * @return String - reason code from server
	 */
	public String getReasonCode()
	{
		return m_reason;
	}



	/**
	 * returns the response object from ssas.DDIO service
	 * 
	 * @return Object - response object to cast
	 */
	public Object getResponse(){
		return m_response;	
	}


	/**
	 * Assumes that the response object is instanceof a DDIOBrowse
	 * instance and returns that object.  
	 * 
	 * @return DDIOBrowse object
	 */
	public DDIOBrowse getDDIOBrowseResp()throws EccException{
		return (DDIOBrowse)CSSDebugUtilities.verifyInstance(m_response,DDIOBrowse.class);
	}


	/**
	 * Assumes that the response object is instanceof a DDIOCreate
	 * instance and returns that object.  
	 * 
	 * @return DDIOCreate object
	 */
	public DDIOCreate getDDIOCreateResp()throws EccException{
		return (DDIOCreate)CSSDebugUtilities.verifyInstance(m_response,DDIOCreate.class);
	}


	/**
	 * Assumes that the response object is instanceof a DDIODelete
	 * instance and returns that object.  
	 * 
	 * @return DDIODelete object
	 */
	public DDIODelete getDDIODeleteResp()throws EccException{
		return (DDIODelete)CSSDebugUtilities.verifyInstance(m_response,DDIODelete.class);
	}


	/**
	 * Assumes that the response object is instanceof a DDIOList
	 * instance and returns that object.  
	 * 
	 * @return DDIOList object
	 */
	public DDIOList getDDIOListResp()throws EccException{
		return (DDIOList)CSSDebugUtilities.verifyInstance(m_response,DDIOList.class);
	}


	/**
	 * Assumes that the response object is instanceof a DDIOLock
	 * instance and returns that object.  
	 * 
	 * @return DDIOLock object
	 */
	public DDIOLock getDDIOLockResp()throws EccException{
		return (DDIOLock)CSSDebugUtilities.verifyInstance(m_response,DDIOLock.class);
	}


	/**
	 * Assumes that the response object is instanceof a DDIOUnlock
	 * instance and returns that object.  
	 * 
	 * @return DDIOUnlock object
	 */
	public DDIOUnlock getDDIOUnlockResp()throws EccException{
		return (DDIOUnlock)CSSDebugUtilities.verifyInstance(m_response,DDIOUnlock.class);
	}


	public void accept(String name, Object obj) {
		if(obj instanceof XMLParseBase){
			for(int idx=0;idx<TAG_NAMES.length;idx++){
				if(name.equals(TAG_NAMES[idx])){
					// Only one response is kept. A later element with a listed tag replaces an
					// earlier one.
					m_response = obj;
					break;
				}
			}		
		}else{
			// Non-parsed values are read as rc or reason. A non-numeric rc throws
			// NumberFormatException, and any other name is ignored.
			if(name.equals("rc"))
				m_rc = Integer.parseInt(obj.toString());
			else if(name.equals("reason"))
				m_reason=obj.toString();
		}
		
	}

}// End Class
