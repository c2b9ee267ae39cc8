/*
 * Builds a retrieve request that names one member and an output dataset. env, system, subsys,
 * type, stage, member and outdsn must be non-null and non-empty. replace, signout and override
 * must each equal Y or N exactly. A null processor is set to an empty string in the request. The
 * retrieve element then carries seventeen tags, and vv, ll, ccid, comment, userid and tomember are
 * written without checks.
 */
package com.elnetec.ecc.css.api.services;

import com.elnetec.ecc.core.util.MissingRequiredData;
import com.elnetec.ecc.core.util.XMLUtilities;

public class EndRetrieve extends AbstractEndevorCommand {	
	private static final String NO = "N";
	private static final String YES = "Y";
	private static final String END_RETRIEVE = "EndRetrieve";
	private static final String EMPTY_STRING = "";
	
	public void genXML(StringBuffer bfr) throws MissingRequiredData {
		if (getRequest().getEndEnv() == null || getRequest().getEndEnv().length() == 0) {
			throw new MissingRequiredData("endEnv", END_RETRIEVE);
		}
		if (getRequest().getEndSystem() == null || getRequest().getEndSystem().length() == 0) {
			throw new MissingRequiredData("endSystem", END_RETRIEVE);
		}
		if (getRequest().getEndSubsys() == null || getRequest().getEndSubsys().length() == 0) {
			throw new MissingRequiredData("endSubsys", END_RETRIEVE);
		}
		if (getRequest().getEndType() == null || getRequest().getEndType().length() == 0) {
			throw new MissingRequiredData("endType", END_RETRIEVE);
		}
		if (getRequest().getEndStage() == null || getRequest().getEndStage().length() == 0) {
			throw new MissingRequiredData("endStage", END_RETRIEVE);
		}
		if (getRequest().getEndMember() == null || getRequest().getEndMember().length() == 0) {
			throw new MissingRequiredData("endMember", END_RETRIEVE);
		}
		if (getRequest().getEndOutdsn() == null || getRequest().getEndOutdsn().length() == 0) {
			throw new MissingRequiredData("endOutdsn", END_RETRIEVE);
		}
		// Each flag must match Y or N exactly, and the match is case-sensitive. A value such as y
		// or yes throws MissingRequiredData naming that flag. The flags are checked in the order
		// replace, signout, override.
		if (!getRequest().getEndReplace().equals(YES) && !getRequest().getEndReplace().equals(NO)) {
			throw new MissingRequiredData("endReplace", END_RETRIEVE);			
		}
		if (!getRequest().getEndSignout().equals(YES) && !getRequest().getEndSignout().equals(NO)) {
			throw new MissingRequiredData("endSignout", END_RETRIEVE);			
		}
		if (!getRequest().getEndOverride().equals(YES) && !getRequest().getEndOverride().equals(NO)) {
			throw new MissingRequiredData("endOverride", END_RETRIEVE);			
		}
		// The empty processor is stored in the request object, so it stays there after this call
		// returns.
		if (getRequest().getEndProcessor() == null) {
			// no processor group given: send an empty one
			getRequest().setEndProcessor(EMPTY_STRING);
		}
		
		// Nothing is appended until every check passes, so a rejected request leaves the buffer as
		// it was.
		bfr.append("<retrieve>");
		XMLUtilities.addTag("env", getRequest().getEndEnv(), bfr);
		XMLUtilities.addTag("system", getRequest().getEndSystem(), bfr);
		XMLUtilities.addTag("subsys", getRequest().getEndSubsys(), bfr);
		XMLUtilities.addTag("type", getRequest().getEndType(), bfr);
		XMLUtilities.addTag("stage", getRequest().getEndStage(), bfr);
		XMLUtilities.addTag("member", getRequest().getEndMember(), bfr);
		XMLUtilities.addTag("vv", getRequest().getEndVV(), bfr);
		XMLUtilities.addTag("ll", getRequest().getEndLL(), bfr);
		XMLUtilities.addTag("ccid", getRequest().getEndCCid(), bfr);		
		XMLUtilities.addTag("comment", getRequest().getEndComment(), bfr);
		XMLUtilities.addTag("outdsn", getRequest().getEndOutdsn(), bfr);
		XMLUtilities.addTag("replace", getRequest().getEndReplace(), bfr);
		XMLUtilities.addTag("signout", getRequest().getEndSignout(), bfr);
		XMLUtilities.addTag("override", getRequest().getEndOverride(), bfr);
		XMLUtilities.addTag("userid", getRequest().getEndUserid(), bfr);
		XMLUtilities.addTag("tomember", getRequest().getEndTomember(), bfr);
		XMLUtilities.addTag("processor", getRequest().getEndProcessor(), bfr);
		bfr.append("</retrieve>");
	}

}
