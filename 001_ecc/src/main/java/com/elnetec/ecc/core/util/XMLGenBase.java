package com.elnetec.ecc.core.util;

/**
 * This base class should be used for XML generating
 * classes.
 *
 */
public interface XMLGenBase
{
	/** Maximum message length */
	public static final int MAX_MSG_LENGTH = 29850;
	
	/**
     * This method implements the routine to generate the XML in the
     * string buffer passed in.
     * @param bfr - the work area
     * @throws MissingRequiredData if a required XML element is missing.
	 */
	public void genXML(StringBuffer bfr) throws MissingRequiredData;
    
}
