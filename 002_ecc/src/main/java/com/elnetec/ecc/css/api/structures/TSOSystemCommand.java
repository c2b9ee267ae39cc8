package com.elnetec.ecc.css.api.structures;

import com.elnetec.ecc.core.util.MissingRequiredData;
import com.elnetec.ecc.core.util.XMLUtilities;

public class TSOSystemCommand extends SystemCommand
{
	/**
	 * TSOCancelSystemCommand writes the same tsocmd wrapper literally, without these constants.
	 */
	private static final String TAG_TSO_COMMAND = "tsocmd";
	private static final String TAG_COMMAND = "command";
	
	//*************************************************************************
	// Method:		TSOSystemCommand
	//
	// Description:	Basic constructor
	//
	// Parameters:	command		Command
	//*************************************************************************
	
	public TSOSystemCommand(String command)
	{
		super(command);
	}

	/////////////////////////////////////////////////////////////////////////
	// Method:		genXML
	//
	// Description:	Generate the request XML output as a line for the specific service
	//				based on the members of the specific service's type.
	//
	// Parameters:	bfr		String buffer to build text in.  All line terminators
	//						are "\n".
	// 
	// Throws:	MissingRequiredData	see the base class definition for a description of
	//								when this exception is thrown.
	//
	// Returns:	Nothing
	// 
	@Override
	public void genXML(StringBuffer bfr) throws MissingRequiredData
	{
		// Validation
		if (m_command == null || m_command.length() == 0)
			throw new MissingRequiredData("m_command", "Cmd");
		
		// Generate XML
		XMLUtilities.addBeginTag(TAG_TSO_COMMAND, bfr);
		// A null or empty command is rejected above. Otherwise it is wrapped as a command element
		// inside a tsocmd element.
		XMLUtilities.addTag(TAG_COMMAND, m_command, bfr);
		XMLUtilities.addEndTag(TAG_TSO_COMMAND, bfr);
	}
}
