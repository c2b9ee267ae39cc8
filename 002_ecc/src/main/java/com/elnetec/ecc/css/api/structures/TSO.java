package com.elnetec.ecc.css.api.structures;

import com.elnetec.ecc.core.connections.Login;
import com.elnetec.ecc.core.connections.ScrambleResult;
import com.elnetec.ecc.core.util.MissingRequiredData;
import com.elnetec.ecc.core.util.XMLGenBase;

///////////////////////////////////////////////////////////////////////////////
//
// TSO
//
///////////////////////////////////////////////////////////////////////////////

public class TSO implements XMLGenBase
{
	// Members
	private String m_sysName;
	/**
	 * Required by genXML, which checks the members in declaration order from m_sysName to
	 * m_rgnSize and reports only the first one missing.
	 */
	private Login m_login;
	private String m_program;
	private String m_ipAddr;
	/**
	 * -1 marks the port as unset. genXML rejects only negative values, so 0 is accepted.
	 */
	private int m_port = -1;
	private String m_proc;
	/**
	 * May be empty. genXML rejects only null here, unlike the other text fields, which must be
	 * non-empty.
	 */
	private String m_acct;
	/**
	 * Uses the same -1 convention as m_port for the region size.
	 */
	private int m_rgnSize = -1;
	/**
	 * Optional: it is not validated and is only passed to the login when the XML is built.
	 */
	private String m_seapn;
		
	//*************************************************************************
	// Method:		setSysName
	//
	// Description:	Set the system name
	//
	// Parameters:	sysName		System name to set
	// 
	// Returns:		Nothing
	//*************************************************************************

	public void setSysName(String sysName)
	{
		m_sysName = sysName;
	}

	//*************************************************************************
	// Method:		setLogin
	//
	// Description:	Set the login
	//
	// Parameters:	login		login
	// 
	// Returns:		Nothing
	//*************************************************************************

	public void setLogin(Login login)
	{
		m_login = login;
	}

	//*************************************************************************
	// Method:		setProgram
	//
	// Description:	Set the program name
	//
	// Parameters:	program		program name
	// 
	// Returns:		Nothing
	//*************************************************************************

	public void setProgram(String program)
	{
		m_program = program;
	}

	//*************************************************************************
	// Method:		setIPAddress
	//
	// Description:	Set the IP address
	//
	// Parameters:	ipAddr	IP address
	// 
	// Returns:		Nothing
	//*************************************************************************

	public void setIPAddress(String ipAddr)
	{
		m_ipAddr = ipAddr;
	}

	//*************************************************************************
	// Method:		setPort
	//
	// Description:	Set the port
	//
	// Parameters:	port	port
	// 
	// Returns:		Nothing
	//*************************************************************************

	public void setPort(int port)
	{
		m_port = port;
	}

	//*************************************************************************
	// Method:		setProcedure
	//
	// Description:	Set the procedure name
	//
	// Parameters:	proc	procedure name
	// 
	// Returns:		Nothing
	//*************************************************************************

	public void setProcedure(String proc)
	{
		m_proc = proc;
	}

	//*************************************************************************
	// Method:		setAccountingInfo
	//
	// Description:	Set the accounting information
	//
	// Parameters:	acct	Accounting information
	// 
	// Returns:		Nothing
	//*************************************************************************

	public void setAccountingInfo(String acct)
	{
		m_acct = acct;
	}

	//*************************************************************************
	// Method:		setRegionSize
	//
	// Description:	Set the region size
	//
	// Parameters:	rgnSize	Region size
	// 
	// Returns:		Nothing
	//*************************************************************************

	public void setRegionSize(int rgnSize)
	{
		m_rgnSize = rgnSize;
	}

	//*************************************************************************
	// Method:		setSeapn
	//
	// Description:	Set the SEAPN
	//
	// Parameters:	seapn	SEAPN
	// 
	// Returns:		Nothing
	//*************************************************************************

	public void setSeapn(String seapn)
	{
		m_seapn = seapn;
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
		// Validate
		if (m_sysName == null || m_sysName.length() == 0)
			throw new MissingRequiredData("m_sysName", "TSO");
		else if (m_login == null)
			throw new MissingRequiredData("m_login", "TSO");
		else if (m_program == null || m_program.length() == 0)
			throw new MissingRequiredData("m_program", "TSO");
		else if (m_ipAddr == null || m_ipAddr.length() == 0)
			throw new MissingRequiredData("m_ipAddr", "TSO");
		else if (m_port < 0)
			throw new MissingRequiredData("m_port", "TSO");
		else if (m_proc == null || m_proc.length() == 0)
			throw new MissingRequiredData("m_proc", "TSO");
		else if (m_acct == null)
			throw new MissingRequiredData("m_acct", "TSO");
		else if (m_rgnSize < 0)
			throw new MissingRequiredData("m_rgnSize", "TSO");

		// Generate
		bfr.append("<tso>");
		bfr.append("<sysname>" + m_sysName + "</sysname>");
		// The login writes its own XML here, so its output sits between sysname and pgm. The
		// returned ScrambleResult decides whether a seapn element follows.
		ScrambleResult scrambleResult = m_login.getHCIXml(bfr, m_seapn, true);
		bfr.append("<pgm>" + m_program + "</pgm>");
		bfr.append("<ip>" + m_ipAddr + "</ip>");
		// Port and region size are written as decimal text.
		bfr.append("<port>" + String.valueOf(m_port) + "</port>");
		bfr.append("<proc>" + m_proc + "</proc>");
		bfr.append("<acct>" + m_acct + "</acct>");
		bfr.append("<rgnsize>" + String.valueOf(m_rgnSize) + "</rgnsize>");
		// The seapn element is written only for scramble method 2, and it carries getkLevel() from
		// the result, not m_seapn.
		if (scrambleResult != null && scrambleResult.getMethod() == 2)
			bfr.append("<seapn>" + scrambleResult.getkLevel() + "</seapn>");
		bfr.append("</tso>");
	}
}
