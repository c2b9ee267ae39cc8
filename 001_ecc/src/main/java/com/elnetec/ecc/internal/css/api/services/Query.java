package com.elnetec.ecc.internal.css.api.services;

import com.elnetec.ecc.core.exceptions.EccException;
import com.elnetec.ecc.core.util.CSSDebugUtilities;
import com.elnetec.ecc.core.util.MissingRequiredData;
import com.elnetec.ecc.core.util.XMLGenBase;
import com.elnetec.ecc.core.util.XMLParseBase;
import com.elnetec.frameworks.hostservices.common.logging.HostServicesLogger;

import java.util.Properties;

/**
 * *****************************************************************************
 * Class representing the "query" service. A query is a licensing request.
 * 
 * ******************************************************************************
 */
public class Query implements XMLGenBase, XMLParseBase
{
	private static HostServicesLogger logger = new HostServicesLogger(Query.class);

	// Private Data

	// The request
	private String m_ValidationCode;

	// The response
	private int m_ReturnCode;

	private String m_Reason;

	private String m_RetValidationCode;

	private String m_CustomerName;

	private String m_CustomerNumber;

	private String m_CustomerSiteId;

	/**
	 * This stays null until the first license entry arrives or getLicenseInfo is called.
	 */
	private Properties m_LicenseInfo;

	/***************************************************************************
	 * Setter for the validation code.
	 * 
	 * @param validationCode
	 *            the validation code
	 * @throws EccException
	 **************************************************************************/
	public void setValidationCode(String validationCode) throws EccException
	{
		// Verify the length
		if (validationCode == null || validationCode.length() != 6)
		{
			// Not valid
			String[] msgArgs = new String[1];
			// A null code is passed into the message arguments as null.
			msgArgs[0] = validationCode;

			// Only the length is checked, not the content: "ABC123" is accepted, while "12345" or
			// "1234567" are rejected. A rejected value leaves any previously set code in place.
			String exMessage = CSSDebugUtilities.getReasonText(-1, "hci_invalid_validationcode", msgArgs);
			EccException eccException = new EccException(exMessage);
			eccException.setErrorInfo("hci_invalid_validationcode", msgArgs);
			throw eccException;
		}

		// Ok, save
		m_ValidationCode = validationCode;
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

	/***************************************************************************
	 * Getter for the response validation code.
	 * 
	 * @return the validation code
	 **************************************************************************/
	public String getRetValidationCode()
	{
		return m_RetValidationCode;
	}

	/***************************************************************************
	 * Getter for the customer name
	 * 
	 * @return the customer name
	 **************************************************************************/
	public String getCustomerName()
	{
		return m_CustomerName;
	}

	/***************************************************************************
	 * Getter for the customer number
	 * 
	 * @return the customer number.
	 **************************************************************************/
	public String getCustomerNumber()
	{
		return m_CustomerNumber;
	}

	/***************************************************************************
	 * Getter for the customer site ID
	 * 
	 * @return the customer site ID
	 **************************************************************************/
	public String getCustomerSiteId()
	{
		return m_CustomerSiteId;
	}

	/***************************************************************************
	 * Getter for the license info
	 * 
	 * @return the license info
	 **************************************************************************/
	public Properties getLicenseInfo()
	{
		// This never returns null. It creates an empty Properties that addLicenseInfo later fills,
		// so callers holding it see entries added afterwards.
		if (m_LicenseInfo == null)
		{
			m_LicenseInfo = new Properties();
		}
		return m_LicenseInfo;
	}

	/**
	 * Encodes the request as XML into the string buffer
	 * 
	 * @param bfr
	 *            the buffer into which the XML is written
	 */
	public void genXML(StringBuffer bfr) throws MissingRequiredData
	{
		// Build the 'query' tag section of XML
		// <query><validation>0</validation></query>

		// Start with a 'query' tag
		// <query><validation>
		bfr.append("<query>");

		// Next tack on the validation code
		bfr.append("<validation>");
		// The 6-character rule is checked again because setValidationCode may never have been
		// called. On failure, "<query><validation>" is already in bfr when MissingRequiredData is
		// thrown.
		if (m_ValidationCode != null && m_ValidationCode.length() == 6)
			bfr.append(m_ValidationCode);
		else
			throw new MissingRequiredData("m_ValidationCode", "Query");

		// Close out the 'validation' tag
		bfr.append("</validation>");

		// Close out the 'query' tag
		bfr.append("</query>");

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
	 *            - the Object that contains the XML segment.
	 ***********************************************************************/
	public void accept(String name, Object obj)
	{
		// Look for the return code
		if (name.equals("rc"))
		{
			// The rc text must be a decimal integer, or parseInt throws NumberFormatException out
			// of accept. Tag names are case-sensitive.
			this.m_ReturnCode = Integer.parseInt(obj.toString());
		}
		else
			// Look for a reason code
			if (name.equals("reason"))
			{
				this.m_Reason = obj.toString();
			}
			else
				// Look for a validation code
				if (name.equals("validation"))
				{
					// The mainframe will pad this w/spaces so trim the code
					this.m_RetValidationCode = obj.toString().trim();
				}
				else
					// Look for customer name
					if (name.equals("custname"))
					{
						// The mainframe will pad this with spaces so trim the name
						m_CustomerName = obj.toString().trim();
					}
					else
						// Look for customer number
						if (name.equals("custnum"))
						{
							// Customer number and site ID are trimmed the same way as the customer
							// name.
							m_CustomerNumber = obj.toString().trim();
						}
						else
							// Look for site ID
							if (name.equals("sitenum"))
							{
								m_CustomerSiteId = obj.toString().trim();
							}
							else
								// Look for 'anyMF'
								if (name.equals("anyMF"))
								{
									// Capture the value into the m_LicenseInfo
									addLicenseInfo(name, obj.toString());
								}
								else
									// Look for the 'license' products
									if (name.startsWith("lic"))
									{
										// Any tag whose name starts with "lic" is stored as a
										// license key under the name exactly as received.
										addLicenseInfo(name, obj.toString());
									}
									else
										if (name.equals("cw-eprise"))
										{
											// Capture the value in the m_LicenseInfo
											addLicenseInfo(name, obj.toString());
										}

	}

	/**
	 * *********************************************************************
	 * Collect up all of the license info Key name/value pairs.
	 * 
	 * @param hciLicenseKeyName
	 *            - the license key name as returned from the CSS
	 * @param value
	 *            - the license value
	 * 
	 *            'Y' maps to Integer.MAX_VALUE, 'N' maps to zero, any other value is
	 *            parsed as a number of licenses; an invalid number maps to zero.
	 ***********************************************************************/
	private void addLicenseInfo(String hciLicenseKeyName, String value)
	{
		// Lazy instantiation
		if (m_LicenseInfo == null)
		{
			m_LicenseInfo = new Properties();
		}

		Integer numLicenses = 0;
		// Example conversions: " Y " becomes "2147483647", "n" becomes "0", "05" becomes "5", and
		// "abc" becomes "0" with an error logged. Negative numbers such as "-3" are stored as is.
		value = value.trim();
		if (value.equalsIgnoreCase("Y"))
		{
			numLicenses = Integer.MAX_VALUE;
		}
		else
			if (value.equalsIgnoreCase("N"))
			{
				numLicenses = 0;
			}
			else
			{
				try
				{
					numLicenses = Integer.parseInt(value);
				}
				catch (NumberFormatException e)
				{
					logger
						.error("Invalid number of specified for " + hciLicenseKeyName + " Value: " + value + ". Zero will be used.");
					numLicenses = 0;
				}
			}

		// Values are stored as decimal strings, and a repeated key overwrites the earlier value.
		m_LicenseInfo.setProperty(hciLicenseKeyName, numLicenses.toString());
	}
}
