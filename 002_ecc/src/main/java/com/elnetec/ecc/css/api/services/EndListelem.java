/*
 * Builds a listelem request that names one member. Each of env, system, subsys, type, stage and
 * member must be non-null and non-empty, and the first failing check throws MissingRequiredData
 * with that field's name. No field is filled with a wildcard here, unlike the subsystem, stage and
 * type list requests. Nothing is appended until every check passes, so a rejected call leaves the
 * buffer untouched.
 */
package com.elnetec.ecc.css.api.services;

import com.elnetec.ecc.core.util.MissingRequiredData;
import com.elnetec.ecc.core.util.XMLUtilities;

public class EndListelem extends AbstractEndevorCommand {
	private static final String END_LISTELEM = "EndListelem";

	public void genXML(StringBuffer bfr) throws MissingRequiredData {
		if (getRequest().getEndEnv() == null || getRequest().getEndEnv().length() == 0) {
			throw new MissingRequiredData("endEnv", END_LISTELEM);
		}
		if (getRequest().getEndSystem() == null || getRequest().getEndSystem().length() == 0) {
			throw new MissingRequiredData("endSystem", END_LISTELEM);
		}
		if (getRequest().getEndSubsys() == null || getRequest().getEndSubsys().length() == 0) {
			throw new MissingRequiredData("endSubsys", END_LISTELEM);
		}
		if (getRequest().getEndType() == null || getRequest().getEndType().length() == 0) {
			throw new MissingRequiredData("endType", END_LISTELEM);
		}
		if (getRequest().getEndStage() == null || getRequest().getEndStage().length() == 0) {
			throw new MissingRequiredData("endStage", END_LISTELEM);
		}
		if (getRequest().getEndMember() == null || getRequest().getEndMember().length() == 0) {
			// The field name reported here is endmember in lower case, as it stands.
			throw new MissingRequiredData("endmember", END_LISTELEM);
		}

		bfr.append("<listelem>");
		XMLUtilities.addTag("env", getRequest().getEndEnv(), bfr);
		XMLUtilities.addTag("system", getRequest().getEndSystem(), bfr);
		XMLUtilities.addTag("subsys", getRequest().getEndSubsys(), bfr);
		XMLUtilities.addTag("type", getRequest().getEndType(), bfr);
		XMLUtilities.addTag("stage", getRequest().getEndStage(), bfr);
		XMLUtilities.addTag("member", getRequest().getEndMember(), bfr);
		bfr.append("</listelem>");
	}

}
