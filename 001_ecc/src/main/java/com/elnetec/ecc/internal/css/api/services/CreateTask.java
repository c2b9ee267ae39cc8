package com.elnetec.ecc.internal.css.api.services;

import com.elnetec.ecc.core.util.MissingRequiredData;
import com.elnetec.ecc.core.util.XMLGenBase;
import com.elnetec.ecc.core.util.XMLParseBase;

/**
 * *****************************************************************************
 * The CreateTask is used to ask the CSS Server to create a TP Task.
 * 
 * ******************************************************************************
 */

public class CreateTask implements XMLGenBase, XMLParseBase
{
	// Private Data

	// The request
	private String m_ProgramName;

	// The response
	private int m_ReturnCode;
	private String m_Reason;
	/**
	 * The task ID stays null until a "taskid" segment is accepted.
	 */
	private String m_TaskId;

	/**
	 * *********************************************************************
	 * Setter for the program name
	 * 
	 * @param programName
	 ***********************************************************************/
	public void setProgramName(String programName)
	{
		m_ProgramName = programName;
	}

	/**
	 * *********************************************************************
	 * Getter for the return code
	 * 
	 * @return the return code
	 ***********************************************************************/
	public int getReturnCode()
	{
		// The value is 0 both before a response and for a received rc of 0.
		return m_ReturnCode;
	}

	/**
	 * *********************************************************************
	 * Getter for the reason code
	 * 
	 * @return the reason code
	 ***********************************************************************/
	public String getReasonCode()
	{
		return m_Reason;
	}

	/**
	 * *********************************************************************
	 * Getter for the task ID.
	 * 
	 * @return the task ID
	 ***********************************************************************/
	public String getTaskId()
	{
		return m_TaskId;
	}

	/***************************************************************************
	 * Implementation for the genXML method.
	 * 
	 * @param bfr
	 *            The string buffer to contain the XML
	 **************************************************************************/
	public void genXML(StringBuffer bfr) throws MissingRequiredData
	{
		// Build the 'createtask' tag section of XML
		// <createtask><program>...</program></createtask>

		bfr.append("<createtask>");

		// Tack on the program name.
		bfr.append("<program>");
		// The program name is appended as is, with no XML escaping, and a null name produces the
		// text "null" inside the program tag.
		bfr.append(m_ProgramName);
		bfr.append("</program>");

		// Close out the main '<createtask>' tag
		bfr.append("</createtask>");

	}

	/**
	 * *********************************************************************
	 * API call to notify a listening class that an XML segment has been received.
	 * 
	 * @param name
	 *            - If the tag is identified w/ an object that will implement the
	 *            XMLParseBase - A constant value representing the Object is contained in
	 *            the name.
	 * @param obj
	 *            - the Object that contains the XML segement.
	 ***********************************************************************/
	public void accept(String name, Object obj)
	{
		// Look for the return code
		if (name.equals("rc"))
		{
			// The rc text must be a decimal integer, or parseInt throws NumberFormatException out
			// of accept.
			this.m_ReturnCode = Integer.parseInt(obj.toString());
		}
		else
			// Look for the reason code
			if (name.equals("reason"))
			{
				this.m_Reason = obj.toString();
			}
			else
				// Look for the task ID
				if (name.equalsIgnoreCase("taskid"))
				{
					// Only the task ID tag is matched ignoring case, so "TaskID" and "taskid" both
					// work, while "rc" and "reason" must match exactly.
					this.m_TaskId = obj.toString();
				}
	}

}
