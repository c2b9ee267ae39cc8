/*
 * Builds the display request for one member and merges a reply that arrives in several parts.
 * genXML checks env, system, subsys, type, stage and member in that order, and throws
 * MissingRequiredData for the first one that is null or empty. It then writes a display element
 * with those tags plus vv and ll, which are not checked. append folds each later reply into this
 * object: the first result's data grows, the return code keeps the highest value seen, and the
 * last-response flag follows the newest reply.
 */
package com.elnetec.ecc.css.api.services;

import com.elnetec.ecc.core.util.MissingRequiredData;
import com.elnetec.ecc.core.util.XMLMultiRespService;
import com.elnetec.ecc.core.util.XMLUtilities;
import com.elnetec.ecc.css.api.structures.EndElement;
import com.elnetec.java.utilities.IOUtilities;

public class EndDisplay extends AbstractEndevorCommand {
	private static final String END_DISPLAY = "EndDisplay";

	/**
	 * The checks run in a fixed order, so a request lacking both system and member reports only
	 * endSystem.
	 */
	public void genXML(StringBuffer bfr) throws MissingRequiredData {
		if (getRequest().getEndEnv() == null || getRequest().getEndEnv().length() == 0) {
			throw new MissingRequiredData("endEnv", END_DISPLAY);
		}
		if (getRequest().getEndSystem() == null || getRequest().getEndSystem().length() == 0) {
			throw new MissingRequiredData("endSystem", END_DISPLAY);
		}
		if (getRequest().getEndSubsys() == null || getRequest().getEndSubsys().length() == 0) {
			throw new MissingRequiredData("endSubsys", END_DISPLAY);
		}
		if (getRequest().getEndType() == null || getRequest().getEndType().length() == 0) {
			throw new MissingRequiredData("endType", END_DISPLAY);
		}
		if (getRequest().getEndStage() == null || getRequest().getEndStage().length() == 0) {
			throw new MissingRequiredData("endStage", END_DISPLAY);
		}
		if (getRequest().getEndMember() == null || getRequest().getEndMember().length() == 0) {
			throw new MissingRequiredData("endmember", END_DISPLAY);
		}

		bfr.append("<display>");
		XMLUtilities.addTag("env", getRequest().getEndEnv(), bfr);
		XMLUtilities.addTag("system", getRequest().getEndSystem(), bfr);
		XMLUtilities.addTag("subsys", getRequest().getEndSubsys(), bfr);
		XMLUtilities.addTag("type", getRequest().getEndType(), bfr);
		XMLUtilities.addTag("stage", getRequest().getEndStage(), bfr);
		XMLUtilities.addTag("member", getRequest().getEndMember(), bfr);
		XMLUtilities.addTag("vv", getRequest().getEndVV(), bfr);
		XMLUtilities.addTag("ll", getRequest().getEndLL(), bfr);
		bfr.append("</display>");
	}

	@Override
	public void append(XMLMultiRespService nextResponse) throws ClassCastException {
		// A reply of another command type throws ClassCastException here. Both replies must hold
		// at least one result, and the first result must be an EndElement.
		EndDisplay nextEndDisplay = (EndDisplay) nextResponse;
		Object[] newObjects = nextEndDisplay.getResults().getObjects().toArray();
		StringBuffer newData = ((EndElement) newObjects[0]).getDataInput();
		
		// An empty later part adds nothing, not even the line delimiter, so no blank lines pile up
		// between parts.
		if (newData.length()>0) {
			Object[] objects = getResults().getObjects().toArray();
			((EndElement) objects[0]).getDataInput().append(IOUtilities.LINE_DELIMITER);
			((EndElement) objects[0]).getDataInput().append(newData);
		}
		// The test is strictly greater, so on a tie the earlier reason is kept. Codes 4 then 4
		// keep the first reason; codes 4 then 8 take the second.
		if (nextEndDisplay.getReturnCode()>m_rc) {
			m_rc = nextEndDisplay.getReturnCode();
			m_reason = nextEndDisplay.getReasonCode();
		}
		// This is set from every reply, so the flag always reflects the part appended most
		// recently.
		m_isLastResponse = nextEndDisplay.isLastResponse();
	}

}
