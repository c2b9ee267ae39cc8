/*
 * Builds a listtyp request for the types of one system. env and system must be non-null and
 * non-empty. type and stage default to the asterisk wildcard when null or empty, and the default
 * is stored back into the request. env, system, type and stage are then appended in that order.
 */
package com.elnetec.ecc.css.api.services;

import com.elnetec.ecc.core.util.MissingRequiredData;
import com.elnetec.ecc.core.util.XMLUtilities;

public class EndListtyp extends AbstractEndevorCommand {
	private static final String END_LISTTYP = "EndListtyp";
	private static final String ASTERISK = "*"; 
	
	public void genXML(StringBuffer bfr) throws MissingRequiredData {
		if (getRequest().getEndEnv() == null || getRequest().getEndEnv().length() == 0) {
			throw new MissingRequiredData("endEnv", END_LISTTYP);
		}
		if (getRequest().getEndSystem() == null || getRequest().getEndSystem().length() == 0) {
			throw new MissingRequiredData("endSystem", END_LISTTYP);
		}
		// For example, type absent and stage empty produce type * and stage * in both the request
		// and the output.
		if (getRequest().getEndType() == null || getRequest().getEndType().length() == 0) 
			getRequest().setEndType(ASTERISK);
		if (getRequest().getEndStage() == null || getRequest().getEndStage().length() == 0) 
			getRequest().setEndStage(ASTERISK);
		
		bfr.append("<listtyp>");
		XMLUtilities.addTag("env", getRequest().getEndEnv(), bfr);
		XMLUtilities.addTag("system", getRequest().getEndSystem(), bfr);
		XMLUtilities.addTag("type", getRequest().getEndType(), bfr);
		XMLUtilities.addTag("stage", getRequest().getEndStage(), bfr);
		bfr.append("</listtyp>");	
	}

}
