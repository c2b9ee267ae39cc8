package com.elnetec.ecc.css.api.structures;

import com.elnetec.ecc.core.util.XMLParseBase;

///////////////////////////////////////////////////////////////////////////////
//
// Section
//
///////////////////////////////////////////////////////////////////////////////

public class Section implements XMLParseBase
{
	// Members
	private String m_name;
	private String m_compDate;
	private String m_compTime;
	private String m_memrc;
	private String m_language;

	//*************************************************************************
	// Method:		getName
	//
	// Description:	get the program name
	//
	// Returns:		prog pgm name
	//*************************************************************************

	public String getName()
	{
		return(m_name);
	}

	//*************************************************************************
	// Method:		getCompileDate
	//
	// Description:	get the compilation date
	//
	// Returns:		Compilation date.
	//*************************************************************************

	public String getCompileDate()
	{
		return(m_compDate);
	}

	//*************************************************************************
	// Method:		getCompileTime
	//
	// Description:	get the compilation time
	//
	// Returns:		Compilation time.
	//*************************************************************************

	public String getCompileTime()
	{
		return(m_compTime);
	}

	//*************************************************************************
	// Method:		getCompilerReturnCode
	//
	// Description:	get the compiler return code
	//
	// Returns:		Compiler return code.
	//*************************************************************************

	public String getCompilerReturnCode()
	{
		return(m_memrc);
	}

	//*************************************************************************
	// Method:		getLanguage
	//
	// Description:	get the language
	//
	// Returns:		language
	//*************************************************************************

	public String getLanguage()
	{
		return(m_language);
	}

	//*************************************************************************
	// Method:		accept
	//
	// Description:	Process the name-object pair if known.
	//
	// Parameters:	name	Name of the results field.
	//				obj		Parsed object for the field.
	//
	// Returns:		Nothing
	//*************************************************************************

	public void accept(String name, Object obj)
	{
		if (name.equals("name"))
			m_name = obj.toString().trim();
		else if (name.equals("compdate"))
			m_compDate = obj.toString().trim();
		else if (name.equals("comptime"))
			m_compTime = obj.toString().trim();
		else if (name.equals("memrc"))
			m_memrc = obj.toString().trim();
		else if (name.equals("language"))
			m_language = obj.toString().trim();
	}
}
