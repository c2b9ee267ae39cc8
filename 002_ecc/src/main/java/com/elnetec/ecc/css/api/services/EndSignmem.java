/*
 * Builds a signmem request for one member. The six fields from env to member must be non-null and
 * non-empty, override must be exactly Y or N, and both vv and ll must be present. The signmem
 * element then adds userid, override and touserid, and userid and touserid are not checked.
 */
package com.elnetec.ecc.css.api.services;

import com.elnetec.ecc.core.util.MissingRequiredData;
import com.elnetec.ecc.core.util.XMLUtilities;

public class EndSignmem extends AbstractEndevorCommand {
	private static final String END_SIGNMEM = "EndSignmem"; 
	private static final String NO = "N";
	private static final String YES = "Y";
	
	public void genXML(StringBuffer bfr) throws MissingRequiredData {
		if (getRequest().getEndEnv() == null || getRequest().getEndEnv().length() == 0) {
			throw new MissingRequiredData("endEnv", END_SIGNMEM);
		}
		if (getRequest().getEndSystem() == null || getRequest().getEndSystem().length() == 0) {
			throw new MissingRequiredData("endSystem", END_SIGNMEM);
		}
		if (getRequest().getEndSubsys() == null || getRequest().getEndSubsys().length() == 0) {
			throw new MissingRequiredData("endSubsys", END_SIGNMEM);
		}
		if (getRequest().getEndType() == null || getRequest().getEndType().length() == 0) {
			throw new MissingRequiredData("endType", END_SIGNMEM);
		}
		if (getRequest().getEndStage() == null || getRequest().getEndStage().length() == 0) {
			throw new MissingRequiredData("endStage", END_SIGNMEM);
		}
		if (getRequest().getEndMember() == null || getRequest().getEndMember().length() == 0) {
			// The name is reported as endmember in lower case, as in the display and listelem
			// requests.
			throw new MissingRequiredData("endmember", END_SIGNMEM);
		}
		// Override is checked before vv and ll, so a request with a bad override and no vv reports
		// endOverride first.
		if (!getRequest().getEndOverride().equals(YES) && !getRequest().getEndOverride().equals(NO)) {
			throw new MissingRequiredData("endOverride", END_SIGNMEM);			
		}
		// vv and ll are tested together and reported under one name, endVV/endLL, so the message
		// does not say which of the two is missing. For example, vv set with ll empty fails here.
		if (getRequest().getEndVV() == null || getRequest().getEndVV().length() == 0 || getRequest().getEndLL() == null || getRequest().getEndLL().length() == 0) {
			throw new MissingRequiredData("endVV/endLL", END_SIGNMEM);
		}
		
		bfr.append("<signmem>");
		XMLUtilities.addTag("env", getRequest().getEndEnv(), bfr);
		XMLUtilities.addTag("system", getRequest().getEndSystem(), bfr);
		XMLUtilities.addTag("subsys", getRequest().getEndSubsys(), bfr);
		XMLUtilities.addTag("type", getRequest().getEndType(), bfr);
		XMLUtilities.addTag("stage", getRequest().getEndStage(), bfr);
		XMLUtilities.addTag("member", getRequest().getEndMember(), bfr);
		XMLUtilities.addTag("vv", getRequest().getEndVV(), bfr);
		XMLUtilities.addTag("ll", getRequest().getEndLL(), bfr);
		XMLUtilities.addTag("userid", getRequest().getEndUserid(), bfr);
		XMLUtilities.addTag("override", getRequest().getEndOverride(), bfr);
		XMLUtilities.addTag("touserid", getRequest().getEndTouserid(), bfr);
   		bfr.append("</signmem>");
		
	}

}
