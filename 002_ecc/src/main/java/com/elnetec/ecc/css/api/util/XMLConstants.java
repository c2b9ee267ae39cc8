package com.elnetec.ecc.css.api.util;

/**
 * Constants used in XML processing.
 */
public class XMLConstants
{

	/**
	 * VSAM allocation flag
	 */
	public static final String ALLOC_VSAM = "allocvsam";

	/**
	 * CC_REPO tag
	 */
	public static final String CC_REPO = "ccrepo";

	/**
	 * Data set name tag
	 */
	public static final String DSN = "dsn";

	/**
	 * Extended reason for failure
	 */
	public static final String EXT_REASON = "extreason";

	/**
	 * Management Class
	 */
	public static final String MGMT_CLASS = "mngclass";

	/**
	 * Output Location
	 */
	public static final String OUTPUT_LOC = "outputloc";

	/**
	 * Return code
	 */
	public static final String RC = "rc";

	/**
	 * Reason for failure
	 */
	public static final String REASON = "reason";

	/**
	 * Workfile count
	 */
	public static final String WORK_COUNT = "workcount";

	/**
	 * Workfile filename
	 */
	public static final String WORK_FILE = "workfile";

	/**
	 * Shared spellings of the yes and no values, so every caller uses the same single letters.
	 */
	public static final String Y = "Y";
	public static final String N = "N";

	/**
	 * Private so this class serves only as a holder of constants.
	 */
	private XMLConstants()
	{
		//prevent instantiation
	}
}
