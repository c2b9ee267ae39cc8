package com.elnetec.ecc.internal.css.api.services;

import com.elnetec.ecc.core.util.DebugUtilities;
import com.elnetec.ecc.core.util.MissingRequiredData;
import com.elnetec.ecc.core.util.XMLGenBase;
import com.elnetec.ecc.core.util.XMLParseBase;

/**
 * *****************************************************************************
 * This class holds the request and responses to a license management service request
 * 
 * ******************************************************************************
 */

public class Lms implements XMLGenBase, XMLParseBase
{
	// Private Data

	// The request
	// This should be a Query object
	private Object m_Request = null;

	// The response
	// This should be an Query object
	private Object m_Response = null;

	/***************************************************************************
	 * Setter for the request.
	 * 
	 * @param requestObj
	 *            - the request object. To generate the XML, the request has to implement
	 *            the XMLGenBase. To parse the XML, the request has to create a child
	 *            object that implements the XMLParseBase
	 **************************************************************************/
	public void setRequest(Object requestObj)
	{
		// Double check that this is a Query
		if (requestObj instanceof Query)
		{
			// Save off the object
			m_Request = requestObj;
		}
	}

	/**
	 * *********************************************************************
	 * Setter for the request (set to a Query request).
	 * 
	 * @param query
	 *            the Query object
	 ***********************************************************************/
	public void setQueryReq(Query query)
	{
		// Unlike setRequest, which ignores anything that is not a Query, this assigns directly, so
		// null clears the request. With no request, genXML emits an empty lms element. Exceptions
		// from the query's genXML, such as MissingRequiredData, are caught and logged, so the lms
		// tag is still closed around whatever partial query text was written.
		m_Request = query;
	}

	/***************************************************************************
	 * Implementation for the genXML method.
	 * 
	 * @param bfr
	 *            The string buffer to contain the XML
	 * @throws MissingRequiredData
	 *             if a required data is missing.
	 **************************************************************************/
	public void genXML(StringBuffer bfr) throws MissingRequiredData
	{
		// Build the 'lms' tag section of XML

		// Start with a 'lms' tag
		// <lms><query><validation>
		bfr.append("<lms>");

		// Next tack on the request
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
		}

		// Close out the 'lms' tag
		bfr.append("</lms>");

	}

	/**
	 * *********************************************************************
	 * Getter for the response. The CSSRequest will create the object based on the XML
	 * returned from the Mainframe.
	 * 
	 * @return The response.
	 ***********************************************************************/
	public Object getResponse()
	{
		// This is set only by accept for an XMLParseBase segment named "query", and a later query
		// replaces an earlier one. rc, reason and every other tag are ignored, so this stays null
		// if no query arrives.
		return m_Response;
	}

	/**
	 * *********************************************************************
	 * A convenience getter for the response (set to a Query object).
	 * 
	 * @return the response.
	 ***********************************************************************/
	public Query getQueryResp()
	{
		// This returns null both when no response arrived and when the stored response is not a
		// Query.
		if (m_Response instanceof Query)
			return (Query) m_Response;
		else
			return null;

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
		// Make sure that this is a query response
		if (obj instanceof XMLParseBase && name.equals("query"))
		{
			// Yes, remember this. Like the 'ping' request we don't expect the
			// 'lms' return properties.
			m_Response = obj;
		}
	}

}
