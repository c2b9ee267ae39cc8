package com.elnetec.ecc.css.api.structures;

import com.elnetec.ecc.core.util.MissingRequiredData;
import com.elnetec.ecc.core.util.XMLGenBase;
import com.elnetec.ecc.core.util.XMLMultiRespService;

///////////////////////////////////////////////////////////////////////////////
//
// Single system Command
//
///////////////////////////////////////////////////////////////////////////////

public class SystemCommand extends XMLMultiRespService implements XMLGenBase
{
	// Members
	protected String m_command;
	
	//*************************************************************************
	// Method:		SystemCommand
	//
	// Description:	Basic constructor
	//
	// Parameters:	command		Command
	//*************************************************************************
	
	public SystemCommand(String command)
	{
		// The command is not checked here; TSOSystemCommand.genXML rejects a null or empty one.
		m_command = command;
	}
	
	//*************************************************************************
	// Method:		SystemCommand
	//
	// Description:	Disable Default constructor
	//*************************************************************************
	
	@SuppressWarnings("unused")
	private SystemCommand()
	{
		// Private so that no instance can be built without a command string.
		this(null);
	}
	
	/////////////////////////////////////////////////////////////////////////
	// Method:		accept
	//
	// Description:	Process the name-object pair if known.  If the specific
	//				object handles multiple response packets, the overriding
	//				class is responsible for setting m_isLastResponse.
	//
	// Parameters:	name		Name of the response data.
	//				obj			Parsed object for the data.
	//
	// Returns:		Nothing
	// 
	@Override
	public void accept(String name, Object obj)
	{
		// Only lastrec is handled. Boolean.parseBoolean returns true only for "true" in any case,
		// so any other text marks the response as not last. Other tags are ignored.
		if (name.equals("lastrec"))
			m_isLastResponse = Boolean.parseBoolean(obj.toString());
	}
	
	/////////////////////////////////////////////////////////////////////////
	// Method:		append
	//
	// Description: append this response to a previous response of this type
	//				(for service comands).
	//
	// Parameters:	nextResponse - next response
	//
	// Returns:     Nothing
	// 
	@Override
    public void append(XMLMultiRespService nextResponse) throws ClassCastException
	{
		
	}
	
	//*************************************************************************
	// Method:		getCommand
	//
	// Description:	Return the command
	//
	// Returns:		String		command
	//*************************************************************************
	
	public String getCommand()
	{
		return (m_command);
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
	}
}
