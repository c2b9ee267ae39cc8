/*
 * Builds the generate request for one member at a given vv and ll. All eight fields from env
 * through ll must be non-null and non-empty. Override may be absent, but if present it must be
 * exactly Y or N. A null processor is replaced by an empty string in the request itself. The
 * genmembr element is then written with every field, including ccid and comment, which are not
 * checked.
 */
package com.elnetec.ecc.css.api.services;

import com.elnetec.ecc.core.util.MissingRequiredData;
import com.elnetec.ecc.core.util.XMLUtilities;

public class EndGenerate extends AbstractEndevorCommand {
	private static final String ENDGENERATE = "EndGenerate";
	
	private String EMPTY_STRING = "";
	
	public void genXML(StringBuffer bfr) throws MissingRequiredData {
		if (getRequest().getEndEnv() == null || getRequest().getEndEnv().length() == 0) {
			throw new MissingRequiredData("endEnv", ENDGENERATE);
		}
		if (getRequest().getEndSystem() == null || getRequest().getEndSystem().length() == 0) {
			throw new MissingRequiredData("endSystem", ENDGENERATE);
		}
		if (getRequest().getEndSubsys() == null || getRequest().getEndSubsys().length() == 0) {
			throw new MissingRequiredData("endSubsys", ENDGENERATE);
		}
		if (getRequest().getEndType() == null || getRequest().getEndType().length() == 0) {
			throw new MissingRequiredData("endType", ENDGENERATE);
		}
		if (getRequest().getEndStage() == null || getRequest().getEndStage().length() == 0) {
			throw new MissingRequiredData("endStage", ENDGENERATE);
		}
		if (getRequest().getEndMember() == null || getRequest().getEndMember().length() == 0) {
			throw new MissingRequiredData("endMember", ENDGENERATE);
		}
		if (getRequest().getEndVV() == null || getRequest().getEndVV().length() == 0) {
			throw new MissingRequiredData("endVV", ENDGENERATE);
		}
		if (getRequest().getEndLL() == null || getRequest().getEndLL().length() == 0) {
			throw new MissingRequiredData("endLL", ENDGENERATE);
		}
		// Only a non-null value is tested, and the match is case-sensitive. A present value such
		// as y or YES throws MissingRequiredData, while null passes through.
		if (getRequest().getEndOverride() != null && !getRequest().getEndOverride().equals("Y") && !getRequest().getEndOverride().equals("N")) {
			throw new MissingRequiredData("endOverride", ENDGENERATE);		
		}
		// This changes the request object itself, so anything that reads the request after this
		// call sees an empty processor instead of null.
		if (getRequest().getEndProcessor() == null) {
			// no processor group given: send an empty one
			getRequest().setEndProcessor(EMPTY_STRING);
		}
		
		// The tag order here fixes the element layout. ccid, comment and override are written as
		// given, and override may still be null.
		bfr.append("<genmembr>");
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
		XMLUtilities.addTag("override", getRequest().getEndOverride(), bfr);
		XMLUtilities.addTag("processor", getRequest().getEndProcessor(), bfr);
		bfr.append("</genmembr>");	
	}
}
