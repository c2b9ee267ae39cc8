package com.elnetec.ecc.core.util;

import java.util.List;

/**
 * Object representing the parsed JCL. 
 */
public interface IJCLParser
{
	/**
	 * int returnCode
	 * @return int Return code
	 */
	public int getReturnCode();
	
	/**
	 * String reasonCode
	 * @return String Reason code
	 */
	public String getReasonCode();
	
	/**
	 * String jobname
	 * @return String jobname
	 */
	public String getJobName();
	
	/**
	 * List<IJCLParserStep> steps
	 * @return List<IJCLParserStep> JCL Steps
	 */
	public List<IJCLParserStep> getSteps();
	
	/**
	 * Convenience accessor to check if errors reported
	 * @return true if errored
	 */
	public boolean hasError();
	
	/**
	 * Internal parser error code.  Not host web or socket error
	 * @return int errorCode
	 */
	public int getParserReturnCode();
	
	/**
	 * parser error message
	 * @return String message
	 */
	public String getParserMessage();
	
}
