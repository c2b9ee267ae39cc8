/*
 * Builds a listsignin request. env, system and subsys must be non-null and non-empty, otherwise
 * MissingRequiredData names the first one missing. type, stage, member and userid are not checked
 * and go to addTag as they are, so a valid request may set only env, system and subsys.
 */
package com.elnetec.ecc.css.api.services;

import com.elnetec.ecc.core.util.MissingRequiredData;
import com.elnetec.ecc.core.util.XMLUtilities;

public class EndListsignin extends AbstractEndevorCommand {
	
	private static final String END_LISTSIGNIN = "EndListsignin";
	
	@Override
	public void genXML(StringBuffer bfr) throws MissingRequiredData {
		if (getRequest().getEndEnv() == null || getRequest().getEndEnv().length() == 0) {
			throw new MissingRequiredData("endEnv", END_LISTSIGNIN);
		}
		if (getRequest().getEndSystem() == null || getRequest().getEndSystem().length() == 0) {
			throw new MissingRequiredData("endSystem", END_LISTSIGNIN);
		}
		if (getRequest().getEndSubsys() == null || getRequest().getEndSubsys().length() == 0) {
			throw new MissingRequiredData("endSubsys", END_LISTSIGNIN);
		}
		
		bfr.append("<listsignin>");
		XMLUtilities.addTag("env", getRequest().getEndEnv(), bfr);
		XMLUtilities.addTag("system", getRequest().getEndSystem(), bfr);
		XMLUtilities.addTag("subsys", getRequest().getEndSubsys(), bfr);
		// These four fields are not validated and may be null or empty when passed to addTag.
		XMLUtilities.addTag("type", getRequest().getEndType(), bfr);
		XMLUtilities.addTag("stage", getRequest().getEndStage(), bfr);
		XMLUtilities.addTag("member", getRequest().getEndMember(), bfr);
		XMLUtilities.addTag("userid", getRequest().getEndUserid(), bfr);
		bfr.append("</listsignin>");
		
	}

}
