package com.elnetec.ecc.internal.css.api.services;

import com.elnetec.ecc.core.configuration.HCIConfigurationProperties;
import com.elnetec.ecc.core.util.XMLGenBase;
import com.elnetec.ecc.core.util.XMLMultiRespService;
import com.elnetec.ecc.core.util.XMLParseBase;
import com.elnetec.ecc.core.util.XMLUtilities;
import com.elnetec.ecc.internal.css.api.structures.CICSSYSTEM;
import com.elnetec.ecc.internal.css.api.structures.HCIEnabled;
import com.elnetec.ecc.internal.css.api.structures.HCISYS;
import com.elnetec.ecc.internal.css.api.structures.TSOSYS;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import org.apache.commons.lang.StringUtils;

/**
 * *****************************************************************************
 * This class does the services for CSS's "getlist".
 * 
 * ******************************************************************************
 */
public class GetList extends XMLMultiRespService implements XMLGenBase, XMLParseBase
{
	// Private Data

	// The attribute containing the remote address
	// This is the remote address that we are passing in the request
	private String m_ipAddress;

	// The version passed back by the host
	private String m_version;

	// The level passed back by the host
	private String m_level;

	// Is this a short request?
	private String m_short;

	// This is the return code
	private int m_rc;

	// The reason code
	private String m_reason;

	// The CSS passes back its task id
	private int m_tpID;

	// The name of the HCI JOB on the host
	private String m_hciJobName;

	// The HCI JOB ID on the host
	private String m_hciJobID;

	// The SEAPN passed back by the mainframe
	private String m_seapn;

	// The inactivity timeout
	private int m_inactivityTimeout;

	/**
	 * This stays null unless an "enable" segment carrying an HCIEnabled object arrives. Callers of
	 * getHCISupportedOptions must handle null.
	 */
	private Properties m_SupportedOptions = null;

	private String m_hciXtModuleVersion;

	private String m_hostName;

	/**
	 * This holds the raw "readtimeout" value, which is 0 until received. The range is applied only
	 * in getMaxReadTimeOut.
	 */
	private int m_maxReadTimeoutSeconds;

	private String m_hostIP;

	// zAdviser APAR version, if supported
	private String zAdviserVersion;

	/**
	 * Is encryption supported in this host
	 */
	private boolean encryptionSupported;

	// The system lists received from the mainframe
	private final List<HCISYS> m_hciSysList;

	private final List<TSOSYS> m_tsoSysList;

	/**
	 * This list is fed by both "cicssys" name strings and "cicssystem" objects, in arrival order.
	 */
	private final List<CICSSYSTEM> m_cicsSystemList;

	/***************************************************************************
	 * Constructor
	 **************************************************************************/
	public GetList()
	{
		// Assume that there is just one response to the getlist
		m_isLastResponse = true;
		// m_isLastResponse defaults to true so a single response completes the request, and a
		// "lastrec" segment or append can change it. The lists are final and created once. append
		// adds to them and the getters return these same lists, so callers see any later
		// additions.
		m_hciSysList = new ArrayList<HCISYS>();
		m_tsoSysList = new ArrayList<TSOSYS>();
		m_cicsSystemList = new ArrayList<CICSSYSTEM>();
		m_short = null;
		// Encryption stays false unless an "encryption" segment with value Y arrives.
		encryptionSupported = false;
	}

	/***************************************************************************
	 * Setter for the ip address.
	 * 
	 * @param ipAddress
	 *            the ip address.
	 **************************************************************************/
	public void setIPAddress(String ipAddress)
	{
		// Save
		m_ipAddress = ipAddress;
	}

	/***************************************************************************
	 * Sets the short flag.
	 **************************************************************************/
	public void setShort()
	{
		// Save
		m_short = "SHORT";
	}

	/***************************************************************************
	 * Implementation for the genXML method.
	 * 
	 * @param bfr
	 *            The string buffer to contain the XML
	 **************************************************************************/
	public void genXML(StringBuffer bfr)
	{
		// This is the name of the 'parent root' tag
		String parentTagName = "getlist";

		// Indicate the start of the parent root
		XMLUtilities.addBeginTag(parentTagName, bfr);

		// Tack on the IP Address
		XMLUtilities.addTag("ip", m_ipAddress, bfr);

		// Tack on the version
		XMLUtilities.addTag("version", HCIConfigurationProperties.getCSSVersion(), bfr);

		// Tack on the level
		XMLUtilities.addTag("level", HCIConfigurationProperties.getCSSLevel(), bfr);

		// Possibly tack on the 'short'
		if (m_short != null) XMLUtilities.addTag("control", m_short, bfr);

		// Indicate the end of the parent root
		XMLUtilities.addEndTag(parentTagName, bfr);
	}

	/**
	 * *********************************************************************
	 * Get the return code value.
	 * 
	 * @return the return code value
	 ***********************************************************************/
	public int getReturnCode()
	{
		// The value is 0 both before a response and for a received rc of 0.
		return m_rc;
	}

	/**
	 * *********************************************************************
	 * Get the reason code.
	 * 
	 * @return the reason code
	 ***********************************************************************/
	public String getReasonCode()
	{
		return m_reason;
	}

	/**
	 * *********************************************************************
	 * This is for the CSS with an integer parameter that passes back its tasking id.
	 * 
	 * @return the tpid value
	 ***********************************************************************/
	public int getTPID()
	{
		return m_tpID;
	}

	/**
	 * *********************************************************************
	 * The mainframe also passes back the version (level) of HCI running on their machine.
	 * 
	 * @return What the mainframe thinks is the HCI version
	 ***********************************************************************/
	public String getVersion()
	{
		return m_version;
	}

	/**
	 * *********************************************************************
	 * The mainframe also passes back the level (level) of HCI running on their machine.
	 * 
	 * @return What the mainframe thinks is the HCI level
	 ***********************************************************************/
	public String getLevel()
	{
		return m_level;
	}

	/***************************************************************************
	 * Getter for the hci job name. This is the job name of the started task on the host.
	 * 
	 * @return the hci job name.
	 **************************************************************************/
	public String getHCIJobName()
	{
		return m_hciJobName;
	}

	/***************************************************************************
	 * Getter for the HCI Job ID This is the job id of the started task on the host.
	 * 
	 * @return the HCI job ID
	 **************************************************************************/
	public String getHCIJobID()
	{
		// Hand this back to the caller
		return m_hciJobID;
	}

	/***************************************************************************
	 * Getter for the SEAPN passed back by the host.
	 * 
	 * @return the seapn
	 **************************************************************************/
	public String getSeapn()
	{
		// Hand this back to the caller
		return m_seapn;
	}

	/**
	 * *********************************************************************
	 * Get the HCI systems received from the mainframe.
	 * 
	 * @return the list of HCISYS objects
	 ***********************************************************************/
	public List<HCISYS> getHCISysList()
	{
		return m_hciSysList;
	}

	/**
	 * *********************************************************************
	 * Get the TSO systems received from the mainframe.
	 * 
	 * @return the list of TSOSYS objects
	 ***********************************************************************/
	public List<TSOSYS> getTSOSysList()
	{
		return m_tsoSysList;
	}

	/***************************************************************************
	 * Get the cics system list.
	 * 
	 * @return the list of CICSSYSTEM objects
	 **************************************************************************/
	public List<CICSSYSTEM> getCICSSystemList()
	{
		// Hand this back to the caller
		return m_cicsSystemList;
	}

	/***************************************************************************
	 * Get the list of the HCI supported options.
	 * 
	 * @return the options that the mainframe supports.
	 **************************************************************************/
	public Properties getHCISupportedOptions()
	{
		return m_SupportedOptions;
	}

	/**
	 * This is 0 until an "inactivity" segment arrives, and no range is applied to it.
	 */
	public int getInactivityTimeout()
	{
		return m_inactivityTimeout;
	}

	public String getHostName()
	{
		return m_hostName;
	}

	public String getHciXtModuleVersion()
	{
		return m_hciXtModuleVersion;
	}

	/**
	 * @return the read timeout in seconds; values outside 1..999 become 999
	 */
	public int getMaxReadTimeOut()
	{
		// For example, 0 (also the value when no readtimeout arrived) gives 999, -5 gives 999,
		// 1000 gives 999, and 30 stays 30. The adjusted value is written back to the field.
		if (m_maxReadTimeoutSeconds <= 0 || m_maxReadTimeoutSeconds > 999)
			m_maxReadTimeoutSeconds = 999;

		return m_maxReadTimeoutSeconds;
	}

	public String getHostIP()
	{
		return m_hostIP;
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
			// Tag names are compared case-sensitively, so "HCIjobname" and "XTeclpapi" must match
			// exactly, and unknown names are ignored. The numeric tags rc, tpid, inactivity and
			// readtimeout throw NumberFormatException out of accept on non-integer text.
			m_rc = Integer.parseInt(obj.toString());
		}
		else
			// Look for a reason code
			if (name.equals("reason"))
			{
				m_reason = obj.toString();
			}
			else
				// Look for a task ID (integer)
				if (name.equals("tpid"))
				{
					// A repeated scalar tag overwrites the earlier value, so only the last one is
					// kept.
					m_tpID = Integer.parseInt(obj.toString());
				}
				else
					// Look for a (host) version
					if (name.equals("version"))
					{
						m_version = obj.toString();
					}
					else
						// Look for a (host) level
						if (name.equals("level"))
						{
							m_level = obj.toString();
						}
						else
							// Look for the host job name
							if (name.equals("HCIjobname"))
							{
								m_hciJobName = obj.toString();
							}
							else
								// Look for the host job id
								if (name.equals("HCIjobid"))
								{
									m_hciJobID = obj.toString();
								}
								else
									// Look for the seapn
									if (name.equals("seapn"))
									{
										m_seapn = obj.toString();
									}
									else
										// Does this have the hci system data
										if (name.equals("hcisys"))
										{
											// That was easy, just add it
											m_hciSysList.add((HCISYS) obj);
										}
										else if ("zadvsmfver".equals(name))
										{
											zAdviserVersion = obj.toString();
										}
										else
											// Only the cicsSystem name is passed in,
											// so build a CICSSYSTEM object from it
											if (name.equals("cicssys"))
											{
												// Entries built from a name land in the same list as
												// "cicssystem" objects, so both forms are mixed in
												// m_cicsSystemList.
												CICSSYSTEM cicsSystem = new CICSSYSTEM(obj.toString());
												m_cicsSystemList.add(cicsSystem);
											}
											else
												// Does this have the tso system data
												if (name.equals("tsosys"))
												{
													// That was easy, just add it
													m_tsoSysList.add((TSOSYS) obj);
												}
												else
													if (name.equals("cicssystem"))
													{
														// Add the CICSSYSTEM object
														m_cicsSystemList.add((CICSSYSTEM) obj);
													}
													else
														if (name.equals("enable"))
														{
															// An "enable" object of any other type is ignored
															// and leaves the options unchanged.
															if (obj instanceof HCIEnabled)
															{
																// Cast this into an HCIEnabled
																// object
																HCIEnabled enable = (HCIEnabled) obj;

																// Have the enable object save
																// its properties for the
																// corresponding header 'enable'
																// tag
																m_SupportedOptions = enable.getHCISupportedOptions();
															}
														}
														else
															// Look for "lastrec"
															if (name.equals("lastrec"))
															{
																// parseBoolean gives true only for "true" in any
																// case, so any other text, including "Y", marks more
																// responses as expected.
																m_isLastResponse = Boolean.parseBoolean(obj.toString());
															}
															else
																// Look for the inactivity
																// timout
																if (name.equals("inactivity"))
																{
																	m_inactivityTimeout = Integer.parseInt(obj.toString());
																}
																else
																	if (name.equals("XTeclpapi"))
																	{
																		m_hciXtModuleVersion = obj.toString();
																	}
																	else
																		if (name.equals("hostname"))
																		{
																			m_hostName = obj.toString();
																		}
																		else
																			if (name.equals("readtimeout"))
																			{
																				// This is stored without a range check, and
																				// getMaxReadTimeOut applies the 1..999 rule.
																				m_maxReadTimeoutSeconds = Integer.parseInt(obj.toString());
																			}
																			else
																				if (name.equals("hostip"))
																				{
																					m_hostIP = obj.toString();
																				}
																				else
																				{
																					// Each encryption segment overwrites the flag, and
																					// any value other than Y or y sets it to false.
																					if (name.equals("encryption"))
																					{
																						// "Y" means the host supports encryption
																						encryptionSupported = obj.toString().equalsIgnoreCase("Y");
																					}
																				}
	}

	/***************************************************************************
	 * Appends additional responses with a particular request to which needed information
	 * can be merged.
	 * 
	 * @param r
	 *            additional response to append.
	 **************************************************************************/
	public void append(XMLMultiRespService r) throws ClassCastException, OutOfMemoryError
	{
		// We can assume that the just received (more current) response
		// is of the same type as what we are saving

		// Downcast the new response to the type of CSS request object
		GetList nextGetList = (GetList) r;

		// Add the contents of the CICS/MVS system lists
		// The other property values (version, level, etc...) of the first
		// response are kept.
		List<CICSSYSTEM> cicsSystemList = nextGetList.getCICSSystemList();
		// The cast throws ClassCastException for anything that is not a GetList. Only list
		// entries, the zAdviser version and the last-response flag are merged. rc, reason,
		// version, level, job data and timeouts from later responses are dropped.
		Iterator<CICSSYSTEM> cicsIterator = cicsSystemList.iterator();

		while (cicsIterator.hasNext())
		{
			// Entries go after the existing ones in received order, and duplicates are kept.
			m_cicsSystemList.add(cicsIterator.next());
		}

		List<TSOSYS> tsoSysList = nextGetList.getTSOSysList();
		Iterator<TSOSYS> tsoIterator = tsoSysList.iterator();

		while (tsoIterator.hasNext())
		{
			m_tsoSysList.add(tsoIterator.next());
		}

		List<HCISYS> hciSysList = nextGetList.getHCISysList();
		Iterator<HCISYS> hciIterator = hciSysList.iterator();

		while (hciIterator.hasNext())
		{
			m_hciSysList.add(hciIterator.next());
		}

		// A later response without a zAdviser version keeps the earlier one rather than clearing
		// it.
		if (nextGetList.isZAdviserSupported())
		{
			this.zAdviserVersion = nextGetList.getZAdviserVersion();
		}

		// Set the last response flag from the last received
		this.m_isLastResponse = nextGetList.isLastResponse();

	}

	public boolean isZAdviserSupported()
	{
		// This is true for any non-null, non-empty value, and a whitespace-only version also
		// counts because nothing is trimmed.
		return StringUtils.isNotEmpty(this.zAdviserVersion);
	}

	/**
	 * @return the zAdviserVersion
	 */
	public String getZAdviserVersion()
	{
		return zAdviserVersion;
	}

	public boolean isEncryptionSupported()
	{
		return encryptionSupported;
	}
}
