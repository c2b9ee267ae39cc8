package com.elnetec.ecc.css.api.services;

import com.elnetec.ecc.core.util.XMLMultiRespService;
import com.elnetec.ecc.css.api.structures.EndRequest;
import com.elnetec.ecc.css.api.structures.EndResults;

import java.util.ArrayList;

/**
 * A class for common behavior of Endevor CSS commands.
 * 
 */

public abstract class AbstractEndevorCommand extends XMLMultiRespService implements IEndevorService {
	private EndRequest request;
	private EndResults results;
	
	/* (non-Javadoc)
	 * @see com.elnetec.ecc.core.util.XMLParseBase#accept(java.lang.String, java.lang.Object)
	 */
	public void accept(String name, Object obj) {
		// Only the "endresults" element is kept here; every other element goes to the superclass.
		if (name.equals("endresults")) {
			results = (EndResults) obj;
		} else {
			super.accept(name, obj);
		}
	}
	
	/* (non-Javadoc)
	 * @see com.elnetec.ecc.css.api.services.IEndevorService#getReturnCode()
	 */
	public int getReturnCode() {
		return m_rc;
	}
	

	
	/* (non-Javadoc)
	 * @see com.elnetec.ecc.css.api.services.IEndevorService#getReasonCode()
	 */
	public String getReasonCode() {
		return m_reason;
	}
	
	
	/* (non-Javadoc)
	 * @see com.elnetec.ecc.css.api.services.IEndevorService#getRequest()
	 */
	public EndRequest getRequest() {
		return request;
	}
	
	/**
	 * Sets the request parameters for the command.
	 * @param request of EndRequest type.
	 */

	public void setRequest(EndRequest request)  {
		this.request = request;
	}
	
	/* (non-Javadoc)
	 * @see com.elnetec.ecc.css.api.services.IEndevorService#getResults()
	 */
	public EndResults getResults() {
		return results;
	}
	
	/* (non-Javadoc)
	 * @see com.elnetec.ecc.css.api.services.IEndevorService#append(com.elnetec.ecc.core.util.XMLMultiRespService)
	 */
	public void append(XMLMultiRespService nextResponse) throws ClassCastException {
		
		ArrayList<Object> new_environments = null;
		
		// Throws ClassCastException if the response is not an IEndevorService.
		IEndevorService nextCommand = (IEndevorService )nextResponse;
		new_environments = nextCommand.getResults().getObjects();
		
		if (new_environments != null) {
			// The next response's objects are appended after this command's existing ones.
			ArrayList<Object> oldObjects = this.getDataInput();
			oldObjects.addAll(new_environments);
			
		}
	
		// if the return code is greater than previous response's return code, use the greather one.
		if (nextCommand.getReturnCode() > this.m_rc) {
			this.m_rc = nextCommand.getReturnCode();
			this.m_reason = nextCommand.getReasonCode();
		}
		
		// The last-response flag always comes from the most recently appended response.
		this.m_isLastResponse = nextCommand.isLastResponse();
	}

	/* (non-Javadoc)
	 * @see com.elnetec.ecc.css.api.services.IEndevorService#getDataInput()
	 */
	public ArrayList<Object> getDataInput() {
		// Fails if no "endresults" element has been accepted yet.
		return getResults().getObjects();
	}	
}
