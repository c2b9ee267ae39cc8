/*
 * Builds a listenv request that always names the wildcard env, so no request field is read or
 * checked.
 */
package com.elnetec.ecc.css.api.services;

import com.elnetec.ecc.core.util.MissingRequiredData;

public class EndListenv extends AbstractEndevorCommand {

	@Override
	public void genXML(StringBuffer bfr) throws MissingRequiredData {
		bfr.append("<listenv>");
		bfr.append("<env>*"); // use wildcard to list all environments
		bfr.append("</env>");
		bfr.append("</listenv>");

	}

}
