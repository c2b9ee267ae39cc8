package com.elnetec.ecc.css.api.commandsets;

import com.elnetec.ecc.core.commandsets.CommandSetBase;
import com.elnetec.ecc.core.communications.HCICommunication;
import com.elnetec.ecc.core.exceptions.EccException;
import com.elnetec.ecc.core.util.CSSDebugUtilities;
import com.elnetec.ecc.core.util.CSSXMLParser;
import com.elnetec.ecc.core.util.CWXMLParser;
import com.elnetec.ecc.core.util.CWXMLParserInfo;
import com.elnetec.ecc.core.util.MissingRequiredData;
import com.elnetec.ecc.core.util.XMLMultiRespService;
import com.elnetec.ecc.css.api.CSS;
import com.elnetec.ecc.css.api.SSAS;
import com.elnetec.ecc.css.api.services.DDIOBrowse;
import com.elnetec.ecc.css.api.services.DDIOCreate;
import com.elnetec.ecc.css.api.services.DDIODelete;
import com.elnetec.ecc.css.api.services.DDIOList;
import com.elnetec.ecc.css.api.services.DDIOLock;
import com.elnetec.ecc.css.api.services.DDIOUnlock;
import com.elnetec.ecc.css.api.structures.DDIOMem;
import com.elnetec.ecc.css.api.structures.OutputLoc;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import org.xml.sax.SAXException;

/**
 * The DDIO command set provides access to browsing sections in a DDIO data set, creating a new DDIO data set,
 * listing the sections in a DDIO data set, and deleting, locking and unlocking DDIO members
 */
public class DDIOCommandSet extends CommandSetBase
{
	
	/**
	 * Key the factory uses to look this set up on a communication; it is also the name given to
	 * the base class.
	 */
	public static final String NAME = "DDIO_CommandSet";

	/** Internal flag for requesting DDIO source only data */
	private boolean sourceOnly = false;

	public DDIOCommandSet(HCICommunication hciComm, CWXMLParserInfo parserInfo)
	{
		super(NAME, hciComm, parserInfo);
	}
	
	/**
	 * Returns the DDIO source contents of a DDIO data set at a particular list number.
	 * 
	 * @param dsn
	 *            DSN of DDIO data set
	 * @param listNum
	 *            The list number of the section to browse
	 * 
	 * @return DDIO browse object containing the source contents returned from the AMI
	 * 
	 * @throws EccException If there is a socket error or communication error with the host
	 * @throws SocketTimeoutException If there was a timeout issue from the AMI
	 */
	public synchronized DDIOBrowse browseDDIOSource(String dsn, int listNum) throws EccException, SocketTimeoutException
	{
		// browseDDIO(dsn, listNum) reads the flag; it is cleared again when the call returns.
		this.sourceOnly = true;
		try
		{
			return browseDDIO(dsn, listNum);
		}
		finally
		{
			this.sourceOnly = false;
		}
	}

	/**
	 * Returns the contents of a DDIO data set at a particular list number.
	 * 
	 * @param dsn
	 *            DSN of DDIO data set
	 * @param listNum
	 *            The list number of the section to browse
	 * 
	 * @return DDIO browse object containing the contents returned from the AMI
	 * 
	 * @throws EccException If there is a socket error or communication error with the host
	 * @throws SocketTimeoutException If there was a timeout issue from the AMI
	 */
	public synchronized DDIOBrowse browseDDIO(String dsn, int listNum) throws EccException, SocketTimeoutException
	{
		DDIOBrowse ddioBrowseResp = null;

		try
		{
			CSS cssReq = new CSS();

			SSAS ssasReq = new SSAS();
			DDIOBrowse ddioBrowseReq = new DDIOBrowse();

			ddioBrowseReq.setDsn(dsn);
			ddioBrowseReq.setListNum(listNum);
			// Only the list-number browse sends this flag; the section browse below never sets it.
			ddioBrowseReq.setSourceOnly(this.sourceOnly);
			ssasReq.setDDIOBrowseReq(ddioBrowseReq);

			cssReq.setSSASReq(ssasReq);
			
			ddioBrowseResp = getDdioBrowseResponse(cssReq, dsn);
		}
		catch (OutOfMemoryError e)
		{
			// ddioBrowseResp is still null whenever the error comes from getDdioBrowseResponse,
			// because the assignment happens only after it returns.
			throw handleOutOfMemoryException(ddioBrowseResp, getHCIComm(), e);
		}
		catch (SocketTimeoutException se)
		{
			throw handleSocketTimeoutException(ddioBrowseResp, getHCIComm(), se);
		}
		catch(EccException eccException)
		{
			// Rethrown unchanged so the generic clause below does not wrap an error that is
			// already an EccException.
			throw eccException;
		}
		catch (Exception exception)
		{
			// The list number goes in as text, in the same position the section browse uses for
			// member and section.
			String[] messageArgs = new String[]{dsn, Integer.toString(listNum), getHCIHost(), exception.getMessage()};
			String reasonText = "ddio_browse_listnum_exception";
			throw printAndConvertToEccException(exception, messageArgs, reasonText);
		}
		
		return ddioBrowseResp;
	}

	/**
	 * Returns the contents of a DDIO data set at a particular section.
	 * 
	 * @param dsn
	 *            The data set name of the DDIO data set
	 * @param member
	 *            The member where the DDIO data set resides
	 * @param section
	 *            The name of the section to return from the DDIO data set
	 * 
	 * @return DDIO browse object containing the contents returned from the AMI
	 * 
	 * @throws EccException If there is a socket error or communication error with the host
	 * @throws SocketTimeoutException If there was a timeout issue from the AMI
	 */
	public DDIOBrowse browseDDIO(String dsn, String member, String section) throws EccException, SocketTimeoutException
	{			
		DDIOBrowse ddioBrowseResp = null;

		try
		{
			CSS cssReq = new CSS();

			SSAS ssasReq = new SSAS();
			DDIOBrowse ddioBrowseReq = new DDIOBrowse();

			ddioBrowseReq.setDsn(dsn);
			ddioBrowseReq.setMember(member);
			ddioBrowseReq.setSection(section);

			ssasReq.setDDIOBrowseReq(ddioBrowseReq);
			cssReq.setSSASReq(ssasReq);
		
			ddioBrowseResp = getDdioBrowseResponse(cssReq, dsn);
		}
		catch (OutOfMemoryError e)
		{
			throw handleOutOfMemoryException(ddioBrowseResp, getHCIComm(), e);
		}			
		catch (SocketTimeoutException se)
		{
			throw handleSocketTimeoutException(ddioBrowseResp, getHCIComm(), se);
		}
		catch(EccException eccException)
		{
			throw eccException;
		}
		catch (Exception exception)
		{
			String[] messageArgs = new String[]{dsn, member, section, getHCIHost(), exception.getMessage()};
			String reasonText = "ddio_browse_section_exception";
			throw printAndConvertToEccException(exception, messageArgs, reasonText);
		}

		return ddioBrowseResp;
	}

	/**
	 * Shared by both browse forms. It sends one request and gathers every part of the reply into
	 * the first part, and it returns null when isConnected reports false.
	 */
	private DDIOBrowse getDdioBrowseResponse(CSS cssReq, String dsn) throws EccException, IOException, SAXException, MissingRequiredData
	{
		DDIOBrowse ddioBrowseResp = null;

		// The request and all its continuation reads run under the communication's lock. This
		// keeps another command set on the same communication from writing or reading between
		// them.
		synchronized (getHCIComm())
		{
			if(isConnected(true))
			{
				// A new parser is made per call and given the login's code page before any host
				// data is parsed.
				CSSXMLParser parser = new CSSXMLParser(m_ParserInfo);
				parser.setCodePage(getHCIComm().getLogin().getCodePage());

				CSS cssResp = (CSS) getHCIComm().writeAndReadParseData(cssReq.generateXML(), parser);
				SSAS ssasResp = cssResp.getSSASResp();
				// The outer return code must be 0. Anything else goes to
				// printAndThrowEccException, which asks for an exception only when the code is
				// above 4.
				if (ssasResp.getReturnCode() == 0)
				{
					ddioBrowseResp = ssasResp.getDDIOBrowseResp();
					// Codes 0 through 4 are accepted, and the first part is kept as the result
					// that later parts are appended to.
					if (ddioBrowseResp.getReturnCode() > 4)
					{
						String[] messageArgs = new String[]{dsn};
						printAndThrowEccException(ddioBrowseResp.getReturnCode(), ddioBrowseResp.getReasonCode(), messageArgs);
					}
					// Each continuation part is checked on its own before being merged, so a code
					// above 4 in any part ends the browse with an exception.
					while (!ddioBrowseResp.isLastResponse())
					{
						cssResp = (CSS) getHCIComm().readAndParseData(parser);
						ssasResp = cssResp.getSSASResp();
						DDIOBrowse ddioBrowseRecord = ssasResp.getDDIOBrowseResp();
						if( ddioBrowseRecord.getReturnCode() > 4)
						{
							String[] messageArgs = new String[]{dsn};
							printAndThrowEccException(ddioBrowseRecord.getReturnCode(), ddioBrowseRecord.getReasonCode(), messageArgs);
						}

						ddioBrowseResp.append(ddioBrowseRecord);
					}
				}
				else
				{
					String[] messageArgs = new String[]{dsn};
					printAndThrowEccException(ssasResp.getReturnCode(), ssasResp.getReasonCode(), messageArgs);
				}
			}
		}
		
		return ddioBrowseResp;
	}
	
	/**
	 * Lists all the sections in a DDIO data set
	 * 
	 * @param dsn
	 *            DSN of DDIO data set to list
	 * @param parser
	 *            Parser used to read the responses
	 * 
	 * @return a XMLMultiRespService object which will contain the return code of the service and the combined
	 *         responses of the service
	 * 
	 * @throws EccException If there is a socket error or communication error with the host
	 * @throws SocketTimeoutException If there was a timeout issue from the AMI
	 */
	public XMLMultiRespService listDDIO(String dsn, CWXMLParser parser) throws EccException, SocketTimeoutException
	{
		CSS cssReq = new CSS();
		SSAS ssasReq = new SSAS();

		DDIOList ddioListReq = new DDIOList();
		ddioListReq.setDSN(dsn);
		ssasReq.setDDIOListReq(ddioListReq);

		cssReq.setSSASReq(ssasReq);
		
		XMLMultiRespService ddioListResp = null;
		
		try
		{
			synchronized (getHCIComm())
			{
				if(isConnected(true))
				{
					// The caller's parser decides what getResponse returns, and it must produce an
					// XMLMultiRespService or the cast below fails.
					CSS cssResp = (CSS) getHCIComm().writeAndReadParseData(cssReq.generateXML(), parser);
					SSAS ssasResp = cssResp.getSSASResp();
					
					if (ssasResp.getReturnCode() == 0)
					{
						// Unlike browse and delete, the combined return code is checked only after
						// every part has been read and appended.
						ddioListResp = (XMLMultiRespService) ssasResp.getResponse();
						while (!ddioListResp.isLastResponse())
						{
							cssResp = (CSS) getHCIComm().readAndParseData(parser);
							
							ssasResp = cssResp.getSSASResp();
							ddioListResp.append((XMLMultiRespService) ssasResp.getResponse());
						}
						// Any nonzero code is reported, but only codes above 4 become an
						// exception.
						if (ddioListResp.getReturnCode() != 0)
						{
							String[] messageArgs = new String[]{dsn};
							printAndThrowEccException(ddioListResp.getReturnCode(), ddioListResp.getReasonCode(), messageArgs);
						}
					}
					else
					{
						String[] messageArgs = new String[]{dsn};
						printAndThrowEccException(ssasResp.getReturnCode(), ssasResp.getReasonCode(), messageArgs);
					}
				}
			}
		}
		catch (OutOfMemoryError e)
		{
			throw handleOutOfMemoryException(ddioListResp, getHCIComm(), e);
		}			
		catch (SocketTimeoutException se)
		{
			throw handleSocketTimeoutException(ddioListResp, getHCIComm(), se);
		}
		catch(EccException eccException)
		{
			throw eccException;
		}
		catch (Exception exception)
		{
			String[] messageArgs = new String[]{dsn, getHCIHost(), exception.getMessage()};
			String reasonText = "ddio_list_exception";
			throw printAndConvertToEccException(exception, messageArgs, reasonText);
		}
		
		return ddioListResp;
	}

	/**
	 * Deletes a list of members from a DDIO data set.
	 * 
	 * @param dsn
	 *            The data set name of the DDIO data set
	 * @param memList
	 *            The list of member objects that have been named for deletion
	 * 
	 * @return DDIODelete object containing the success or failure of the member deletion
	 * 
	 * @throws EccException If there is a socket error or communication error with the host
	 * @throws SocketTimeoutException If there was a timeout issue from the AMI
	 */
	public DDIODelete deleteDDIOMembers(String dsn, List<DDIOMem> memList) throws EccException, SocketTimeoutException
	{
		CSS cssReq = new CSS();
		SSAS ssasReq = new SSAS();

		DDIODelete ddioDeleteReq = new DDIODelete();
		ddioDeleteReq.setDsn(dsn);
		ddioDeleteReq.setMemList(memList);
		ssasReq.setDDIODeleteReq(ddioDeleteReq);

		cssReq.setSSASReq(ssasReq);

		CSS cssResp;
		SSAS ssasResp;
		
		DDIODelete ddioDeleteResp = null;
			
		try
		{
			synchronized (getHCIComm())
			{
				if(isConnected(true))
				{
					// Each pass writes whatever generateXML produces, and the loop ends only once
					// cssReq reports its last request. The reply is read only after the whole
					// request has gone out.
					while (!cssReq.isLastRequest())
					{
						getHCIComm().writeData(cssReq.generateXML());
					}
					
					cssResp = (CSS) getHCIComm().readCSSData(m_ParserInfo);
					ssasResp = cssResp.getSSASResp();
					
					if (ssasResp.getReturnCode() == 0)
					{
						ddioDeleteResp = ssasResp.getDDIODeleteResp();
						// Delete checks the first part's code before reading further parts. Later
						// parts are appended without their own check.
						if (ddioDeleteResp.getReturnCode() != 0)
						{
							String[] messageArgs = new String[]{dsn};
							printAndThrowEccException(ddioDeleteResp.getReturnCode(), ddioDeleteResp.getReasonCode(), messageArgs);
						}
						while (!ddioDeleteResp.isLastResponse())
						{
							cssResp = (CSS) getHCIComm().readCSSData(m_ParserInfo);
							ssasResp = cssResp.getSSASResp();
							ddioDeleteResp.append(ssasResp.getDDIODeleteResp());
						}
					}
					else
					{
						String[] messageArgs = new String[]{dsn};
						printAndThrowEccException(ssasResp.getReturnCode(), ssasResp.getReasonCode(), messageArgs);
					}
				}
			}
		}
		catch (OutOfMemoryError e)
		{
			throw handleOutOfMemoryException(ddioDeleteResp, getHCIComm(), e);
		}			
		catch (SocketTimeoutException se)
		{
			throw handleSocketTimeoutException(ddioDeleteResp, getHCIComm(), se);
		}
		catch(EccException eccException)
		{
			throw eccException;
		}
		catch (Exception exception)
		{
			String[] messageArgs = new String[]{dsn, getHCIHost(), exception.getMessage()};
			String reasonText = "ddio_delete_exception";
			throw printAndConvertToEccException(exception, messageArgs, reasonText);
		}
		
		return ddioDeleteResp;
	}

	/**
	 * Locks a list of members from a DDIO data set.
	 * 
	 * @param dsn
	 *            The data set name of the DDIO data set
	 * @param memList
	 *            The array list of member objects that have been named for locking
	 * 
	 * @return DDIOLock object containing the success or failure of the member locking
	 * 
	 * @throws EccException If there is a socket error or communication error with the host
	 * @throws SocketTimeoutException If there was a timeout issue from the AMI
	 */
	public DDIOLock lockDDIOMembers(String dsn, ArrayList<DDIOMem> memList) throws EccException, SocketTimeoutException
	{
		
		CSS cssReq = new CSS();
		SSAS ssasReq = new SSAS();

		DDIOLock ddioLockReq = new DDIOLock();
		ddioLockReq.setDsn(dsn);
		ddioLockReq.setMemList(memList);
		ssasReq.setDDIOLockReq(ddioLockReq);

		cssReq.setSSASReq(ssasReq);

		CSS cssResp;
		SSAS ssasResp;
		
		DDIOLock ddioLockResp = null;
			
		try
		{
			synchronized (getHCIComm())
			{
				if(isConnected(true))
				{
					while (!cssReq.isLastRequest())
					{
						getHCIComm().writeData(cssReq.generateXML());
					}
			
					cssResp = (CSS) getHCIComm().readCSSData(m_ParserInfo);
					ssasResp = cssResp.getSSASResp();
			
					if (ssasResp.getReturnCode() == 0)
					{
						ddioLockResp = ssasResp.getDDIOLockResp();
						// Lock reads every part first and checks the merged return code afterward.
						while (!ddioLockResp.isLastResponse())
						{
							cssResp = (CSS) getHCIComm().readCSSData(m_ParserInfo);	
							ssasResp = cssResp.getSSASResp();
							ddioLockResp.append(ssasResp.getDDIOLockResp());
						}
						if (ddioLockResp.getReturnCode() != 0)
						{
							String[] messageArgs = new String[]{dsn};
							printAndThrowEccException(ddioLockResp.getReturnCode(), ddioLockResp.getReasonCode(), messageArgs);
						}
					}
					else
					{
						String[] messageArgs = new String[]{dsn};
						printAndThrowEccException(ssasResp.getReturnCode(), ssasResp.getReasonCode(), messageArgs);
					}
				}
			}
		}
		catch (OutOfMemoryError e)
		{
			throw handleOutOfMemoryException(ddioLockResp, getHCIComm(), e);
		}			
		catch (SocketTimeoutException se)
		{
			throw handleSocketTimeoutException(ddioLockResp, getHCIComm(), se);
		}
		catch(EccException eccException)
		{
			throw eccException;
		}
		catch (Exception exception)
		{
			String[] messageArgs = new String[]{getHCIHost(), exception.getMessage()};
			String reasonText = "ddio_lock_exception";
			throw printAndConvertToEccException(exception, messageArgs, reasonText);
		}
		
		return ddioLockResp;
	}

	/**
	 * Unlocks a list of members from a DDIO data set.
	 * 
	 * @param dsn
	 *            The data set name of the DDIO data set
	 * @param memList
	 *            The array list of member objects that have been named for unlocking
	 * 
	 * @return DDIOUnlock object containing the success or failure of the member unlocking
	 * 
	 * @throws EccException If there is a socket error or communication error with the host
	 * @throws SocketTimeoutException If there was a timeout issue from the AMI
	 */
	public DDIOUnlock unlockDDIOMembers(String dsn, ArrayList<DDIOMem> memList) throws EccException, SocketTimeoutException
	{
		CSS cssReq = new CSS();
		SSAS ssasReq = new SSAS();

		DDIOUnlock ddioUnlockReq = new DDIOUnlock();
		ddioUnlockReq.setDsn(dsn);
		ddioUnlockReq.setMemList(memList);
		ssasReq.setDDIOUnlockReq(ddioUnlockReq);

		cssReq.setSSASReq(ssasReq);

		CSS cssResp;
		SSAS ssasResp;
		
		DDIOUnlock ddioUnlockResp = null;
			
		try
		{
			synchronized (getHCIComm())
			{
				if(isConnected(true))
				{
					while (!cssReq.isLastRequest())
					{
							getHCIComm().writeData(cssReq.generateXML());
					}
			
					cssResp = (CSS) getHCIComm().readCSSData(m_ParserInfo);
					ssasResp = cssResp.getSSASResp();
			
					if (ssasResp.getReturnCode() == 0)
					{
						ddioUnlockResp = ssasResp.getDDIOUnlockResp();
						// Same order as lock: all parts are read before the merged return code is
						// checked.
						while (!ddioUnlockResp.isLastResponse())
						{
							cssResp = (CSS) getHCIComm().readCSSData(m_ParserInfo);
							ssasResp = cssResp.getSSASResp();
							ddioUnlockResp.append(ssasResp.getDDIOUnlockResp());
						}
						if (ddioUnlockResp.getReturnCode() != 0)
						{
							String[] messageArgs = new String[]{dsn};
							printAndThrowEccException(ddioUnlockResp.getReturnCode(), ddioUnlockResp.getReasonCode(), messageArgs);
						}
					}
					else
					{
						String[] messageArgs = new String[]{dsn};
						printAndThrowEccException(ssasResp.getReturnCode(), ssasResp.getReasonCode(), messageArgs);
					}
				}
			}
		}
		catch (OutOfMemoryError e)
		{
			throw handleOutOfMemoryException(ddioUnlockResp, getHCIComm(), e);
		}			
		catch (SocketTimeoutException se)
		{
			throw handleSocketTimeoutException(ddioUnlockResp, getHCIComm(), se);
		}
		catch(EccException eccException)
		{
			throw eccException;
		}
		catch (Exception exception)
		{
			String[] messageArgs = new String[]{getHCIHost(), exception.getMessage()};
			String reasonText = "ddio_unlock_exception";
			throw printAndConvertToEccException(exception, messageArgs, reasonText);
		}
		
		return ddioUnlockResp;
	}

	/**
	 * Creates new DDIO data sets as described by the given request.
	 * 
	 * @param ddioCreateReq
	 *            DDIOCreate object with the necessary data to create the DDIO data set or data sets. For more
	 *            information, see the {@link DDIOCreate} class.
	 * 
	 * @return DDIO Create object filled in for the response information; its output location is used to describe
	 *         an error.
	 * 
	 * @throws EccException If there is a socket error or communication error with the host
	 * @throws SocketTimeoutException If there was a timeout issue from the AMI
	 */
	public DDIOCreate createDDIODatasets(DDIOCreate ddioCreateReq) throws EccException, SocketTimeoutException
	{
		CSS cssReq = new CSS();
		SSAS ssas = new SSAS();
		ssas.setDDIOCreateReq(ddioCreateReq);
		cssReq.setSSASReq(ssas);
		
		CSS cssResp;
		SSAS ssasResp;
		
		DDIOCreate ddioCreateResp = null;
		
		try
		{
			synchronized (getHCIComm())
			{
				if(isConnected(true))
				{
					// Create is a single write and read, with no continuation parts.
					cssResp = (CSS) getHCIComm().writeAndReadCSSData(m_ParserInfo, cssReq.generateXML());
					ssasResp = cssResp.getSSASResp();
					if (ssasResp.getReturnCode() == 0)
					{
						ddioCreateResp = ssasResp.getDDIOCreateResp();
						OutputLoc outputLoc = ddioCreateResp.getOutputLocation();
						if (ddioCreateResp.getReturnCode() != 0)
						{
							// Without an output location, the four job fields are passed as empty
							// strings so the argument list keeps the same four positions.
							if (outputLoc == null)
							{
								String[] messageArgs = new String[]{"", "", "", ""};
								printAndThrowEccException(ddioCreateResp.getReturnCode(), ddioCreateResp.getReasonCode(), messageArgs);
							}
							else
							{
								String[] messageArgs = new String[]{outputLoc.getJobName(), outputLoc.getJobID(), outputLoc.getJESDD(), outputLoc.getJESDSID()};
								printAndThrowEccException(ddioCreateResp.getReturnCode(), ddioCreateResp.getReasonCode(), messageArgs);
							}
						}
					}
					else
					{
						// An outer failure reports the two data set names from the request rather
						// than job details.
						String[] messageArgs = new String[]{ddioCreateReq.getSDDSN(), ddioCreateReq.getDBDSN()};
						printAndThrowEccException(ssasResp.getReturnCode(), ssasResp.getReasonCode(), messageArgs);
					}
				}
			}
		}
		catch (OutOfMemoryError e)
		{
			throw handleOutOfMemoryException(ddioCreateResp, getHCIComm(), e);
		}			
		catch (SocketTimeoutException se)
		{
			throw handleSocketTimeoutException(ddioCreateResp, getHCIComm(), se);
		}
		catch(EccException eccException)
		{
			throw eccException;
		}
		catch (Exception exception)
		{
			String[] messageArgs = new String[]{ddioCreateReq.getSDDSN(), ddioCreateReq.getDBDSN(), getHCIHost()};
			String reasonText = "hostservices_ddiocreate_exception";
			throw printAndConvertToEccException(exception, messageArgs, reasonText);
		}
		
		return ddioCreateResp;
	}
	
	/**
	 * Used for host return codes. Codes above 4 ask printAPIError for an exception, and a null
	 * result means nothing is thrown and the caller carries on.
	 */
	private void printAndThrowEccException(int returnCode, String reasonCode, String[] messageArgs) throws EccException
	{
		boolean createException = returnCode > 4;
		EccException eccException = CSSDebugUtilities.printAPIError(messageArgs, returnCode, reasonCode, createException);
		if (eccException != null) { throw eccException; }
	}

	/**
	 * Builds and logs the exception but returns it, so call sites can write throw and the compiler
	 * sees that branch end.
	 */
	private EccException printAndConvertToEccException(Exception exception, String[] messageArgs, String reasonKey)
	{
		String exMessage = CSSDebugUtilities.getReasonText(-1, reasonKey, messageArgs);
		CSSDebugUtilities.printException(exMessage, exception);
		EccException eccException = new EccException(exMessage);
		// The reason key and arguments stay on the exception so a handler can rebuild the message.
		eccException.setErrorInfo(reasonKey, messageArgs);
		return eccException;
	}

}
