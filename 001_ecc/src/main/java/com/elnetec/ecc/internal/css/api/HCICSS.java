package com.elnetec.ecc.internal.css.api;

import com.elnetec.ecc.core.util.DebugUtilities;
import com.elnetec.ecc.core.util.XMLGenBase;
import com.elnetec.ecc.core.util.XMLParseBase;

/**
 * *****************************************************************************
 * Class that holds the requests/responses to the CSS server Requests to the CSS server
 * implement the XMLGenBase Responses from the CSS server implement the XMLParseBase
 * 
 * ******************************************************************************
 */

public class HCICSS implements XMLParseBase
{
	// Private Data

	// The request
	private Object m_Request = null;

	// The response
	private Object m_Response = null;

	// Diagnostic codes
	private int m_rc = 0;
	/**
	 * The reason stays null until a "reason" segment arrives, and m_rc stays 0 until an "rc"
	 * segment arrives.
	 */
	private String m_reason = null;

	// A flag to note that this is the last request
	private boolean m_isLastRequest = false;

	/***************************************************************************
	 * Setter for the request CSS server.
	 * 
	 * @param request
	 *            the request object. The request implements the XMLGenBase
	 **************************************************************************/
	public void setRequest(Object request)
	{
		// Make sure this is something that understands how to generate itself
		// as XML
		if (request instanceof XMLGenBase) m_Request = request;
	}

	/***************************************************************************
	 * Generate the XML (specifically the CSS XML part) for the request
	 **************************************************************************/
	public String genXML()
	{
		// Build the 'css' start tag
		// We assume this will be the last request
		m_isLastRequest = true;

		// Allocate a buffer to hold the request
		StringBuffer bfr = new StringBuffer("<CSS>");

		// Generate the request; any exception is logged and passed on to the caller
		try
		{
			// Evidently we do have a request
			Object object = m_Request;

			// If the object is something that understand how to communicate
			// with the CSS then do it
			if (object instanceof XMLGenBase)
			{
				// Cast the object into something we know will have the genXML
				// method
				XMLGenBase request = (XMLGenBase) object;

				// Generate the XML for the request
				// This should tack the actual request tag onto the string
				request.genXML(bfr);
			}
		}

		catch (Exception ex)
		{
			// Give the exception to the debug utilities
			DebugUtilities.printException("An exception occurred while generating a message to send to the mainframe.",
				ex);
			throw new IllegalStateException("Unable to generate the message to send to the mainframe.", ex);
		}

		// Close out the main 'CSS' tag
		// Now we have:
		// <CSS><'pingtest', for example></pingtest></CSS>
		bfr.append("</CSS>");

		// Convert this into a string
		String data = bfr.toString();

		// Give this back to the caller
		return data;

	}

	/**
	 * *********************************************************************
	 * Getter for the return code from CSS This value will only be populated after the
	 * request was sent to CSS.
	 * 
	 * @return the return code from the request.
	 ***********************************************************************/
	public int getReturnCode()
	{
		// The value is 0 both before any response and for a received rc of 0, so the two cases
		// look the same to callers.
		return m_rc;
	}

	/**
	 * *********************************************************************
	 * Getter for the reason code. Like the return code, this will only be populated after
	 * the request/response from CSS has been sent.
	 * 
	 * @return the reason code
	 ***********************************************************************/
	public String getReasonCode()
	{
		return m_reason;
	}

	/**
	 * *********************************************************************
	 * Getter to see whether or not this is the last request.
	 * 
	 * @return true if this is the last request
	 ***********************************************************************/
	public boolean isLastRequest()
	{
		// This is true only after genXML has run, and nothing here sets it back to false.
		return m_isLastRequest;
	}

	/**
	 * *********************************************************************
	 * Getter for the actual response data.
	 * 
	 * @return The actual response.
	 ***********************************************************************/
	public Object getResponse()
	{
		// This stays null until accept receives an XMLParseBase object under one of the TAG_NAMES,
		// so a response with an unlisted tag leaves it null.
		return m_Response;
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
		// This is where we dispatch the responses that we know about
		// See if this is a response (vs. a return code or reason code)
		if (obj instanceof XMLParseBase)
		{
			// We need to see it if is one of the tag names we know
			for (int i = 0; i < TAG_NAMES.length; i++)
			{
				// Names are compared case-sensitively against TAG_NAMES, and a null name throws
				// NullPointerException. Only XMLParseBase objects reach this loop, and plain
				// values fall through to the rc and reason checks below.
				if (name.equals(TAG_NAMES[i]))
				{
					// A later matching response replaces an earlier one, so only the last one is
					// kept.
					this.m_Response = obj;
					return;
				}
			}

			// Responses with other tag names are ignored
			return;
		}

		// Look for the return code
		if (name.equals("rc"))
		{
			// The rc text must be a decimal integer. Otherwise parseInt throws
			// NumberFormatException out of accept and m_rc keeps its previous value.
			this.m_rc = Integer.parseInt(obj.toString());
		}
		else
			// Look for the reason code
			if (name.equals("reason"))
			{
				// A repeated reason segment overwrites the earlier one.
				this.m_reason = obj.toString();
			}

	}

	// Class Data

	/**
	 * *********************************************************************
	 * List of top level tag names handled
	 ***********************************************************************/
	private static final String[] TAG_NAMES = {
		"getlist",
		"hello",
		"ping",
		"lms",
		"ntfy",
		"multitask",
		"createtask",
		"runuser",
		"timeout"
	};

}
