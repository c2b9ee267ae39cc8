package com.elnetec.ecc.css.api.structures;

import com.elnetec.ecc.core.util.MissingRequiredData;
import com.elnetec.ecc.core.util.XMLUtilities;

/**
 * Class for issuing a system command to the zOS system
 *
 */
public class ZOSSystemCommand extends SystemCommand
{

	/*
	 * Message Tags
	 */
	private static final String TAG_SYS_COMMAND = "syscmd";
	private static final String TAG_COMMAND = "cmd";
	
	public ZOSSystemCommand(String command)
	{
		super(command);
	} 
		
	/**
	 * Convert to XML representation
	 * @param bfr		buffer to append to
	 * @exception MissingRequiredData thrown if command is missing
	 */
	@Override
	public void genXML(StringBuffer bfr) throws MissingRequiredData
	{
		// A null or empty command is rejected before any tag is appended, so the buffer never gets
		// a partial element.
		if (m_command == null || m_command.length() == 0)
		{
			throw new MissingRequiredData("m_command", "Cmd");
		}
		
		// The syscmd element is nested inside the cmd element.
		XMLUtilities.addBeginTag(TAG_COMMAND, bfr);
		XMLUtilities.addTag(TAG_SYS_COMMAND, m_command, bfr);
		XMLUtilities.addEndTag(TAG_COMMAND, bfr);
	}
}
