package com.elnetec.ecc.core.util;

import com.elnetec.frameworks.hostservices.common.logging.HostServicesLogger;
import com.elnetec.java.utilities.BidirectionalTextTranslatorBase;

/**
 * <strong>Description:</strong><br>
 * Base class for a response that may be received in multiple parts. It is
 * filled in with the return code, reason codes, last record flag and
 * number of jobs of the response.
 * 
 */
public abstract class XMLMultiRespService extends BidirectionalTextTranslatorBase implements XMLParseBase
{
	/** logger */
	private HostServicesLogger m_logger = new HostServicesLogger(XMLMultiRespService.class);
	
	/** return code returned */
	protected int m_rc;
	
	/** reason code returned */
	protected String m_reason;
	
	/** extended reason returned */
	protected String m_extreason;
	
	/** is last response */
	protected boolean m_isLastResponse = false;
	
	/** Number of jobs returned */
	protected int m_numberOfJesJobs;

	/**
	 * Accessor to obtain the return code of the response 
	 * @return The return code 
	 */
	public int getReturnCode()
	{
		return m_rc;
	}

	/**
	 * Accessor to obtain the associated message from the return code
	 * @return String The reason code
	 */
	public String getReasonCode()
	{
		return m_reason;
	}

	/**
	 * Accessor to obtain the associated message from the return code
	 * @return String The extended reason code
	 */
	public String getExtReasonCode()
	{
		return m_extreason;
	}

	/**
	 * Method that receives each element name and value so the class can be populated
	 * @param name - rc, reason, extreason, lastrec or NumberOfJobs
	 * @param obj - the value of the element
	 * @see com.elnetec.ecc.core.util.XMLParseBase#accept(java.lang.String, java.lang.Object)
	 */
	public void accept(String name, Object obj) 
	{
		if ("rc".equals(name))
		{
			// rc and NumberOfJobs must be integer text, otherwise NumberFormatException propagates
			// out of accept.
			m_rc = Integer.parseInt(obj.toString());
		}
		else if("reason".equals(name))
		{
			m_reason = obj.toString();
		}
		else if("extreason".equals(name))
		{
			m_extreason = obj.toString();
		}
		else if("lastrec".equals(name))
		{
			// Only "true", in any case, sets the flag; any other text clears it.
			m_isLastResponse = Boolean.parseBoolean(obj.toString());
		}
		else if("NumberOfJobs".equals(name))
		{
			m_numberOfJesJobs = Integer.parseInt(obj.toString());
		}
		else
		{
			// Unknown names are logged, not rejected, so subclasses must handle their own
			// elements.
			m_logger.error(String.format("Unexpected element '%s' encountered parsing %s.", name, getClass().getSimpleName()));
		}
	}

	/**
     * Determines if this is the last response.
     * @return true if it is the last response, false if not.
	 */
	public boolean isLastResponse()
	{
		// An rc above 4 other than 288 counts as an error and forces the last response. The field
		// is set, so it stays true afterwards. rc 0 to 4 and 288 leave the lastrec value in
		// charge.
		if ( m_rc > 4 && m_rc != 288 )
		{
			/** If we got an error status returned make this response look like the last... */
			m_isLastResponse = true;
		}

		return m_isLastResponse;
	}

	/**
	 * Returns the number of jes jobs, if applicable.
	 * @return number of jes jobs, if applicable
	 */
	public int getNumberOfJobs()
	{
		return m_numberOfJesJobs;
	}

	/**
	 * Appends this response to some other response.  Each class is required to
	 * implement this method to handle an append operation.  Primarily for methods
	 * that behave like file operations, multiple requests have been made and a
	 * single response has been desired.
	 * @param nextResponse - the next response to append to this response.
	 */
	public abstract void append(XMLMultiRespService nextResponse) throws ClassCastException;

}
