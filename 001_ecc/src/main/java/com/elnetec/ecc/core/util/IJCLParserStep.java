package com.elnetec.ecc.core.util;

/**
 * One step of a parsed JCL job, as listed by IJCLParser.getSteps().
 */
public interface IJCLParserStep
{
	public String getStepName();
	public String getProgramName();
	
	// convenience methods to check for lower level details about the jcl
	public boolean isDB2();
	public boolean isIMS();
	
}
