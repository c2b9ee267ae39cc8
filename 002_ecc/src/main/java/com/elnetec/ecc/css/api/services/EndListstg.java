/*
 * Builds a liststg request for the stages of one environment. env is required. A null or empty
 * stage becomes the asterisk wildcard and is written back into the request, so a request with only
 * env set is sent with stage *.
 */
package com.elnetec.ecc.css.api.services;

import com.elnetec.ecc.core.util.MissingRequiredData;
import com.elnetec.ecc.core.util.XMLUtilities;

public class EndListstg extends AbstractEndevorCommand {
	private static final String END_LISTSTG = "EndListstg";
	private static final String ASTERISK = "*"; 

	public void genXML(StringBuffer bfr) throws MissingRequiredData {
		if (getRequest().getEndEnv() == null || getRequest().getEndEnv().length() == 0) {
			throw new MissingRequiredData("endEnv", END_LISTSTG);
		}
		if (getRequest().getEndStage() == null || getRequest().getEndStage().length() == 0) 
			getRequest().setEndStage(ASTERISK);

		bfr.append("<liststg>");
		XMLUtilities.addTag("env", getRequest().getEndEnv(), bfr);
		XMLUtilities.addTag("stage", getRequest().getEndStage(), bfr);
		bfr.append("</liststg>");
	}

}
