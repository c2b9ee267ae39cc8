/*
 * Builds a listsbs request for the subsystems of one system. env and system are required. subsys
 * and stage fall back to the asterisk wildcard when null or empty, and that default is written
 * back into the request before the four tags are appended.
 */
package com.elnetec.ecc.css.api.services;

import com.elnetec.ecc.core.util.MissingRequiredData;
import com.elnetec.ecc.core.util.XMLUtilities;

public class EndListsbs extends AbstractEndevorCommand {
	private static final String END_LISTSBS = "EndListsbs";
	private static final String ASTERISK = "*"; 
	
	public void genXML(StringBuffer bfr) throws MissingRequiredData {
		if (getRequest().getEndEnv() == null || getRequest().getEndEnv().length() == 0) {
			throw new MissingRequiredData("endEnv", END_LISTSBS);
		}
		if (getRequest().getEndSystem() == null || getRequest().getEndSystem().length() == 0) {
			throw new MissingRequiredData("endSystem", END_LISTSBS);
		}
		// For example, env and system set, subsys empty and stage 2 produce subsys * and stage 2.
		if (getRequest().getEndSubsys() == null || getRequest().getEndSubsys().length() == 0) 
			getRequest().setEndSubsys(ASTERISK);
		if (getRequest().getEndStage() == null || getRequest().getEndStage().length() == 0) 
			getRequest().setEndStage(ASTERISK);
		
		bfr.append("<listsbs>");
		XMLUtilities.addTag("env", getRequest().getEndEnv(), bfr);
		XMLUtilities.addTag("system", getRequest().getEndSystem(), bfr);
		XMLUtilities.addTag("subsys", getRequest().getEndSubsys(), bfr);
		XMLUtilities.addTag("stage", getRequest().getEndStage(), bfr);
		bfr.append("</listsbs>");
	}

}
