/*
 * Builds a listsys request for the systems of one environment, and requires a non-null, non-empty
 * env.
 */
package com.elnetec.ecc.css.api.services;

import com.elnetec.ecc.core.util.MissingRequiredData;
import com.elnetec.ecc.core.util.XMLUtilities;

public class EndListsys extends AbstractEndevorCommand {
	private static final String END_LISTSYS = "EndListsys";
	private static final String ASTERISK = "*"; 
	
	
	public void genXML(StringBuffer bfr) throws MissingRequiredData {
		if (getRequest().getEndEnv() == null || getRequest().getEndEnv().length() == 0) {
			throw new MissingRequiredData("endEnv", END_LISTSYS);
		}
		// Here only null triggers the wildcard, unlike the subsystem and type list requests. An
		// empty system or stage is sent as it is, while null becomes * and is stored back into the
		// request.
		if (getRequest().getEndSystem() == null) 
			getRequest().setEndSystem(ASTERISK);
		if (getRequest().getEndStage() == null) 
			getRequest().setEndStage(ASTERISK);
		
		bfr.append("<listsys>");
		XMLUtilities.addTag("env", getRequest().getEndEnv(), bfr);
		XMLUtilities.addTag("system", getRequest().getEndSystem(), bfr);
		XMLUtilities.addTag("stage", getRequest().getEndStage(), bfr);
		bfr.append("</listsys>");
	}

}
