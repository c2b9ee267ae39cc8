package com.elnetec.ecc.css.api.services;

import com.elnetec.ecc.core.util.IJCLParser;
import com.elnetec.ecc.core.util.IJCLParserStep;
import com.elnetec.ecc.core.util.MissingRequiredData;
import com.elnetec.ecc.core.util.XMLGenBase;
import com.elnetec.ecc.core.util.XMLParseBase;
import com.elnetec.ecc.css.api.structures.JCLParserError;
import com.elnetec.ecc.css.api.structures.JCLParserJobDesc;
import com.elnetec.ecc.css.api.structures.JCLParserMsgBlock;

import java.util.ArrayList;
import java.util.List;

/**
 * A JCLParser object contains request arguments for a JCL parse operation
 */

public class JCLParser implements XMLGenBase, XMLParseBase, IJCLParser
{
	/*----------------------------------------------------------------------
	* Private Instance Fields
	*----------------------------------------------------------------------
	*/
	// request fields
	private String 		  m_datasetName;      // member to parse
	/**
	 * Member within m_datasetName; genXML requires both to be non-empty.
	 */
	private String 		  m_memberName;
	/**
	 * Created on the first add; null and empty both mean no proclist is sent.
	 */
	private List<String>  m_procList; 	      // list of proclibs
	/**
	 * Compared case-insensitively with "short"; any other value, including null, leaves the
	 * control tag out.
	 */
	private String		  m_parserRespType;   // requested response type, "short" for a short response
	
	// return fields from api
	private int 		 	m_returnCode;        // returnCode
	private String 		 	m_reasonCode;        // reasonCode
	private JCLParserMsgBlock 	m_parserMsgBlock;    // contains parser messages
	private JCLParserJobDesc  m_jobDesc;         // parsed jcl info
	/**
	 * Stays false until a "lastrec" tag arrives; Boolean.parseBoolean treats any text other than
	 * "true" (in any case) as false.
	 */
	private boolean 		m_isLastResponse;
	
	
	/*----------------------------------------------------------------------
	* Constructor
	*----------------------------------------------------------------------
	*/
	public JCLParser()
	{
	}
	
	
	/*----------------------------------------------------------------------
	* Public methods for setting field values for the request
	*----------------------------------------------------------------------
	*/
	/**
	 * Setting the dataset value
	 * @param m_datasetName dataset name
	 */
	public void setDatasetName(String m_datasetName) 
	{
		this.m_datasetName = m_datasetName;
	}
	
	/**
	 * Setting the member value
	 * @param m_memberName member name
	 */
	public void setMemberName(String m_memberName) 
	{
		this.m_memberName = m_memberName;
	}
	
	/**
	 * Add a single proclib to the list
	 */
	public void addProclib(String procLibName)
	{
		// check if null or empty
		if ((procLibName == null) || (procLibName.length() == 0))
			return;
		
		// ensure the proclist object exists
		if (m_procList == null)
			m_procList = new ArrayList<String>();
		
		// add the proclib
		m_procList.add(procLibName);
	}
	
	/**
	 * Add a list of proclibs to the list
	 */
	public void addProcLibs(List<String> procLibList)
	{
		// check if null
		if (procLibList == null)
			return;
		
		// ensure the proclist object exists
		if (m_procList == null)
			m_procList = new ArrayList<String>();
		
		// add the proclibs
		m_procList.addAll(procLibList);
	}	
	
	/**
	 * Setting the parser response type
	 */
	public void setParserResponseType(String responseType) 
	{
		this.m_parserRespType = responseType;
	}	
	
	
	/*----------------------------------------------------------------------
	* Public methods for getting response values
	*----------------------------------------------------------------------
	*/
	/**
	 * @return the m_returnCode
	 */
	public int getReturnCode() {
		return m_returnCode;
	}

	/**
	 * @return the m_reasonCode
	 */
	public String getReasonCode() {
		return m_reasonCode;
	}

	/**
	 * @return the m_parserMsgBlock
	 */
	public JCLParserMsgBlock getParserMsgBlock() {
		return m_parserMsgBlock;
	}

	/**
	 * @return the m_jobDesc
	 */
	public JCLParserJobDesc getJobDesc() {
		return m_jobDesc;
	}

	
	public boolean isLastResponse()
	{
		return m_isLastResponse;
	}
	
	
	/*----------------------------------------------------------------------
	* Public interface implementation methods
	*----------------------------------------------------------------------
	*/
	/**
	 * From the XMLGenBase Interface
	 * Generate XML for request
	 * <jclparse>
	 *   <control>short</control><!--optional - only when the response type is "short"-->
	 *   <dsn></dsn>
	 *   <member></member>
	 *   <proccount></proccount>
	 *   <proclist>
	 *     <proclib></proclib>
	 *   </proclist>
	 * </jclparse>
	 */
	public void genXML(StringBuffer bfr) throws MissingRequiredData
	{
		// check for required data
		if ((m_datasetName == null) || (m_datasetName.length() == 0))
			throw new MissingRequiredData("datasetName", "JCLParse");
		// Dataset is checked before member, so when both are missing the exception names
		// datasetName; nothing is appended before both checks pass.
		if ((m_memberName == null) || (m_memberName.length() == 0))
			throw new MissingRequiredData("memberName", "JCLParse");
	
		// start tag
		bfr.append("<jclparse>");	
		
		// add the optional control tag, if specfied by user
		if(m_parserRespType != null && m_parserRespType.equalsIgnoreCase("short")) 
			bfr.append("<control>short</control>");
		
		// dataset
		bfr.append("<dsn>" + m_datasetName + "</dsn>");
		// member
		bfr.append("<member>" + m_memberName + "</member>");
		
		// proccount and proclist are written together and only when at least one proclib exists;
		// the count equals the number of proclib entries, e.g. two proclibs give
		// <proccount>2</proccount>.
		if (m_procList != null)
		{
			if (!m_procList.isEmpty())
			{
				bfr.append("<proccount>" + m_procList.size() + "</proccount>");
				bfr.append("<proclist>");
				for (String procName: m_procList)
					bfr.append("<proclib>" + procName + "</proclib>");
				bfr.append("</proclist>");
			}
		}
		
		// close the request
		bfr.append("</jclparse>");
	}
	
	
	/**
	 * From the XMLParseBase Interface
	 * Handle XML response data from host
	 * <rc></rc>
	 * <reason></reason>
	 * <jobdesc></jobdesc>
	 * <parsermsgblock></parsermsgblock>
	 * <lastrec></lastrec>
	 */
	public void accept(String tag, Object data)
	{
		// Unknown tags are ignored; a non-numeric rc throws NumberFormatException.
		if (tag.equals("rc")) 
		{
			m_returnCode = Integer.parseInt(data.toString());
		}	
		else if (tag.equals("reason")) 
		{
			m_reasonCode = data.toString();
		}
		else if (tag.equals("jobdesc")) 
		{
			// A jobdesc of any other type is ignored, which leaves any earlier job description in
			// place.
			if (data instanceof JCLParserJobDesc)
				m_jobDesc =((JCLParserJobDesc) data);
		}
		else if (tag.equals("parsermsgblock")) 
		{
			// Likewise, a message block of another type is ignored.
			if (data instanceof JCLParserMsgBlock)
				m_parserMsgBlock =((JCLParserMsgBlock) data);
		}
		else if (tag.equals("lastrec")) 
			m_isLastResponse = Boolean.parseBoolean(data.toString());
	}	
	
	
	/*----------------------------------------------------------------------
	* Public interface implementation methods
	*----------------------------------------------------------------------
	*/
	/**
	 * From the IJCLParser Interface
	 * @return - Job name, or null if no job description was received
	 */
	public String getJobName()
	{
		// Stays null when no job description was received.
		String jobName = null;
		
		if (m_jobDesc != null)
			jobName = m_jobDesc.getJobName();
		
		return jobName;
	}
	
	
	/**
	 * From the IJCLParser Interface
	 * @return - List of all the steps in the job, empty if no job description was received
	 */
	public List<IJCLParserStep> getSteps()
	{
		// Starts as an empty list so callers never get null without a jobdesc; with one, whatever
		// the job description returns is passed back.
		List<IJCLParserStep> steps = new ArrayList<IJCLParserStep>();
		
		if (m_jobDesc != null)
			steps = m_jobDesc.getSteps();
		
		return steps;
	}
	
	
	/**
	 * From the IJCLParser Interface
	 * @return - true if the host returned a return code greater than zero
	 */
	public boolean hasError()
	{
		// Only positive return codes count as errors; 0 and negative values do not.
		if (m_returnCode > 0)
			return true;
		else
			return false;
	}	
	
	
	/**
	 * From the IJCLParser Interface
	 * @return - parser returncode if there are errors
	 */
	public int getParserReturnCode()
	{
		// Stays 0 when no message block or no parser error was received.
		int rc = 0;
		
		if (m_parserMsgBlock != null)
		{
			JCLParserError error = m_parserMsgBlock.getParserError();
			
			if (error != null)
				rc = error.getParserReturnCode();
		}

		return rc;
	}

	
	/**
	 * From the IJCLParser Interface
	 * @return - parser message if there are errors
	 */
	public String getParserMessage()
	{
		// Stays null when no message block or no parser error was received.
		String msg = null;
		
		if (m_parserMsgBlock != null)
		{
			JCLParserError error = m_parserMsgBlock.getParserError();
			
			if (error != null)
				msg  = error.getParserMessage();
		}
		
		return msg;
	}	
}
