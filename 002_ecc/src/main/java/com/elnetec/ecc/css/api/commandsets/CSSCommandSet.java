package com.elnetec.ecc.css.api.commandsets;

import com.elnetec.ecc.core.commandsets.CommandSetBase;
import com.elnetec.ecc.core.communications.HCICommunication;
import com.elnetec.ecc.core.exceptions.EccException;
import com.elnetec.ecc.core.util.CSSDebugUtilities;
import com.elnetec.ecc.core.util.CSSXMLParser;
import com.elnetec.ecc.core.util.CWXMLParser;
import com.elnetec.ecc.core.util.CWXMLParserInfo;
import com.elnetec.ecc.core.util.DebugUtilities;
import com.elnetec.ecc.core.util.XMLMultiRespService;
import com.elnetec.ecc.css.api.CSS;
import com.elnetec.ecc.css.api.ExtTrace;
import com.elnetec.ecc.css.api.GDG;
import com.elnetec.ecc.css.api.SSAS;
import com.elnetec.ecc.css.api.services.AllocDs;
import com.elnetec.ecc.css.api.services.AllocVSAM;
import com.elnetec.ecc.css.api.services.Alter;
import com.elnetec.ecc.css.api.services.BinaryData;
import com.elnetec.ecc.css.api.services.Browse;
import com.elnetec.ecc.css.api.services.Catalog;
import com.elnetec.ecc.css.api.services.Cease;
import com.elnetec.ecc.css.api.services.Compress;
import com.elnetec.ecc.css.api.services.Copybook;
import com.elnetec.ecc.css.api.services.Define;
import com.elnetec.ecc.css.api.services.DeleteDs;
import com.elnetec.ecc.css.api.services.DeleteGdg;
import com.elnetec.ecc.css.api.services.DeleteMem;
import com.elnetec.ecc.css.api.services.DsInfo;
import com.elnetec.ecc.css.api.services.HDelete;
import com.elnetec.ecc.css.api.services.ISearchService;
import com.elnetec.ecc.css.api.services.Import;
import com.elnetec.ecc.css.api.services.JCLParser;
import com.elnetec.ecc.css.api.services.Launch;
import com.elnetec.ecc.css.api.services.LinkListQuery;
import com.elnetec.ecc.css.api.services.ListDs;
import com.elnetec.ecc.css.api.services.ListLoad;
import com.elnetec.ecc.css.api.services.ListPds;
import com.elnetec.ecc.css.api.services.LparMoveCopy;
import com.elnetec.ecc.css.api.services.MaintLevel;
import com.elnetec.ecc.css.api.services.MoveCopy;
import com.elnetec.ecc.css.api.services.Recall;
import com.elnetec.ecc.css.api.services.Release;
import com.elnetec.ecc.css.api.services.RenameDs;
import com.elnetec.ecc.css.api.services.RenameMem;
import com.elnetec.ecc.css.api.services.Save;
import com.elnetec.ecc.css.api.services.Search;
import com.elnetec.ecc.css.api.services.TpTrace;
import com.elnetec.ecc.css.api.services.TrCapture;
import com.elnetec.ecc.css.api.services.TrStart;
import com.elnetec.ecc.css.api.services.TrStop;
import com.elnetec.ecc.css.api.services.Uncatalog;
import com.elnetec.ecc.css.api.services.VerifyDS;
import com.elnetec.ecc.css.api.services.WriteRoi;
import com.elnetec.ecc.css.api.structures.BinaryTransfer;
import com.elnetec.ecc.css.api.structures.EnqOwner;
import com.elnetec.ecc.css.api.structures.EnqOwners;
import com.elnetec.ecc.css.api.structures.Event;
import com.elnetec.ecc.css.api.structures.MBF;
import com.elnetec.ecc.css.api.structures.OutputLoc;
import com.elnetec.ecc.css.api.structures.Results;
import com.elnetec.ecc.css.api.structures.TSOSystemCommand;
import com.elnetec.ecc.css.api.structures.ZOSSystemCommand;
import com.elnetec.ecc.css.api.util.HostServicesCSSUtils;
import com.elnetec.frameworks.hostservices.common.api.HostURI;
import com.elnetec.frameworks.hostservices.common.api.IHostURI;
import com.elnetec.frameworks.hostservices.common.logging.HostServicesLogger;
import com.elnetec.frameworks.hostservices.common.messaging.HostServicesMessages;
import com.elnetec.frameworks.hostservices.common.messaging.IHostServicesMessages;
import com.elnetec.frameworks.hostservices.common.messaging.MessageArgs;
import com.elnetec.frameworks.hostservices.common.utilities.HostServicesHashMap;
import com.elnetec.frameworks.hostservices.common.utilities.HostServicesVersion;
import com.elnetec.frameworks.hostservices.common.utilities.MemoryUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

import org.apache.commons.lang.StringUtils;

/**
 * Provides methods for performing CSS operations such as Search, Move/Copy and Launch.
 * The methods in this class invoke the corresponding API calls in CSS Component
 * and then process the RO returned from CSS. An exception is thrown if there is
 * an error processing the response. This class provides Java
 * interface objects and methods which can be called by clients.
 * 
 */
public class CSSCommandSet extends CommandSetBase
{
	/***************************************************************************************************
	*
	*                  local constants
	*
	***************************************************************************************************/
	private static final HostServicesLogger logger = new HostServicesLogger(CSSCommandSet.class);
	
    /**
     * Passed to CommandSetBase as the name of this command set.
     */
    public final static String NAME = "CSS_CommandSet";

    private static final String SPACE = " ";
    private static final int RC_SUCCESS = 0;
    private static final int RC_540 = 540;
    private static final int RC_TRIPLE_EIGHT = 888;
    
    private static final String REASON_ZERO = "00000000";
    private static final String REASON_FOUR = "00000004";
    /**
     * Evaluates to "00000004_1".
     */
    private static final String REASON_NOENQ_COMPAT_API = REASON_FOUR + "_1";
    private static final String REASON_TRACE_FAILURE    = "exttrace_exception";
    private static final String REASON_BROWSE_FAILURE   = "browse_exception" ;
    private static final String REASON_EDIT_FAILURE     = "edit_exception"   ;
    private static final String REASON_PARSE_FAILURE    = "css_parse_error"  ;
    
    /***************************************************************************************************
	*
	*                  local data
	*
	***************************************************************************************************/
	private final CSSXMLParser cssParser;
	
    /***************************************************************************************************
	*
	*                  public methods
	*
	***************************************************************************************************/
    /**
    *  CSS CommandSet constructor.
    *  
    * @param hciCommunication is the HCI communication object associated with this CommandSet
    * @param parserInfo Required parser information for HostServices data source
    *
    */
    public CSSCommandSet(HCICommunication hciCommunication, CWXMLParserInfo parserInfo)
	{
		super(NAME, hciCommunication, parserInfo);
		// The parser built here serves every overload that takes no parser. Browse calls set its
		// code page from the login before use.
		cssParser = new CSSXMLParser(parserInfo);
	}
    
    /**
    *  Performs a dataset list.
    *  
    * @param filter is the filter string 
    * @param attributesLevel is the number of attributes (0-?) 
    *
    * @return a ListDs object 
    * 
    * @throws Exception If an error occurs
    * 
    */
    public ListDs listDs(String filter, int attributesLevel) throws Exception
    {
    	// A result of another type is reported as css_parse_error with its class name and
    	// "listDs".
    	Object obj = listDs(filter, attributesLevel, cssParser);
    	if (obj instanceof ListDs)
    	{
    		return (ListDs)obj;
    	}
    	String[] messageArgs = {(obj == null) ? "<Unknown>" : obj.getClass().getName(), "listDs"};	//$NON-NLS-1$
    	String reasonText = REASON_PARSE_FAILURE;
    	String exMessage = CSSDebugUtilities.getReasonText(-1, reasonText, messageArgs);
        EccException eccException = new EccException(exMessage);
        eccException.setErrorInfo(reasonText, messageArgs);
        throw eccException;
    }
    
    /** API to list the datasets by filter.
     * @param filter Matched dataset names  
     * @param attributesLevel The attribute information level 
     */
    public Object listDs(String filter, int attributesLevel, CWXMLParser parser) throws Exception
    {
		CSS cssReq = new CSS();
		ListDs listDSReq = new ListDs();
		
		listDSReq.setFilter(filter);
		listDSReq.setAttributesLevel(attributesLevel);
		cssReq.setListDsReq(listDSReq);
		
		XMLMultiRespService listDSResp = null;
		
		try
		{
			// The lock covers the request and every follow-on part, so another thread cannot read
			// parts of this response off the shared connection.
			synchronized (getHCIComm())
			{
				// When not connected, nothing is sent and null is returned.
				if (isConnected(true))
				{
				    CSS cssResp = (CSS)getHCIComm().writeAndReadParseData(cssReq.generateXML(), parser);
	
					if (cssResp != null)
					{
				        listDSResp = (XMLMultiRespService)cssResp.getResponse();
		
				        // Parts arrive until one is marked last; each is appended to the first,
				        // which is returned.
				        while (listDSResp.isLastResponse() == false)
						{
							cssResp = (CSS)getHCIComm().readAndParseData(parser);
							XMLMultiRespService nextResponse = (XMLMultiRespService)cssResp.getResponse();
							listDSResp.append(nextResponse);
						}
		
						int returnCode = listDSResp.getReturnCode();
				        if (returnCode != RC_SUCCESS)
				        {
				        	String[] messageArgs = { filter };
							String reasonCode = listDSResp.getReasonCode();
							// Nonzero codes of 4 or less go to printAPIError without asking for an
							// exception. Only codes above 4 ask for one.
							boolean bCreateException = (returnCode > 4) ? true : false;
	
							EccException eccException = CSSDebugUtilities.printAPIError(messageArgs, returnCode, reasonCode, bCreateException);
	
				            if (eccException != null)
			                {
	   	        		        throw eccException;
			                }
				        }
					}
				}
			}
		}
		catch (OutOfMemoryError oome)
		{
			// The partial response gathered so far goes to the handler.
			throw handleOutOfMemoryException(listDSResp, getHCIComm(), oome);
		}
		catch (SocketTimeoutException ste)
		{
			throw handleSocketTimeoutException(listDSResp, getHCIComm(), ste);
		}
		catch (EccException ee)
		{
			// Just throw this, since it's already recorded
			throw ee;
		}
		catch (Exception e)
		{
			// Any other failure becomes listds_exception, carrying the filter, host and original
			// message.
			String[] messageArgs = { filter, getHCIHost(), e.getMessage() };
			String reasonText = "listds_exception";
			String exMessage = CSSDebugUtilities.getReasonText(-1, reasonText, messageArgs);

	        EccException eccException = new EccException(exMessage);
	        eccException.setErrorInfo(reasonText, messageArgs);
	        throw eccException;
		}
		return listDSResp;
	}
    
    /**
     * API to list the members of a PDS.
     * 
     * @param dsn the name of the PDS
     * @return a {@link ListPds} containing the results of the Request
     * @throws Exception If an error occurs
     */
    public ListPds listPds(String dsn) throws Exception
    {
    	return listPds(dsn, null);
    }
    
    /**
     * API to list the members of a PDS, optionally for a single member.
     * 
     * @param dsn the name of the PDS
     * @param memberName the single member name to list, or <code>null</code> for all the PDS members
     * @return a {@link ListPds} containing the results of the Request
     * @throws Exception If an error occurs
     */
    public ListPds listPds(String dsn, String memberName) throws Exception
    {
    	// A result of another type is reported as css_parse_error with its class name and
    	// "listPds".
    	Object obj = listPds(dsn, memberName, cssParser);
    	if (obj instanceof ListPds)
    	{
    		return (ListPds)obj;
    	}
    	String[] messageArgs = {(obj == null) ? "<Unknown>" : obj.getClass().getName(), "listPds"};	//$NON-NLS-1$
    	String reasonText = REASON_PARSE_FAILURE;
    	String exMessage = CSSDebugUtilities.getReasonText(-1, reasonText, messageArgs);
        EccException eccException = new EccException(exMessage);
        eccException.setErrorInfo(reasonText, messageArgs);
        throw eccException;
    }
    
    /** API to list the members of a PDS, optionally for a single member.
     * 
     * @param dsn the name of the PDS
     * @param memberName the single member name to list, or <code>null</code> for all the PDS members
     */
    public Object listPds(String dsn, String memberName, CWXMLParser parser) throws Exception
	{
		CSS cssReq = new CSS();
		ListPds listPDSReq = new ListPds();
		listPDSReq.setDSN(dsn);
		listPDSReq.setMemberName(memberName);
		cssReq.setListPdsReq(listPDSReq);
		XMLMultiRespService listPDSResp = null;
		try
		{
			synchronized (getHCIComm())
			{
				if (isConnected(true))
				{
				    cssReq = (CSS) (getHCIComm().writeAndReadParseData(cssReq.generateXML(), parser));
				
					listPDSResp= (XMLMultiRespService) cssReq.getResponse();
				
	                while (listPDSResp.isLastResponse() == false)
					{
						cssReq = (CSS) (getHCIComm().readAndParseData(parser));
						XMLMultiRespService nextResponse = (XMLMultiRespService) cssReq.getResponse();
						listPDSResp.append(nextResponse);
					}
					int returnCode = listPDSResp.getReturnCode();
					if (returnCode != RC_SUCCESS)
					{
						String[] messageArgs = { dsn, memberName };
						String reasonCode = listPDSResp.getReasonCode();
						boolean bCreateException = (returnCode > 4) ? true : false;
	
						EccException eccException = CSSDebugUtilities.printAPIError(messageArgs, returnCode, reasonCode, bCreateException);
						if (eccException != null)
						{
						    throw eccException;
						}
					}
				}
			}
		}
		catch (OutOfMemoryError oome)
		{
			throw handleOutOfMemoryException(listPDSResp, getHCIComm(), oome);
		}
		catch (SocketTimeoutException ste)
		{
			throw handleSocketTimeoutException(listPDSResp, getHCIComm(), ste);
		}
		catch (EccException ee)
		{
			// Just throw this, since it's already recorded
			throw ee;
		}
		catch (Exception e)
		{
			// A non-empty member is shown with the dataset, e.g. "A.B(M1)".
			if ((memberName != null) && (memberName.length() != 0))
			{
				dsn = dsn + "(" + memberName + ")";	//$NON-NLS-1$	//$NON-NLS-2$	//$NON-NLS-3$
			}
			String[] messageArgs = { dsn, getHCIHost(), e.getMessage() };
			String reasonText = "listpds_exception";
			String exMessage = CSSDebugUtilities.getReasonText(-1, reasonText, messageArgs);
	        DebugUtilities.printException(exMessage, e);
	        EccException eccException = new EccException(exMessage);
	        eccException.setErrorInfo(reasonText, messageArgs);
	        throw eccException;
		}
		return listPDSResp;
	}
    
    /**
     * Verify Datasets
     * @param dsList
     * @return the status of the datasets
     * @throws Exception
     */
    public VerifyDS verifyDatasets(ArrayList<String> dsList) throws Exception
    {
		CSS cssReq = new CSS();
		VerifyDS verifyDSReq = new VerifyDS();
		verifyDSReq.setDSNList(dsList);
		cssReq.setVerifyDsReq(verifyDSReq);
		VerifyDS verifyDSResp = null;
		try
		{
			synchronized (getHCIComm())
			{
				if (isConnected(true))
				{
					// Each generateXML() call yields the next part of the request; the loop ends
					// only when the request reports its last part.
					while(cssReq.isLastRequest() == false)
					{
						getHCIComm().writeData(cssReq.generateXML());
					}
				
				    // The response may span several parts; each is appended to the first.
				    CSS cssResp = (CSS)getHCIComm().readCSSData(m_ParserInfo);
					verifyDSResp = cssResp.getVerifyDsResp();
			        while (verifyDSResp.isLastResponse() == false)
					{
						cssResp =  (CSS)getHCIComm().readCSSData(m_ParserInfo);
						VerifyDS nextResponse = cssResp.getVerifyDsResp();
						verifyDSResp.append(nextResponse);
					}
					
					int returnCode = verifyDSResp.getReturnCode();
					if (returnCode != RC_SUCCESS)
					{
						String[] messageArgs = { };
						String reasonCode = verifyDSResp.getReasonCode();
						boolean bCreateException = (returnCode > 4) ? true : false;
	
						EccException eccException = CSSDebugUtilities.printAPIError(messageArgs, returnCode, reasonCode, bCreateException);
						if (eccException != null)
						{
		    			    throw eccException;
						}
					}
				}
			}
		}
		catch (OutOfMemoryError oome)
		{
			throw handleOutOfMemoryException(verifyDSResp, getHCIComm(), oome);
		}
		catch (SocketTimeoutException ste)
		{
			throw handleSocketTimeoutException(verifyDSResp, getHCIComm(), ste);
		}
		catch (EccException ee)
		{
			// Just throw this, since it's already recorded
			throw ee;
		}
		catch (Exception e)
		{
			String[] messageArgs = { getHCIHost(), e.getMessage() };
			String reasonText = "verifyDatasets_exception";
			String exMessage = CSSDebugUtilities.getReasonText(-1, reasonText, messageArgs);
	
	        DebugUtilities.printException(exMessage, e);
	
	        EccException eccException = new EccException(exMessage);
	        eccException.setErrorInfo(reasonText, messageArgs);
	        throw eccException;
		}
		return verifyDSResp;
	}
    
    /**
     * Called when user tries to locate copybook(s)
     * @param concatenationList is the list of datasets in the concatenation that will be
     * searched in order to retrieve the copybook(s)
     * @param copybookNames is the list of copybooks to be retrieved
     * @return the response which includes the list of located copybooks and failed copybooks
     * along with the reason if any 
     * @throws Exception If an error occurs
     */
    public Copybook locateCopybooks(List<String> concatenationList, List<String> copybookNames) throws Exception
	{
    	CSS cssReq = new CSS();
		Copybook copybookReq = new Copybook();
		copybookReq.setDatasetList(concatenationList);
		copybookReq.setMemberList(copybookNames);
		cssReq.setCopybookReq(copybookReq);
		
		HCICommunication hciComm = getHCIComm();
		Copybook copybookResp = null;
		try
		{
			// The connection is checked before taking the lock here, unlike the other calls.
			if (isConnected(true))
			{
				synchronized(hciComm)
				{
					// Each generateXML() call yields the next part of the request until the last
					// one is sent.
					while(cssReq.isLastRequest() == false)
					{
						hciComm.writeData(cssReq.generateXML());
					}
					
				    CSS cssResp = (CSS)hciComm.readCSSData(m_ParserInfo);
					copybookResp = cssResp.getCopybookResp();
			        while (copybookResp.isLastResponse() == false)
					{
						cssResp = (CSS)hciComm.readCSSData(m_ParserInfo);
						Copybook nextResponse = cssResp.getCopybookResp();
						copybookResp.append(nextResponse);
					}
					
					int returnCode = copybookResp.getReturnCode();
					if (returnCode != RC_SUCCESS)
					{
						String[] messageArgs = { };
						String reasonCode = copybookResp.getReasonCode();
						boolean bCreateException = (returnCode > 4) ? true : false;
						EccException eccException = CSSDebugUtilities.printAPIError(messageArgs, returnCode, reasonCode, bCreateException);
						if (eccException != null)
						{
		   			        throw eccException;
						}
					}
				}
			}
		}
		catch (OutOfMemoryError oome)
		{
			throw handleOutOfMemoryException(copybookResp, hciComm, oome);
		}
		catch (SocketTimeoutException ste)
		{
			throw handleSocketTimeoutException(copybookResp, hciComm, ste);
		}
		catch (EccException ee)
		{
			// Just throw this, since it's already recorded
			throw ee;
		}
		catch (Exception e)
		{
			String[] messageArgs = { getHCIHost(), e.getMessage() };
			String reasonText = "copybook_exception";
			String exMessage = CSSDebugUtilities.getReasonText(-1, reasonText, messageArgs);

	        // The original exception is kept as the cause.
	        EccException eccException = new EccException(exMessage, e);
	        eccException.setErrorInfo(reasonText, messageArgs);
	        throw eccException;
		}
		return copybookResp;
	}
	
	/**
	*  API to browse a dataset on the Host.
	*  
	* @param dsn is the dataset name to be browsed
	* @param member is the dataset member to be browsed
	* @param editFlag is the type of action to be taken (browse, edit, view, etc.)
	* @param lockKey
	* @param totalRecs is not used by this request
	* @param displayErrors is not used by this request
	*
	* @return a Browse object 
	* 
	* @throws Exception If an error occurs
	* 
	*/
	public Browse browse(String dsn, String member, char editFlag, String lockKey, int totalRecs, boolean displayErrors) throws Exception
	{
		// The unused arguments are passed on; the call ends in browse(Browse) with the class
		// parser.
		return browse(dsn, member, editFlag, lockKey, totalRecs, displayErrors, false);
	}
	
	/**
	*  API to browse a dataset on the Host.
	*  
	* @param dsn is the dataset name to be browsed
	* @param member is the dataset member to be browsed
	* @param editFlag is the type of action to be taken (browse, edit, view, etc.)
	* @param lockKey
	* @param totalRecs is not used by this request
	* @param displayErrors is not used by this request
	* @param isBinaryTransfer if true, binary transfer will be attempted
	*
	* @return a Browse object 
	* 
	* @throws Exception If an error occurs
	* 
	*/
	public Browse browse(String dsn, String member, char editFlag, String lockKey, int totalRecs, boolean displayErrors, boolean isBinaryTransfer) throws Exception
	{
		return browse(dsn, member, editFlag, lockKey, totalRecs, displayErrors, cssParser, isBinaryTransfer);
	}
	
	/**
	*  API to browse a dataset on the Host.
	*  
	* @param dsn is the dataset name to be browsed
	* @param member is the dataset member to be browsed
	* @param editFlag is the type of action to be taken (browse, edit, view, etc.)
	* @param lockKey
	* @param totalRecs is not used by this request
	* @param displayErrors is not used by this request
	* @param parser is not used by this request
	* @param isBinaryTransfer if true, binary transfer will be attempted
	*
	* @return a Browse object 
	* 
	* @throws Exception If an error occurs
	* 
	*/
	public Browse browse(String dsn, String member, char editFlag, String lockKey, int totalRecs, boolean displayErrors, CWXMLParser parser, boolean isBinaryTransfer) throws Exception
	{
	    Browse browseReq = new Browse();
	    
		browseReq.setDsn(dsn);
		browseReq.setMember(member);
		browseReq.setEditFlag(editFlag);
		browseReq.setLockKey(lockKey);
		
		browseReq.setBinaryTransferFlag(isBinaryTransfer);
		    
		// The parser passed to this overload is not forwarded; browse(Browse) uses the class
		// parser.
		return browse(browseReq);
	}
	
	/**
	*  API to browse a dataset on the Host.
	*  
	* @param browseReq is the input darta
	*
	* @return a Browse object 
	* 
	* @throws Exception If an error occurs
	* 
	*/
	public Browse browse(Browse browseReq) throws Exception
	{
		return browse(browseReq, cssParser);
	}
	
	/**
	*  API to browse a dataset on the Host.
	*  
	* @param browseReq is the input darta
	* @param parser is the parser to be used for this request
	*
	* @return a Browse object 
	* 
	* @throws Exception If an error occurs
	* 
	*/
	public Browse browse(Browse browseReq, CWXMLParser parser) throws Exception
	{
		CSS cssReq = new CSS();
	    cssReq.setBrowseReq(browseReq);
		Browse browseResp = null;
	
	    try
		{
			String tcbAddress = null;
	
			synchronized (getHCIComm())
			{
				if (isConnected(true))
				{
					// Get the code page for the HCI communication object and use it for our XML parser
					parser.setCodePage(getHCIComm().getLogin().getCodePage());
					// Throws a RuntimeException when binary was asked for but the host's API
					// version lacks it. The generic handler below turns it into a browse or edit
					// failure.
					checkBinaryTransferSupported(browseReq.isBinaryTransfer());
					// Fast binary is requested only when the caller asked for binary and the
					// host's CSS API version supports it. readBinary picks its read mode from the
					// same version check, so both sides agree on how the raw blocks end.
					browseReq.setFastBinaryTransfer(browseReq.isBinaryTransfer() && isFastBinaryTransferSupported());
					
					String xml = cssReq.generateXML();
					cssReq = (CSS) getHCIComm().writeAndReadParseData(xml, parser);
					browseResp = (Browse)cssReq.getResponse();
					
					// binary data is read separately once the response has been checked
					if (browseResp.getBinaryTransfer() == null)
					{
						// With binary transfer this parsed-part loop is skipped. The raw blocks
						// that follow on the connection are read only after the return code has
						// been checked.
						while (browseResp.isLastResponse() == false)
						{
							cssReq = (CSS) getHCIComm().readAndParseData(parser);
							Browse nextBrowse = (Browse) cssReq.getResponse();
							browseResp.append(nextBrowse);
						}
					}
					
			        MessageArgs messageArgs = new MessageArgs();
			        int returnCode = browseResp.getReturnCode();
			        String reasonCode = browseResp.getReasonCode();
			        // Only the dataset name is shown for return code 764, reason 17080002, or a
			        // null or blank member. Otherwise the trimmed member is appended: dsn "A.B"
			        // with member " M1 " gives "A.B(M1)".
			        if ((returnCode == 764) || reasonCode.equals("17080002") || (browseReq.getMember() == null) || (browseReq.getMember().trim().isEmpty()))	//$NON-NLS-1$
			        {
			        	messageArgs.add(browseReq.getDsn());
			        }
			        else
			        {
			        	messageArgs.add( new StringBuilder(String.valueOf(browseReq.getDsn())).append('(').append(browseReq.getMember().trim()).append(')').toString() );
			        }
			        
			        // Stays true unless a browse failing with a return code above 4 names an
			        // enqueue owner. It gates the reason override below.
			        boolean noEnqueue = true;
					if (returnCode > 4)
					{
       	   				EnqOwners enqOwners = browseResp.getEnqOwners();       	   				
						if (enqOwners != null)
						{
							EnqOwner enqOwner = enqOwners.getFirst();
							if (enqOwner != null)
							{
							    tcbAddress = enqOwner.getTcbAddress();
							    noEnqueue = false;
								if (messageArgs.isEmpty())
								{
									messageArgs.padding(1, "");
								}

								String jobType = HostServicesCSSUtils.getJobType(enqOwner, getHCIComm());
								String userId = enqOwner.getFallbackUserID();
								if (jobType != null && !jobType.isEmpty())
								{
									String jobTypeString = CSSDebugUtilities.getMessage(jobType);
									// When a job type is known, the shown user is prefixed with
									// its localized text and a space, e.g. "<job type text>
									// USER1". Otherwise the owner's fallback user ID is shown
									// alone.
									userId = new StringBuilder(String.valueOf(jobTypeString)).append(SPACE).append(userId).toString();
								}
								messageArgs.add(userId);
								messageArgs.add(enqOwner.getSystemID());
							}
						}
					}
					String[] msgArgs = messageArgs.toArray();
			        // A 604 with reason 00000004 and no enqueue owner is reported under reason
			        // "00000004_1" (REASON_NOENQ_COMPAT_API). printAPIError then looks it up under
			        // its own key, not the one used when an owner holds the dataset.
			        if (returnCode == 604 && reasonCode.equals(REASON_FOUR) && noEnqueue)
			        {
			        	reasonCode = REASON_NOENQ_COMPAT_API;
			        }
					EccException eccException = CSSDebugUtilities.printAPIError(msgArgs, returnCode, reasonCode, (returnCode > 4));
		
		            if (eccException != null)
		            {
		        		EnqOwners enqOwners = browseResp.getEnqOwners();
		        		// The owner list is attached even when null. The first owner's address
		        		// goes in as "tcbaddress" only when the failure named an owner.
		        		eccException.getExceptionData().setObject("enqownerlist", enqOwners);
		    			if (tcbAddress != null)
		    			{
		    				eccException.getExceptionData().setObject("tcbaddress", tcbAddress);
		    			}
		                throw eccException;
		            }
		            
		            // read binary data, if necessary
		            BinaryTransfer binTran = browseResp.getBinaryTransfer();
		            if (binTran != null)
		            {
		            	// This must stay inside the connection lock. The raw blocks follow the
		            	// response on the same connection, and another thread's read could
		            	// otherwise take them.
		            	readBinary(browseResp.getBinaryData(), binTran);
		            }
		            // Memory statistics are logged after every connected browse, binary or not.
		            MemoryUtils.logMemoryStats(logger, "browse - after binary download");
				}
			}
		}
		catch (OutOfMemoryError oome)
		{
			throw handleOutOfMemoryException(browseResp, getHCIComm(), oome);
		}
		catch (SocketTimeoutException ste)
		{
			throw handleSocketTimeoutException(browseResp, getHCIComm(), ste);
		}
		catch (EccException ee)
		{
			// Just throw this, since it's already recorded
			throw ee;
		}
		catch (Exception e)
		{
			// user locked dataset during this request but exception occurred. unlock the dataset
	        if (browseResp != null && browseReq.getEditFlag() == 'Y')
	        {
	        	// An edit ('Y') that already got a lock key back releases it before reporting, so
	        	// the dataset is not left locked. A response without a key needs no release.
	        	String respLockKey = browseResp.getLockKey();
	        	if (respLockKey != null && respLockKey.length() > 0)
	    		{
	        		// If this release fails, its EccException is thrown in place of the browse
	        		// failure being handled.
	        		release(respLockKey);
	    		}
	        }
	        String[] messageArgs = new String[3];
	        
	        String exMessage = "";
			String reasonText = "";
			
	        if ((browseReq.getMember() == null) || (browseReq.getMember().length() == 0))
	        {
			    messageArgs[0] = browseReq.getDsn();
	        }
	        else
	        {
				messageArgs[0] = browseReq.getDsn() + "(" + browseReq.getMember() + ")";	//$NON-NLS-1$	//$NON-NLS-2$	//$NON-NLS-3$
	        }
	
	        messageArgs[1] = getHCIHost();
			messageArgs[2] = e.getMessage();
	
			// Only edit flag 'Y' reports as an edit failure; every other flag, including view,
			// reports as a browse failure.
			if (browseReq.getEditFlag() != 'Y')
			{
				reasonText = REASON_BROWSE_FAILURE;
			}
			else
			{
				reasonText = REASON_EDIT_FAILURE;
			}
	
			exMessage = CSSDebugUtilities.getReasonText(-1, reasonText, messageArgs);
	
	        // The original exception is kept as the cause here, unlike most handlers in this
	        // class.
	        EccException eccException = new EccException(exMessage, e);
	        eccException.setErrorInfo(reasonText, messageArgs);
	        
	        throw eccException;
	
		}
		
		return browseResp;
	}
	
	/**
	 * Reads the raw blocks that follow a browse response into binaryData. When fast transfer is
	 * supported, the end is marked by the eye catcher; otherwise the count in binTran decides.
	 */
	private void readBinary(BinaryData binaryData, BinaryTransfer binTran) throws IOException
	{
		if (isFastBinaryTransferSupported())
		{
			// read blocks until the fast binary eye catcher marks the end of the data
			while (true)
			{
				byte[] bytes = getHCIComm().readRawData(true);
				// The eye catcher is matched byte for byte against the whole block and is never
				// stored as data.
				if (!Arrays.equals(HCICommunication.getFastBinaryEyeCatcher(), bytes))
				{
					binaryData.addBlock(bytes);
				}
				else
				{
					break;
				}
			}
		}
		else
		{
			// Exactly getNumTrans() raw reads are made, or none when the count is 0. Reading more
			// or fewer would leave the connection out of step.
			for (int i=0; i<binTran.getNumTrans(); ++i)
			{
				byte[] bytes = getHCIComm().readRawData(true);
				binaryData.addBlock(bytes);
			}
		}
	}
	
	private void checkBinaryTransferSupported(boolean isBinaryTransfer)
	{
		if (isBinaryTransfer && !isBinaryTransferSupported())
		{
			IHostServicesMessages messages = HostServicesMessages.getInstance();
			String[] msgArgs = new String[] { getHCIHost(), messages.getLocalizedMessage("binary_transfer") };	//$NON-NLS-1$
			throw new RuntimeException(messages.getLocalizedMessage("hostservices_css_api_unsupported", msgArgs)); //$NON-NLS-1$
		}
	}
	
	/**
	 * 
	 * @return true if the host supports binary transfer
	 */
	public boolean isBinaryTransferSupported()
	{
		// Decided by the CSS API version the connection reports.
		return HostServicesVersion.isBinaryTransferSupported(getHCIComm().getCssAPIVersion());
	}
	
	/**
	 * Test if fast binary transfer supported
	 * 
	 * @return true if the host supports fast binary transfer
	 */
	public boolean isFastBinaryTransferSupported()
	{
		// Decided by the CSS API version the connection reports.
		return HostServicesVersion.isFastBinaryTransferSupported(getHCIComm().getCssAPIVersion());
	}
		
	/**
	*  Release the file/dataset identified by the input key
	*  
	* @param lockKey is the lock key to identify what dataset/member to unlock
	*
	* @return a Release object 
	* 
	* @throws Exception If an error occurs
	* 
	*/
	public Release release(String lockKey) throws Exception
	{
		CSS css = new CSS();
	    Release releaseReq = new Release();
	    releaseReq.setLockKey(lockKey);
	    css.setReleaseReq(releaseReq);
	    
	    Release releaseResp = null;
	    
	    try
	    {
			synchronized (getHCIComm())
			{
				if (isConnected(true))
				{
				    css = (CSS) getHCIComm().writeAndReadCSSData(m_ParserInfo, (css.generateXML()));
				    releaseResp = css.getReleaseResp();
				    int returnCode = releaseResp.getReturnCode();
				    String reasonCode = releaseResp.getReasonCode();
					// Return code 636 with reason 000000FF is accepted like success. Every other
					// nonzero code goes to printAPIError.
					if (returnCode != RC_SUCCESS && (returnCode != 636 || !reasonCode.equals("000000FF")))
			        {
			        	String[] messageArgs = { };
						boolean bCreateException = returnCode > 4;
						EccException eccException = CSSDebugUtilities.printAPIError(messageArgs, returnCode, releaseResp.getReasonCode(), bCreateException);
			
			            if (eccException != null)
			            {
	    		        	throw eccException;
			            }
			        }
				}
			}
	    }
		catch (OutOfMemoryError oome)
		{
			throw handleOutOfMemoryException(releaseResp, getHCIComm(), oome);
		}
		catch (SocketTimeoutException ste)
		{
			throw handleSocketTimeoutException(releaseResp, getHCIComm(), ste);
		}
		catch (EccException ee)
		{
			// Just throw this, since it's already recorded
			throw ee;
		}
	    catch (Exception e)
	    {
			String[] messageArgs = { lockKey, getHCIHost(), e.getMessage() };
			String reasonText = "release_exception";
			String exMessage = CSSDebugUtilities.getReasonText(-1, reasonText, messageArgs);
	
	        DebugUtilities.printException(exMessage, e);
	
	        EccException eccException = new EccException(exMessage);
	        eccException.setMessageKey(reasonText);
	        eccException.setMessageArgs(messageArgs);
	        throw eccException;
	    }
	    return releaseResp;
	}

	/**
	*  Method used by clients to save a dataset or member to the Host.
	*  
	* @param saveReq contains the DSN, member, encoding and optionally the recCnt.
	*  			 
	* @return a Save object 
	* 
	* @throws Exception If an error occurs
	* 
	*/
	public Save save(Save saveReq) throws Exception
	{
		CSS initCSSReq = new CSS();
		
		Save initReq = saveReq.getInitialReq();
		
		String cssAPILevel = getHCIComm().getCssAPIVersion();
		// The record count is sent with the initial request only for member saves, and only on CSS
		// API levels that report support for it.
		if(StringUtils.isNotEmpty(initReq.getMember()) && HostServicesVersion.isMemberRecordCountSupported(cssAPILevel))
		{
			initReq.setRecCnt(saveReq.getRecCnt());
		}
		
		// Formalize a request containing the initial save information
		initCSSReq.setSaveReq(initReq);
		Save saveResp = null;
	
	    try
	    {
			synchronized (getHCIComm())
			{
				if (isConnected(true))
				{
					// The content requests generated below use this code page. The binary check
					// comes before anything is sent, so an unsupported binary save fails without
					// touching the host.
					saveReq.setCodePage(getHCIComm().getLogin().getCodePage());
					checkBinaryTransferSupported(saveReq.isBinary());
						
					// Make the request and get the response
					initCSSReq = (CSS) getHCIComm().writeAndReadCSSData(m_ParserInfo, (initCSSReq.generateXML()));
					saveResp = (Save)initCSSReq.getSaveResp();
	
					if (saveResp != null)
					{
						// Content is sent only after the host accepts the initial request with
						// return code 0. Any other code skips the content and is judged against
						// the initial response below.
						if (saveResp.getReturnCode() == 0)
						{
							// Cleared so the memory and timeout handlers see no response while
							// content is being sent.
							saveResp = null;
				    	
							// Now send the dataset content itself
							try
							{
							    if( saveReq.isBinary() == false )
							    {
								    // Have to append a new CSS to each dataset request because the streaming requests only work with one CSS
								    CSS secCSSReq = new CSS();
								    Save secSaveReq = saveReq.getSecondaryReq();
								    secCSSReq.setSaveReq(secSaveReq);
						    		while(secCSSReq.isLastRequest() == false)
						    		{
						    			getHCIComm().writeData(secCSSReq.generateXML());
						    		}
							    }
							    else
							    {
							    	// Binary content goes out as raw blocks in list order through
							    	// writeRawData, not as XML requests.
							    	for (byte[] block : saveReq.getDataBlocks())
							    	{
							    		getHCIComm().writeRawData(block, false);
							    	}
							   }
							}
							catch (Exception e)
							{
								// A failure while sending content is wrapped here with its cause.
								// The outer EccException handler then passes it on unchanged.
								String[] messageArgs = { saveReq.getSaveName(), getHCIHost(), e.getMessage() };
								String reasonText = "save_exception";
								String exMessage = CSSDebugUtilities.getReasonText(-1, reasonText, messageArgs);
	
						        DebugUtilities.printException(exMessage, e);
	
						        EccException eccException = new EccException(exMessage, e);
						        eccException.setErrorInfo(reasonText, messageArgs);
						        throw eccException;
							}
	
				        	// Now get the final save response
							initCSSReq = (CSS)getHCIComm().readCSSData(m_ParserInfo);
				    		// A single final response closes the save; it is not read as a
				    		// multi-part response.
				    		saveResp = (Save)initCSSReq.getSaveResp();
						}		    	
			
						// Reached with either the rejected initial response or the final response;
						// both are judged the same way.
						if (saveResp.getReturnCode() != 0)
						{
				        	 String[] messageArgs = { saveReq.getSaveName() };
							EccException eccException = CSSDebugUtilities.printAPIError(
									messageArgs, saveResp.getReturnCode(), saveResp.getReasonCode(), (saveResp.getReturnCode() > 4));
	
				            if (eccException != null)
							{
								throw eccException;
							}
						}
					}
				}
			}
	    }
		catch (OutOfMemoryError oome)
		{
			throw handleOutOfMemoryException(saveResp, getHCIComm(), oome);
		}
		catch (SocketTimeoutException ste)
		{
			throw handleSocketTimeoutException(saveResp, getHCIComm(), ste);
		}
		catch (EccException ee)
		{
			// Just throw this, since it's already recorded
			throw ee;
		}
	    catch (Exception e)
	    {
			String[] messageArgs = { saveReq.getSaveName(), getHCIHost(), e.getMessage() };
			String reasonText = "save_exception";
			String exMessage = CSSDebugUtilities.getReasonText(-1, reasonText, messageArgs);
	
	        DebugUtilities.printException(exMessage, e);
	
	        EccException eccException = new EccException(exMessage);
	        eccException.setErrorInfo(reasonText, messageArgs);
	        throw eccException;
	    }
	    return saveResp;
	}
	
	/**
	 *  Deletes datasets
	 *  
	 * @param dsList is the list of dataset names to be deleted
	 * 
	 * @return a DeleteDs object 
	 * 
	 * @throws Exception If an error occurs
	 * 
	 */
	 public DeleteDs deleteDatasets(List<String> dsList) throws Exception
	 {
		 CSS cssReq = new CSS();
		 DeleteDs deleteDsReq = new DeleteDs();
		 deleteDsReq.setDSList(dsList);
		 cssReq.setDeleteDsReq(deleteDsReq);
		 DeleteDs deleteDsResp = null;
	
	    try
	    {
			synchronized (getHCIComm())
			{
				if (isConnected(true))
				{
					// Each generateXML() call yields the next part of the delete request until the
					// last one is sent.
					while(cssReq.isLastRequest() == false)
					{
	    				getHCIComm().writeData(cssReq.generateXML());
					}
					
		    		cssReq = (CSS)getHCIComm().readCSSData(m_ParserInfo);
				    deleteDsResp = cssReq.getDeleteDsResp();
				    // Per-dataset results are joined from all parts. No return code is checked
				    // here; callers read it from the response.
				    while (deleteDsResp.isLastResponse() == false)
				    {
		    			cssReq = (CSS)getHCIComm().readCSSData(m_ParserInfo);
		    			DeleteDs nextResponse = cssReq.getDeleteDsResp();
						deleteDsResp.append(nextResponse);
				    }
				}
			}
		}
		catch (OutOfMemoryError oome)
		{
			throw handleOutOfMemoryException(deleteDsResp, getHCIComm(), oome);
		}
		catch (SocketTimeoutException ste)
		{
			throw handleSocketTimeoutException(deleteDsResp, getHCIComm(), ste);
		}
		catch (Exception e)
		{
			String[] messageArgs = { getHCIHost(), e.getMessage() };
			String reasonText = "deleteds_exception";
			String exMessage = CSSDebugUtilities.getReasonText(-1, reasonText, messageArgs);
	
			DebugUtilities.printException(exMessage, e);
	
	        EccException eccException = new EccException(exMessage);
	        eccException.setErrorInfo(reasonText, messageArgs);
	        throw eccException;
		}
		return deleteDsResp;
	 }
	
	 /**
	  *  Method to delete a PDS Member
	  *  
	  * @param dsn is the dataset name
	  * @param memList is the list of member names to be deleted
	  * 
	  * @return a DeleteMem object 
	  * 
	  * @throws Exception If an error occurs
	  * 
	  */
	 public DeleteMem deletePDSMembers(String dsn, List<String> memList) throws Exception
	 {
		CSS cssReq = new CSS();
	    DeleteMem deleteMemReq = new DeleteMem();
	    deleteMemReq.setDsn(dsn);
	    deleteMemReq.setMemList(memList);
	    cssReq.setDeleteMemReq(deleteMemReq);
	    DeleteMem deleteMemResp = null;
	
	    try
	    {
			synchronized (getHCIComm())
			{
				if (isConnected(true))
				{
					// Each generateXML() call yields the next part of the member list until the
					// last one is sent.
					while(cssReq.isLastRequest() == false)
					{
						getHCIComm().writeData(cssReq.generateXML());
					}
					
				    cssReq = (CSS)getHCIComm().readCSSData(m_ParserInfo);
					deleteMemResp = (DeleteMem)cssReq.getDeleteMemResp();
				    while (deleteMemResp.isLastResponse() == false)
				    {
	        			cssReq = (CSS)getHCIComm().readCSSData(m_ParserInfo);
	        			DeleteMem nextResponse = (DeleteMem)cssReq.getDeleteMemResp();
						deleteMemResp.append(nextResponse);
				    }
	
					int returnCode = deleteMemResp.getReturnCode();
					if (returnCode != RC_SUCCESS)
					{
						// Only the dataset name is passed, not the members.
						String[] messageArgs = { dsn };
						String reasonCode = deleteMemResp.getReasonCode();
						boolean bCreateException = (returnCode > 4) ? true : false;
	
						EccException eccException = CSSDebugUtilities.printAPIError(messageArgs, returnCode, reasonCode, bCreateException);
						if (eccException != null)
						{
		   			        throw eccException;
						}
					}
				}
			}
		}
		catch (OutOfMemoryError oome)
		{
			throw handleOutOfMemoryException(deleteMemResp, getHCIComm(), oome);
		}
		catch (SocketTimeoutException ste)
		{
			throw handleSocketTimeoutException(deleteMemResp, getHCIComm(), ste);
		}
		catch (EccException ee)
		{
			// Just throw this, since it's already recorded
			throw ee;
		}
		catch (Exception e)
		{
			String[] messageArgs = { dsn, getHCIHost(), e.getMessage() };
			String reasonText = "deletemem_exception";
			String exMessage = CSSDebugUtilities.getReasonText(-1, reasonText, messageArgs);
	
			DebugUtilities.printException(exMessage, e);
	
	        EccException eccException = new EccException(exMessage);
	        eccException.setErrorInfo(reasonText, messageArgs);
	      throw eccException;
		}
		return deleteMemResp;
	 }
	 
	 /**
	 *  API to delete a migrated dataset.
	 *  
	 * @param dsn is the dataset name
	 * 
	 * @return an HDelete response object 
	 * 
	 * @throws Exception If an error occurs
	 * 
	 */
	 public HDelete deleteMigratedDataset(String dsn) throws Exception
	{
		CSS cssReq = new CSS();
	    HDelete hDeleteReq = new HDelete();
	    hDeleteReq.setDSN(dsn);
	    cssReq.setHDeleteReq(hDeleteReq);
	    HDelete hDeleteResp = null;
	
	    try
	    {
			synchronized (getHCIComm())
			{
				if (isConnected(true))
				{
	               	cssReq = (CSS)getHCIComm().writeAndReadCSSData(m_ParserInfo, (cssReq.generateXML()));
			    	hDeleteResp = (HDelete)cssReq.getHDeleteResp();
					int returnCode = hDeleteResp.getReturnCode();
					if (returnCode != RC_SUCCESS)
					{
						String[] messageArgs = { };
						String reasonCode = hDeleteResp.getReasonCode();
						boolean bCreateException = (returnCode > 4) ? true : false;
	
						EccException eccException = CSSDebugUtilities.printAPIError(messageArgs, returnCode, reasonCode, bCreateException);
						if (eccException != null)
						{
		   			        throw eccException;
						}
					}
				}
			}
		}
		catch (OutOfMemoryError oome)
		{
			throw handleOutOfMemoryException(hDeleteResp, getHCIComm(), oome);
		}
		catch (SocketTimeoutException ste)
		{
			throw handleSocketTimeoutException(hDeleteResp, getHCIComm(), ste);
		}
		catch (EccException ee)
		{
			// Just throw this, since it's already recorded
			throw ee;
		}
		catch (Exception e)
		{
			String[] messageArgs = { dsn, getHCIHost(), e.getMessage() };
			String reasonText = "hdelete_exception";
			String exMessage = CSSDebugUtilities.getReasonText(-1, reasonText, messageArgs);
	
			DebugUtilities.printException(exMessage, e);
	
	        EccException eccException = new EccException(exMessage);
	        eccException.setErrorInfo(reasonText, messageArgs);
	        throw eccException;
		}
		return hDeleteResp;
	}
	
	/**
	*  Renames datasets
	*  
	* @param nameMap is the mapping between the old name and the new name 
	*
	* @return a RenameDs object 
	* 
	* @throws Exception If an error occurs
	* 
	*/
	public RenameDs renameDatasets(TreeMap<String,String> nameMap) throws Exception
	{
		CSS cssReq = new CSS();
	    RenameDs renameDsReq = new RenameDs();
	    renameDsReq.setNameMap(nameMap);
	    cssReq.setRenameDsReq(renameDsReq);
	    RenameDs renameDsResp = null;
	
	    try
	    {
			synchronized (getHCIComm())
			{
				if (isConnected(true))
				{	
					// Each generateXML() call yields the next part of the name map until the last
					// one is sent.
					while(cssReq.isLastRequest() == false)
					{
						getHCIComm().writeData(cssReq.generateXML());
					}
					
				    cssReq = (CSS)getHCIComm().readCSSData(m_ParserInfo);
					renameDsResp = cssReq.getRenameDsResp();
				    // All parts are joined. No return code is checked here; callers read it from
				    // the response.
				    while (renameDsResp.isLastResponse() == false)
				    {
    					cssReq = (CSS)getHCIComm().readCSSData(m_ParserInfo);
    					RenameDs nextResponse = cssReq.getRenameDsResp();
						renameDsResp.append(nextResponse);
				    }
				}
			}
		}
		catch (OutOfMemoryError oome)
		{
			throw handleOutOfMemoryException(renameDsResp, getHCIComm(), oome);
		}
		catch (SocketTimeoutException ste)
		{
			throw handleSocketTimeoutException(renameDsResp, getHCIComm(), ste);
		}
		catch (Exception e)
		{
			String[] messageArgs = { getHCIHost(), e.getMessage() };
			String reasonText = "renameds_exception";
			String exMessage = CSSDebugUtilities.getReasonText(-1, reasonText, messageArgs);
	
			DebugUtilities.printException(exMessage, e);
	
	        EccException eccException = new EccException(exMessage);
	        eccException.setErrorInfo(reasonText, messageArgs);
	        throw eccException;
		}
		return renameDsResp;
	}
	
	/**
	 * Method to start the TP trace.  This call should be made before accessing the TP Traces.
	 * 
	 * @return an ExtTrace response object 
	 * 
	 * @throws Exception if an error occurs
	 */
	public ExtTrace startTpExtTrace() throws Exception
	{
		CSS cssReq = new CSS();
		TrStart trStartReq = new TrStart();
		ExtTrace extTraceReq = new ExtTrace();
	
		extTraceReq.setRequest(trStartReq);
		cssReq.setExtTraceReq(extTraceReq);
		ExtTrace extTraceResp = null;
		
		try
		{
			synchronized (getHCIComm())
			{
				if (isConnected(true))
				{
					// The trace response is returned without a return-code check; callers must
					// inspect it.
					cssReq = (CSS)getHCIComm().writeAndReadCSSData(m_ParserInfo, (cssReq.generateXML()),false);
			        extTraceResp = cssReq.getExtTraceResp();
				}
			}
		}
		catch (OutOfMemoryError oome)
		{
			throw handleOutOfMemoryException(extTraceResp, getHCIComm(), oome);
		}
		catch (SocketTimeoutException ste)
		{
			throw handleSocketTimeoutException(extTraceResp, getHCIComm(), ste);
		}
		catch (EccException ee)
		{
			// Just throw this, since it's already recorded
			throw ee;
		}
		catch (Exception e)
		{
			String[] messageArgs = { getHCIHost(), e.getMessage() };
			String reasonText = REASON_TRACE_FAILURE;
			String exMessage = CSSDebugUtilities.getReasonText(-1, reasonText, messageArgs);
	
			DebugUtilities.printException(exMessage, e);
	
	        EccException eccException = new EccException(exMessage);
	        eccException.setErrorInfo(reasonText, messageArgs);
	        throw eccException;
		}
	   return extTraceResp;
	}
	
	/**
	 * Method to stop the TP trace.
	 * 
	 * @return an ExtTrace response object 
	 * 
	 * @throws Exception if an error occurs
	 */
	public ExtTrace stopTpExtTrace() throws Exception
	{
		CSS cssReq = new CSS();
		TrStop trStopReq = new TrStop();
		ExtTrace extTraceReq = new ExtTrace();
	
		extTraceReq.setRequest(trStopReq);
		cssReq.setExtTraceReq(extTraceReq);
		ExtTrace extTraceResp = null;
		
		try
		{
			synchronized (getHCIComm())
			{
				if (isConnected(true))
				{
					cssReq = (CSS)getHCIComm().writeAndReadCSSData(m_ParserInfo, (cssReq.generateXML()), false);
			        extTraceResp = cssReq.getExtTraceResp();
				}
			}
		}
		catch (OutOfMemoryError oome)
		{
			throw handleOutOfMemoryException(extTraceResp, getHCIComm(), oome);
		}
		catch (SocketTimeoutException ste)
		{
			throw handleSocketTimeoutException(extTraceResp, getHCIComm(), ste);
		}
		catch (EccException ee)
		{
			// Just throw this, since it's already recorded
			throw ee;
		}
		catch (Exception e)
		{
			String[] messageArgs = { getHCIHost(), e.getMessage() };
			String reasonText = REASON_TRACE_FAILURE;
			String exMessage = CSSDebugUtilities.getReasonText(-1, reasonText, messageArgs);
	
			DebugUtilities.printException(exMessage, e);
	
	        EccException eccException = new EccException(exMessage);
	        eccException.setErrorInfo(reasonText, messageArgs);
	        throw eccException;
		}
	   return extTraceResp;
	}
	
	/**
	 * Captures the contents of the TP Traces, appending all partial responses into one response.
	 * 
	 * @return an ExtTrace response object holding the TP Traces 
	 * 
	 * @throws Exception if an error occurs
	 */
	public ExtTrace captureTpExtTrace() throws Exception
	{
		CSS cssReq = new CSS();
		TrCapture trCaptureReq = new TrCapture();
		ExtTrace extTraceReq = new ExtTrace();
		
		extTraceReq.setRequest(trCaptureReq);
		cssReq.setExtTraceReq(extTraceReq);
		ExtTrace extTraceResp = null;
		
		try
		{
			synchronized (getHCIComm())
			{
				if (isConnected(true))
				{
					cssReq = (CSS)getHCIComm().writeAndReadCSSData(m_ParserInfo, (cssReq.generateXML()), false);
				    extTraceResp = cssReq.getExtTraceResp();
				    while (extTraceResp.isLastResponse() == false)
					{
						// Follow-on parts are parsed with the class parser rather than
						// m_ParserInfo and appended as generic multi-response parts.
						cssReq = (CSS)getHCIComm().readAndParseData(cssParser);
						XMLMultiRespService nextResp = (XMLMultiRespService) cssReq.getResponse();
					    extTraceResp.append(nextResp);
					}
				}				
			}
		}
		catch (OutOfMemoryError oome)
		{
			throw handleOutOfMemoryException(extTraceResp, getHCIComm(), oome);
		}
		catch (SocketTimeoutException ste)
		{
			throw handleSocketTimeoutException(extTraceResp, getHCIComm(), ste);
		}
		catch (EccException ee)
		{
			// Just throw this, since it's already recorded
			throw ee;
		}
		catch (Exception e)
		{
			String[] messageArgs = { getHCIHost(), e.getMessage() };
			String reasonText = REASON_TRACE_FAILURE;
			String exMessage = CSSDebugUtilities.getReasonText(-1, reasonText, messageArgs);
	
			DebugUtilities.printException(exMessage, e);
	
	        EccException eccException = new EccException(exMessage);
	        eccException.setErrorInfo(reasonText, messageArgs);	        
	        throw eccException;
		}
	   return extTraceResp;
	}
	
	/**
	 * Queries the maintenance level of the MFI and returns it in the response. 
	 * 
	 * @return a MaintLevel object
	 * 
	 * @throws Exception if an error occurs
	 */
	public MaintLevel getMaintLevel() throws Exception
	{
		CSS cssReq = new CSS();
		MaintLevel maintLevelReq = new MaintLevel();
		cssReq.setMaintLevelReq(maintLevelReq);
		MaintLevel maintLevelResp = null;
		
		try
		{
			synchronized (getHCIComm())
			{
				if (isConnected(true))
				{
					// read the raw response so the raw XML can be kept alongside the parsed result
					byte[] byteResp = getHCIComm().writeAndReadRawData(cssReq.generateXML(), false);		
				    // A fresh parser reads the raw bytes, so the same bytes can also be kept as
				    // text.
				    CSSXMLParser parser = new CSSXMLParser(m_ParserInfo);
				    cssReq = (CSS)parser.parse(byteResp);
				    maintLevelResp = cssReq.getMaintLevelResp();
				    // new String(byte[]) decodes with the platform default charset.
				    maintLevelResp.setRawXml(new String(byteResp));	//Set raw XML into MaintLevel object
				}
			}
		}
		catch (OutOfMemoryError oome)
		{
			throw handleOutOfMemoryException(maintLevelResp, getHCIComm(), oome);
		}
		catch (SocketTimeoutException ste)
		{
			throw handleSocketTimeoutException(maintLevelResp, getHCIComm(), ste);
		}
		catch (EccException ee)
		{
			// Just throw this, since it's already recorded
			throw ee;
		}
		catch (Exception e)
		{
			String[] messageArgs = { getHCIHost(), e.getMessage() };
			String reasonText = "maintlevel_exception";
			String exMessage = CSSDebugUtilities.getReasonText(-1, reasonText, messageArgs);
	
			DebugUtilities.printException(exMessage, e);
	
	        EccException eccException = new EccException(exMessage);
	        eccException.setErrorInfo(reasonText, messageArgs);
	        throw eccException;
		}
	   return maintLevelResp;
	}
	
	/**
	 * Queries the TP trace information.
	 * 
	 * @param tpId is the TP Id that identifies the TP Trace to be requested
	 * 
	 * @return a TPTrace object
	 * 
	 * @throws Exception if an error occurs
	 */
	public TpTrace getTpTrace(int tpId) throws Exception
	{
		CSS cssReq = new CSS();
		TpTrace tpTraceReq = new TpTrace();
		tpTraceReq.setTpId(tpId);
		cssReq.setTpTraceReq(tpTraceReq);
		TpTrace tpTraceResp = null;
		
		try
		{
			synchronized (getHCIComm())
			{
				if (isConnected(true))
				{
		        	// The trace response is returned without a return-code check; callers must
		        	// inspect it.
		        	cssReq = (CSS)getHCIComm().writeAndReadCSSData(m_ParserInfo, cssReq.generateXML(), false);
		            tpTraceResp = cssReq.getTpTraceResp();
				}
			}
		}
		catch (OutOfMemoryError oome)
		{
			throw handleOutOfMemoryException(tpTraceResp, getHCIComm(), oome);
		}
		catch (SocketTimeoutException ste)
		{
			throw handleSocketTimeoutException(tpTraceResp, getHCIComm(), ste);
		}
		catch (EccException ee)
		{
			// Just throw this, since it's already recorded
			throw ee;
		}
		catch (Exception e)
		{
			String[] messageArgs = { String.valueOf(tpId), getHCIHost(), e.getMessage() };
			String reasonText = "tptrace_exception";
			String exMessage = CSSDebugUtilities.getReasonText(-1, reasonText, messageArgs);
	
			DebugUtilities.printException(exMessage, e);
	
	        EccException eccException = new EccException(exMessage);
	        eccException.setErrorInfo(reasonText, messageArgs);
	        throw eccException;
		}
	   return tpTraceResp;
	}
	
	/**
	*  Renames PDS members
	*  
	* @param dsn is the name of the PDS
	* @param nameMap is a sorted map containing the old member names as keys and the new member names as the values
	*
	* @return a RenameMem object 
	* 
	* @throws Exception If an error occurs
	* 
	*/
	public RenameMem renamePDSMembers(String dsn, TreeMap<String,String> nameMap) throws Exception
	{
		CSS cssReq = new CSS();
	    RenameMem renameMemReq = new RenameMem();
	    renameMemReq.setDsn(dsn);
	    renameMemReq.setNameMap(nameMap);
	    cssReq.setRenameMemReq(renameMemReq);
	    RenameMem renameMemResp = null;
	
	    try
	    {
			synchronized (getHCIComm())
			{
				if (isConnected(true))
				{	
					// Each generateXML() call yields the next part of the name map until the last
					// one is sent.
					while(cssReq.isLastRequest() == false)
					{
	    				getHCIComm().writeData(cssReq.generateXML());
					}
					
					cssReq = (CSS)getHCIComm().readCSSData(m_ParserInfo);
					renameMemResp = (RenameMem)cssReq.getRenameMemResp();
				    while (renameMemResp.isLastResponse() == false)
				    {
	    				cssReq = (CSS)getHCIComm().readCSSData(m_ParserInfo);
	    				RenameMem nextResponse = (RenameMem)cssReq.getRenameMemResp();
						renameMemResp.append(nextResponse);
				    }
				}
			}
		}
		catch (OutOfMemoryError oome)
		{
			throw handleOutOfMemoryException(renameMemResp, getHCIComm(), oome);
		}
		catch (SocketTimeoutException ste)
		{
			throw handleSocketTimeoutException(renameMemResp, getHCIComm(), ste);
		}
		catch (EccException ee)
		{
			// Just throw this, since it's already recorded
			throw ee;
		}
		catch (Exception e)
		{
			String[] messageArgs = { dsn, getHCIHost(), e.getMessage() };
			String reasonText = "renamemem_exception";
			String exMessage = CSSDebugUtilities.getReasonText(-1, reasonText, messageArgs);
	
			DebugUtilities.printException(exMessage, e);
	
	        EccException eccException = new EccException(exMessage);
	        eccException.setErrorInfo(reasonText, messageArgs);
	        throw eccException;
		}
		return renameMemResp;
	}
	
	/**
	 *  Recall a migrated dataset
	 *  
	 * @param dsn is the dataset name
	 * 
	 * @return a Recall object 
	 * 
	 * @throws Exception
	 */
	public Recall recall(String dsn) throws Exception
	{
		CSS cssReq = new CSS();
		Recall recallReq = new Recall();
	
		recallReq.setDsn(dsn);
		cssReq.setRecallReq(recallReq);
		Recall recallResp = null;
		
		try
		{
			synchronized (getHCIComm())
			{
				if (isConnected(true))
				{
					cssReq = (CSS)getHCIComm().writeAndReadCSSData(m_ParserInfo, (cssReq.generateXML()),false);
					recallResp = (Recall)cssReq.getRecallResp();
					
					// Return code 380 with reason 2 is rewritten to success before the check, so
					// callers see 0 and "0". The reason is parsed as an integer, so a non-numeric
					// reason ends in the generic recall_exception.
					if (recallResp.getReturnCode() == 380 && Integer.parseInt(recallResp.getReasonCode()) == 2)
					{
						recallResp.setReturnCode(0);
						recallResp.setReasonCode("0");
					}
					
					int returnCode = recallResp.getReturnCode();
					if (returnCode != RC_SUCCESS)
					{
						String[] messageArgs = { dsn };
						String reasonCode = recallResp.getReasonCode();
						boolean bCreateException = (returnCode > 4) ? true : false;
	
						EccException eccException = CSSDebugUtilities.printAPIError(messageArgs, returnCode, reasonCode, bCreateException);
						if (eccException != null)
	    		        {
	        		        throw eccException;
	    		        }
					}
				}
			}
		}
		catch (OutOfMemoryError oome)
		{
			throw handleOutOfMemoryException(recallResp, getHCIComm(), oome);
		}
		catch (SocketTimeoutException ste)
		{
			throw handleSocketTimeoutException(recallResp, getHCIComm(), ste);
		}
		catch (EccException ee)
		{
			// Just throw this, since it's already recorded
			throw ee;
		}
		catch (Exception e)
		{
			String[] messageArgs = { dsn, getHCIHost(), e.getMessage() };
			String reasonText = "recall_exception";
			String exMessage = CSSDebugUtilities.getReasonText(-1, reasonText, messageArgs);
	
			DebugUtilities.printException(exMessage, e);
	
	        EccException eccException = new EccException(exMessage);
	        eccException.setErrorInfo(reasonText, messageArgs);
	        throw eccException;
		}
		return recallResp;
	}
	
	/**
	 *  Gets DS information for a single dataset.
	 *  
	 * @param dsn is the name of the dataset to get information for
	 * 
	 * @return a DsInfo response object 
	 * 
	 * @throws Exception
	 */
	public DsInfo getDsInfo(String dsn) throws Exception
	{
		CSS css = new CSS();
		DsInfo dsInfoReq = new DsInfo();
		
		dsInfoReq.setDSN(dsn);
		css.setDsInfoReq(dsInfoReq);
		DsInfo dsInfoResp = null;
		
		try
		{
			synchronized (getHCIComm())
			{
				if (isConnected(true))
				{
					css = (CSS)getHCIComm().writeAndReadCSSData(m_ParserInfo, (css.generateXML()));
					dsInfoResp = css.getDsInfoResp();
					
					int returnCode = dsInfoResp.getReturnCode();
					if (returnCode != RC_SUCCESS)
					{
			            String reasonCode = dsInfoResp.getReasonCode();
			            MessageArgs messageArgs = new MessageArgs();
			            EnqOwners enqOwners = dsInfoResp.getEnqOwners();
	   	 				if (enqOwners != null)
	   	 				{
		 					EnqOwner enqOwner = enqOwners.getFirst();
		 					if (enqOwner != null)
		 					{
	   	 						String jobType = HostServicesCSSUtils.getJobType(enqOwner, getHCIComm());
		 						String userId = enqOwner.getFallbackUserID();
		 						if (jobType != null && !jobType.isEmpty())
		 						{
			   	 					String jobTypeString = CSSDebugUtilities.getMessage(jobType);
			   	 					userId = new StringBuilder(String.valueOf(jobTypeString)).append(SPACE).append(userId).toString();
		 						}
			   	 				// When an enqueue owner is known, the reason gets "_1" appended
			   	 				// (e.g. "00000004" becomes "00000004_1") and the arguments are
			   	 				// user, system, then dataset. Without an owner, only the dataset
			   	 				// is passed.
			   	 				reasonCode = new StringBuilder(String.valueOf(reasonCode)).append("_1").toString();               //$NON-NLS-1$
				                messageArgs.add(userId);	
				                messageArgs.add(enqOwner.getSystemID());
		 					}
	   	 				}
		                messageArgs.add(dsn);
						EccException eccException = CSSDebugUtilities.printAPIError(messageArgs.toArray(), returnCode, reasonCode, (returnCode > 4) ? true : false);
						if (eccException != null)
						{
							if (enqOwners != null)
			        		{
			        			// The owner list is attached only when the response had one.
			        			eccException.getExceptionData().setObject("enqownerlist", enqOwners);
			        		}
						    throw eccException;
						}
					}
				}
			}
		}
		catch (OutOfMemoryError oome)
		{
			throw handleOutOfMemoryException(dsInfoResp, getHCIComm(), oome);
		}
		catch (SocketTimeoutException ste)
		{
			throw handleSocketTimeoutException(dsInfoResp, getHCIComm(), ste);
		}
		catch (EccException ee)
		{
			// Just throw this, since it's already recorded
			throw ee;
		}
		catch(Exception e)
		{
			// "<null>" placeholders keep every message argument a non-null string.
			if (dsn == null)
			{
				dsn = "<null>";
			}
			String message = "<null>";	//$NON-NLS-1$
			if (e.getMessage() != null)
			{
				message = e.getMessage();
			}
			String[] messageArgs = {dsn, getHCIHost(), message};
			String reasonText = "dsinfo_exception";
			String exMessage = CSSDebugUtilities.getReasonText(-1, reasonText, messageArgs);
			DebugUtilities.printException(exMessage, e);
	        
	        EccException eccException = new EccException(exMessage);
	        eccException.setErrorInfo(reasonText, messageArgs);
	        
	        throw eccException;
		}
		return dsInfoResp;
	}
	
	/**
	 * API to allocate a dataset.
	 * 
	 * @param allocDsReq is the allocation request
	 * @return the allocation return information
	 * @throws Exception if an error occurs
	 */
	public AllocDs allocateDataset(AllocDs allocDsReq) throws Exception
	{
		CSS cssReq = new CSS();
		
		cssReq.setAllocDsReq(allocDsReq);
		AllocDs allocDsResp = null;
		
		try
		{
			synchronized (getHCIComm())
			{
				if (isConnected(true))
				{
					cssReq = (CSS) getHCIComm().writeAndReadCSSData(m_ParserInfo, cssReq.generateXML());
					allocDsResp = cssReq.getAllocDsResp(); 
									        		
			        // A response without an allocation part is reported with return code -1 under
			        // the "allocds_error" key.
			        if (allocDsResp == null)
			        {
			        	String[] messageArgs = { allocDsReq.getUserDSN(), getHCIHost() };
						String reasonText = "allocds_error";
						EccException eccException = CSSDebugUtilities.printAPIError(messageArgs, -1, reasonText, true);
	
			            if (eccException != null)
				        {
	        		        throw eccException;
				        }
			        }
			        else
			        {
			        	int returnCode = allocDsResp.getReturnCode();
				        if (returnCode != RC_SUCCESS)
				        {
				        	String[] messageArgs = { };
							String reasonCode = allocDsResp.getReasonCode();
							boolean bCreateException = (returnCode > 4) ? true : false;
	
							EccException eccException = CSSDebugUtilities.printAPIError(messageArgs, returnCode, reasonCode, bCreateException);
			
				            if (eccException != null)
			                {
				        		throw eccException;
			                }
				        }
			        }
				}
			}
		}
		catch (OutOfMemoryError oome)
		{
			throw handleOutOfMemoryException(allocDsResp, getHCIComm(), oome);
		}
		catch (SocketTimeoutException ste)
		{
			throw handleSocketTimeoutException(allocDsResp, getHCIComm(), ste);
		}
		catch (EccException ee)
		{
			// Just throw this, since it's already recorded
			throw ee;
		}
		catch (Exception e)
		{
			String[] messageArgs = { allocDsReq.getUserDSN(), getHCIHost(), e.getMessage() };
			String reasonText = "allocds_exception";
			String exMessage = CSSDebugUtilities.getReasonText(-1, reasonText, messageArgs);
	
			DebugUtilities.printException(exMessage, e);
			
	        EccException eccException = new EccException(exMessage);
	        eccException.setErrorInfo(reasonText, messageArgs);	        
	        throw eccException;
		}		
		return allocDsResp;
	}
	
	/**
	 * API to allocate a VSAM dataset.
	 * 
	 * @param allocDsReq is the VSAM allocation request
	 * @return the VSAM allocation return information
	 * @throws Exception if an error occurs
	 */
	public AllocVSAM allocateVSAM(AllocVSAM allocDsReq) throws Exception
	{
		CSS cssReq = new CSS();
		
		cssReq.setAllocVSAMReq(allocDsReq);
		AllocVSAM allocResp = null;
		
		try
		{
			synchronized (getHCIComm())
			{
				if (isConnected(true))
				{
					cssReq = (CSS) getHCIComm().writeAndReadCSSData(m_ParserInfo, cssReq.generateXML());
					allocResp = cssReq.getAllocVSAMResp(); 
									        		
			        // A response without an allocation part is reported with return code -1 under
			        // the "allocvsam_exception" key.
			        if (allocResp == null)
			        {
			        	String[] messageArgs = { allocDsReq.getClusterName(), getHCIHost() };
						String reasonText = "allocvsam_exception";
						
						EccException eccException = CSSDebugUtilities.printAPIError(messageArgs, -1, reasonText, true);
			
				        if (eccException != null)
				        {
	        		        throw eccException;
				        }
			        }
			        else
			        {
				        OutputLoc outputLoc = allocResp.getOutputLocation();
				        int returnCode = allocResp.getReturnCode();
				        
				        if (returnCode != RC_SUCCESS)
				        {
				        	String[] messageArgs = null;
							
							EccException eccException = null;
							if (outputLoc != null)
							{
				        		// With an output location, the arguments are job name, job ID, JES
				        		// DD and JESDSID, in that order.
				        		messageArgs = new String[] { outputLoc.getJobName(), outputLoc.getJobID(), outputLoc.getJESDD(), outputLoc.getJESDSID() };
				        		eccException = CSSDebugUtilities.printAPIError(messageArgs, returnCode, allocResp.getReasonCode(), (returnCode > 4));
							}
							else
							{
								messageArgs = new String[] { };
								eccException = CSSDebugUtilities.printAPIError(messageArgs, returnCode, allocResp.getReasonCode(), (returnCode > 4));
							}
							if (eccException != null)
							{
	    		    		    throw eccException;
							}
				        }
			        }
				}
			}
		}
		catch (OutOfMemoryError oome)
		{
			throw handleOutOfMemoryException(allocResp, getHCIComm(), oome);
		}
		catch (SocketTimeoutException ste)
		{
			throw handleSocketTimeoutException(allocResp, getHCIComm(), ste);
		}
		catch (EccException ee)
		{
			// Just throw this, since it's already recorded
			throw ee;
		}
		catch (Exception e)
		{
			String[] messageArgs = { allocDsReq.getClusterName(), getHCIHost(), e.getMessage() };
			String reasonText = "allocvsam_exception";
			String exMessage = CSSDebugUtilities.getReasonText(-1, reasonText, messageArgs);
	
			DebugUtilities.printException(exMessage, e);
			
	        EccException eccException = new EccException(exMessage);
	        eccException.setErrorInfo(reasonText, messageArgs);	        
	        throw eccException;
		}		
		return allocResp;
	}
	
	/**
	 * API to perform a move or copy.
	 * 
	 * @param moveCopyReq is the move/copy request to be processed
	 * @return the move/copy response
	 * @throws Exception If an error occurs
	 */
	public MoveCopy moveCopy(MoveCopy moveCopyReq) throws Exception
	{
		CSS cssReq = new CSS();
		
		cssReq.setMoveCopyReq(moveCopyReq);
		MoveCopy moveCopyResp = null;
		
		try
    	{
			synchronized (getHCIComm())
			{
				if (isConnected(true))
				{
				    // Each generateXML() call yields the next part of the request until the last
				    // one is sent.
				    while(cssReq.isLastRequest() == false)
					{
						getHCIComm().writeData(cssReq.generateXML());
					}
			
				    cssReq = (CSS)getHCIComm().readCSSData(m_ParserInfo, false);
					moveCopyResp = (MoveCopy)cssReq.getMoveCopyResp();
			        while (moveCopyResp.isLastResponse() == false)
					{
						cssReq = (CSS)getHCIComm().readCSSData(m_ParserInfo, false);
						MoveCopy nextResponse = (MoveCopy)cssReq.getMoveCopyResp();
						moveCopyResp.append(nextResponse);
					}
				}
			}
    	}
		catch (OutOfMemoryError oome)
		{
			throw handleOutOfMemoryException(moveCopyResp, getHCIComm(), oome);
		}
		catch (SocketTimeoutException ste)
		{
			throw handleSocketTimeoutException(moveCopyResp, getHCIComm(), ste);
		}
		catch (Exception e)
    	{
			// With no response yet, the message names the source dataset and host. For
			// LparMoveCopy it also names the target host, under its own message key.
			if (moveCopyResp == null)
			{
				String[] args = null;
				String reasonText = null;
				String exMessage = null;
				
				if (moveCopyReq instanceof LparMoveCopy)
				{
					String sourceHost = getHCIHost();
					String targetHostPort = ((LparMoveCopy)moveCopyReq).getPort();
					String targetHost;
					// show host:port only for a real port value
					if (targetHostPort != null && targetHostPort.length() > 0 &&
		                !targetHostPort.equals("0") &&
		                !targetHostPort.equals("-1"))
					{
						// Host and port are joined as "hostip:port" only for a real port. An empty
						// port, "0" or "-1" shows the host alone.
						targetHost = ((LparMoveCopy)moveCopyReq).getHostip() + ":" + targetHostPort;
					}
					else
					{
						targetHost = ((LparMoveCopy)moveCopyReq).getHostip();
					}
					
					args = new String[] {moveCopyReq.getFromDSN(), sourceHost, targetHost, e.getMessage()};
					reasonText = "movecopy_cross_hosts_exception";
					
					exMessage = CSSDebugUtilities.getReasonText(-1, reasonText, args);
				}
				else
				{
					args = new String[] {moveCopyReq.getFromDSN(), getHCIHost(), e.getMessage()};
					reasonText = "movecopy_exception";
					
					exMessage = CSSDebugUtilities.getReasonText(-1, reasonText, args);
				}
				DebugUtilities.printException(exMessage, e);
    		
				EccException eccException = new EccException(exMessage);
				eccException.setErrorInfo(reasonText, args);	        
				throw eccException;
			}
			else
			{
				// With a response already in hand, the message comes from its return and reason
				// codes, not from the exception. getMoveCopyArgs may call the host again, and its
				// own failure replaces this one.
				String[] args = getMoveCopyArgs(moveCopyReq, moveCopyResp.getReturnCode(), moveCopyResp.getReasonCode(), moveCopyResp.getOutputLocation());
    			String exMessage = CSSDebugUtilities.getReasonText(moveCopyResp.getReturnCode(), moveCopyResp.getReasonCode(), args);
    		
    			DebugUtilities.printException(exMessage, e);
    		
				EccException eccException = new EccException(exMessage);
				eccException.setErrorInfo(moveCopyResp.getReturnCode(), moveCopyResp.getReasonCode(), args);
				throw eccException;
			}
    	}
    	
		// Runs after the connection lock is released because getMoveCopyArgs can issue further
		// host requests through verifyDatasets and getDsInfo. Nonzero return codes are not thrown
		// here; callers read them together with these arguments.
		if (moveCopyResp != null)
		{
    		moveCopyResp.setArgs(getMoveCopyArgs(moveCopyReq, moveCopyResp.getReturnCode(), moveCopyResp.getReasonCode(), moveCopyResp.getOutputLocation()));
		}
		return moveCopyResp;
	}
	
	/**
	 * Get proper arguments for various return codes
	 * @param moveCopyRequest  MoveCopy request object
	 * @param returnCode  Move/Copy return code
	 * @param reasonCode Move/Copy reason code
	 * @param outputLoc	Output location
	 * @return The argument string array
	 * @throws Exception 
	 */
	public String[] getMoveCopyArgs(MoveCopy moveCopyRequest, int returnCode, String reasonCode, OutputLoc outputLoc) throws Exception
	{
        String[] args = null;
        
        // For these codes the seven arguments are: action text, source units, source DSN, source
        // length, target units, target DSN, target length.
        if (returnCode == 660 || returnCode == 949)
        {
        	// Dataset incompatability. Need to send the lengths.
       		String[] fromUnitsAndLength = getUnitsAndLength(moveCopyRequest.getFromDSN());
            // For LparMoveCopy the target units and length stay null, since the target dataset is
            // on another host.
            String[] toUnitsAndLength = new String[2];
            if (!(moveCopyRequest instanceof LparMoveCopy))
            {
                //Not cross-host. Can get length and units of to DSN
                toUnitsAndLength = getUnitsAndLength(moveCopyRequest.getToDSN());
            }
            args = new String[] {moveCopyRequest.getActionText(), fromUnitsAndLength[0], moveCopyRequest.getFromDSN(), fromUnitsAndLength[1],
               toUnitsAndLength[0], moveCopyRequest.getToDSN(), toUnitsAndLength[1]};
        }
        else if (returnCode == 664 || returnCode == 957)
		{
        	// A dataset not found error. Need to figure out which dataset.
			ArrayList<String> dsnList = new ArrayList<String>();
			// For 664 both datasets are checked, for 957 only the source. The first result whose
			// status is not "exists" (compared ignoring case) becomes the single argument.
			if (returnCode == 664)
			{
				// Try verifyDatasets of both the from and to datasets.
				dsnList.add(moveCopyRequest.getFromDSN());
				dsnList.add(moveCopyRequest.getToDSN());
			}
			else if (returnCode == 957)
			{
				// Try verifyDatasets of the 'from' dataset.
				dsnList.add(moveCopyRequest.getFromDSN());
			}
			
			// This is a further host request and can throw. A verify with a nonzero return code
			// leaves args null, which ends as a single empty argument.
			VerifyDS verifyResp = verifyDatasets(dsnList);
			
			if (verifyResp != null && verifyResp.getReturnCode() == 0)
			{
				ArrayList<Results> resultSet = verifyResp.getResults();
				Iterator<Results> iterator = resultSet.iterator();
				Results verifiedDsn;
				while (iterator.hasNext())
				{
					verifiedDsn = iterator.next();
					if (!verifiedDsn.getStatus().equalsIgnoreCase("exists"))	//$NON-NLS-1$
					{
						// Found a dataset not found. This is the proper to send as an arg.
						args = new String[] {verifiedDsn.getName()};
						break;
					}
				}
			}
			if (args == null)
			{
				// No missing dataset could be identified
				args = new String[] {""};	//$NON-NLS-1$
			}
		}
        else if ( ("17080002".equalsIgnoreCase(reasonCode)))	//$NON-NLS-1$
        {
        	// Reason 17080002 is checked only after the 660/949 and 664/957 cases, so those return
        	// codes win over it.
        	args = new String[] {moveCopyRequest.getFromDSN()};
        }
        else if ((returnCode == 828 || returnCode == 990) && (outputLoc != null))
		{
			// Shows the output location
			args = new String[] {outputLoc.getJobName(), outputLoc.getJobID(), outputLoc.getJESDD(), outputLoc.getLocation()};
		}
        else
        {
			// Default to the action text
			args = new String[] {moveCopyRequest.getActionText()};
		}
		
		return args;
	}
	
	/**
	 * Get the length and the type (blocks, tracks, cylinders, data record length) for a given dataset.
	 * @param hostResource The host dataset
	 * @return The repsonse with the length and type 
	 * @throws Exception
	 */
	public String[] getUnitsAndLength(String hostResource) throws Exception
	{
        // Slot 0 holds the localized unit label, slot 1 the length as text.
        String[] unitsAndLength = new String[2];

    	// Get the DSINFO of the dataset
		DsInfo dsInfo = getDsInfo(hostResource);

		String recordFormat = dsInfo.getRecFM();
		String blockSize = dsInfo.getBlkSize();
		String logicalRecordLength = dsInfo.getLRecL();
        // A data component, when present, supplies the length from its maximum record size in
        // place of LRECL.
        if (dsInfo.getDataComp() != null)
        {
        	logicalRecordLength = dsInfo.getDataComp().getRecSizeMax();
        }
        
        // A non-numeric length throws NumberFormatException to the caller.
        int dataLength = Integer.parseInt(logicalRecordLength);
        
        if (recordFormat.startsWith("V"))	//$NON-NLS-1$
        {
        	// Any format starting with V, such as VB, reports 4 less than the stored length, e.g.
        	// 84 becomes 80.
        	dataLength -= 4;
        	logicalRecordLength = Integer.toString(dataLength);
        }

        // Decode the record format
        if (recordFormat.equalsIgnoreCase("U"))	//$NON-NLS-1$
        {
        	unitsAndLength[0] = CSSDebugUtilities.getReasonText(-1, "block_size", null);	//$NON-NLS-1$
    		unitsAndLength[1] = blockSize;
        }
        else
        {
        	unitsAndLength[0] = CSSDebugUtilities.getReasonText(-1, "data_record_length", null);	//$NON-NLS-1$
    		unitsAndLength[1] = logicalRecordLength;
        }
    	return unitsAndLength;
	}
	
	/**
	 * API to catalog an existing dataset.
	 * 
	 * @param catalogReq is the catalog request
	 * @return the catalog response
	 * @throws Exception if an error occurs
	 */
	public Catalog catalogDataset(Catalog catalogReq) throws Exception
	{
		CSS cssReq = new CSS();
		
		cssReq.setCatalogReq(catalogReq);
		Catalog catalogResp = null;
		
		try
		{
			synchronized (getHCIComm())
			{
				if (isConnected(true))
				{
					cssReq = (CSS) getHCIComm().writeAndReadCSSData(m_ParserInfo, cssReq.generateXML());
					catalogResp = cssReq.getCatalogResp();
									        		
			        // A response without a catalog part is reported with return code -1 under the
			        // "catalog_error" key.
			        if (catalogResp == null)
			        {
			        	String[] messageArgs = { catalogReq.getDSN(), getHCIHost() };
						String reasonText = "catalog_error";
						EccException eccException = CSSDebugUtilities.printAPIError(messageArgs, -1, reasonText, true);
			
				        if (eccException != null)
				        {
	        		        throw eccException;
				        }
			        }
			        else
			        {
			        	int returnCode = catalogResp.getReturnCode();
				        if (returnCode != RC_SUCCESS)
				        {
				        	String[] messageArgs = { };
							String reasonCode = catalogResp.getReasonCode();
							boolean bCreateException = (returnCode > 4) ? true : false;
							EccException eccException = CSSDebugUtilities.printAPIError(messageArgs, returnCode, reasonCode, bCreateException);
			
				            if (eccException != null)
			                {
				                throw eccException;
			                }
				        }
			        }
				}
			}
		}
		catch (OutOfMemoryError oome)
		{
			throw handleOutOfMemoryException(catalogResp, getHCIComm(), oome);
		}
		catch (SocketTimeoutException ste)
		{
			throw handleSocketTimeoutException(catalogResp, getHCIComm(), ste);
		}
		catch (EccException ee)
		{
			// Just throw this, since it's already recorded
			throw ee;
		}
		catch (Exception e)
		{
			String[] messageArgs = { catalogReq.getDSN(), getHCIHost(), e.getMessage() };
			String reasonText = "catalog_exception";
			String exMessage = CSSDebugUtilities.getReasonText(-1, reasonText, messageArgs);
	
			DebugUtilities.printException(exMessage, e);
      		
	        EccException eccException = new EccException(exMessage);
	        eccException.setErrorInfo(reasonText, messageArgs);
	        throw eccException;
		}
		return catalogResp;
	}
	
	/**
	 * API to cease an outstanding asynch operation.
	 * 
	 * @param ceaseReq is the asynch operation request
	 * @return the cease request
	 * @throws Exception if an error occurs
	 */
	public Cease cease(Cease ceaseReq) throws Exception
	{
		CSS cssReq = new CSS();
		
		cssReq.setCeaseReq(ceaseReq);
		Cease ceaseResp = null;
		
		try
		{
			synchronized (getHCIComm())
			{
				if (isConnected(true))
				{
					cssReq = (CSS) getHCIComm().writeAndReadCSSData(m_ParserInfo, cssReq.generateXML());
					ceaseResp = cssReq.getCeaseResp();
									        		
			        // A response without a cease part is reported with return code -1 under the
			        // "cease_error" key.
			        if (ceaseResp == null)
			        {
			        	String[] messageArgs = { ceaseReq.getTaskID(), getHCIHost() };
						String reasonText = "cease_error";
						EccException eccException = CSSDebugUtilities.printAPIError(messageArgs, -1, reasonText, true);
			
				        if (eccException != null)
				        {
	        		        throw eccException;
				        }
			        }
			        else
			        {
			        	int returnCode = ceaseResp.getReturnCode();
				        if (returnCode != RC_SUCCESS)
				        {
				        	String[] messageArgs = { };
							String reasonCode = ceaseResp.getReasonCode();
							boolean bCreateException = (returnCode > 4) ? true : false;
	
							EccException eccException = CSSDebugUtilities.printAPIError(messageArgs, returnCode, reasonCode, bCreateException);
			
				            if (eccException != null)
			                {
	    		    		    throw eccException;
			                }
				        }
			        }
				}
			}
		}
		catch (OutOfMemoryError oome)
		{
			throw handleOutOfMemoryException(ceaseResp, getHCIComm(), oome);
		}
		catch (SocketTimeoutException ste)
		{
			throw handleSocketTimeoutException(ceaseResp, getHCIComm(), ste);
		}
		catch (EccException ee)
		{
			// Just throw this, since it's already recorded
			throw ee;
		}
		catch (Exception e)
		{
			String[] messageArgs = { getHCIHost(), e.getMessage() };
			String reasonText = "cease_exception";
			String exMessage = CSSDebugUtilities.getReasonText(-1, reasonText, messageArgs);
	
			DebugUtilities.printException(exMessage, e);
	
			EccException eccException = new EccException(exMessage);
	        eccException.setErrorInfo(reasonText, messageArgs);
	        throw eccException;
		}
		return ceaseResp;
	}
	
	/**
	 * Uncatalog datasets
	 * @param dsList is the list of datasets to be uncataloged
	 * @return a Uncatalog object that contains the response which includes the list of datasets that were 
	 * not uncataloged and the reason for not uncataloging the datasets
	 * @throws Exception
	 */
	public Uncatalog uncatalogDatasets(ArrayList<String> dsList) throws Exception
	{
		CSS cssReq = new CSS();
		Uncatalog uncatalogReq = new Uncatalog();
		uncatalogReq.setDSList(dsList);
		cssReq.setUncatalogReq(uncatalogReq);
		Uncatalog uncatalogResp = null;
		
	    try
	    {
			synchronized (getHCIComm())
			{
				if (isConnected(true))
				{
					// Each generateXML() call yields the next part of the dataset list until the
					// last one is sent.
					while(cssReq.isLastRequest() == false)
					{
	    				getHCIComm().writeData(cssReq.generateXML());
					}
					
		    		cssReq = (CSS)getHCIComm().readCSSData(m_ParserInfo);
				    uncatalogResp = cssReq.getUncatalogResp();
				    // All parts are joined. No return code is checked here; callers read
				    // per-dataset reasons from the response.
				    while (uncatalogResp.isLastResponse() == false)
				    {
		    			cssReq = (CSS)getHCIComm().readCSSData(m_ParserInfo);
		    			Uncatalog nextResponse = cssReq.getUncatalogResp();
						uncatalogResp.append(nextResponse);
				    }
				}
			}
		}
		catch (OutOfMemoryError oome)
		{
			throw handleOutOfMemoryException(uncatalogResp, getHCIComm(), oome);
		}
		catch (SocketTimeoutException ste)
		{
			throw handleSocketTimeoutException(uncatalogResp, getHCIComm(), ste);
		}
		catch (Exception e)
		{
			String[] messageArgs = { getHCIHost(), e.getMessage() };
			String reasonText = "uncatalog_exception";
			String exMessage = CSSDebugUtilities.getReasonText(-1, reasonText, messageArgs);
	
			DebugUtilities.printException(exMessage, e);
	
	        EccException  eccException = new EccException(exMessage);
	        eccException.setErrorInfo(reasonText, messageArgs);
	        throw eccException;
		}
		return uncatalogResp;
	}
	
	/**
	 * API to compress a dataset.
	 * 
	 * @param dsn is the dataset to be compressed
	 * @return a Compress response object
	 * @throws Exception if an error occurs
	 */
	public Compress compressDataset(String dsn) throws Exception
	{
		CSS cssReq = new CSS();
		Compress compressReq = new Compress();
		
		compressReq.setDSN(dsn);
    	cssReq.setCompressReq(compressReq);
		Compress compressResp = null;
	 	
		try
		{
			synchronized (getHCIComm())
			{
				if (isConnected(true))
				{
	    			cssReq = (CSS)getHCIComm().writeAndReadCSSData(m_ParserInfo, (cssReq.generateXML()));
		            compressResp = cssReq.getCompressResp();
	
					int returnCode = compressResp.getReturnCode();
					if (returnCode != RC_SUCCESS)
					{
						String[] messageArgs;
			            String reasonCode = compressResp.getReasonCode();
			            EnqOwners enqOwners = compressResp.getEnqOwners();
						if ("17080002".equals(reasonCode))	//$NON-NLS-1$
						{
   				            messageArgs = new String[] { dsn };
						}
						else if (returnCode == RC_540 && REASON_ZERO.equals(reasonCode))
						{
							EnqOwner enqOwner = null;
							if (enqOwners != null && !enqOwners.getEnqOwners().isEmpty())
							{
								enqOwner = enqOwners.getEnqOwners().get(0);
	   				            messageArgs = new String[] { dsn, enqOwner.getJobName(), enqOwner.getSystemID() };
							}
							else
							{
								messageArgs = new String[] { dsn };
							}
						}
						else
						{
		   				    // All other failures pass no arguments.
		   				    messageArgs = new String[] { };
						}
			            if (enqOwners == null)
			            {
			               // Here "_1" is appended when no owner list came back, the reverse of
			               // getDsInfo. It is added after the checks above, so they see the host's
			               // reason code; the suffix only picks the message text.
			               reasonCode = reasonCode + "_1";	//$NON-NLS-1$
			            }
						
						EccException eccException = CSSDebugUtilities.printAPIError(messageArgs, returnCode, reasonCode, (returnCode > 4));
						
		                if (eccException != null)
		                {
		               		if (enqOwners != null)
		        	    	{
		               			eccException.getExceptionData().setObject("enqownerlist", enqOwners);
		        	    	}
		                    
		    		        throw eccException;
		                }
					}
				}
			}
		}
		catch (OutOfMemoryError oome)
		{
			throw handleOutOfMemoryException(compressResp, getHCIComm(), oome);
		}
		catch (SocketTimeoutException ste)
		{
			throw handleSocketTimeoutException(compressResp, getHCIComm(), ste);
		}
		catch (EccException ee)
		{
			// Just throw this, since it's already recorded
			throw ee;
		}
		catch (Exception e)
		{
			String[] messageArgs = { dsn, getHCIHost(), e.getMessage() };
			String reasonText = "compress_exception";
			messageArgs[2] = e.getMessage();
			String exMessage = CSSDebugUtilities.getReasonText(-1, reasonText, messageArgs);
	
			DebugUtilities.printException(exMessage, e);
	
			EccException eccException = new EccException(exMessage);	
			eccException.setErrorInfo(reasonText, messageArgs);
			throw eccException;
		}
		return compressResp;
	}
	
	/**
	 * Operation to import libraries
	 * 
	 * @return an Import object containing the response
	 * @throws Exception if an error occurs
	 */
	public Import importLibraries() throws Exception
	{
		CSS css = new CSS();
		Import importReq = new Import();
		css.setImportReq(importReq);
		Import importResp = null;
		
		try
		{
			synchronized (getHCIComm())
			{
				if (isConnected(true))
				{	
					css = (CSS)getHCIComm().writeAndReadCSSData(m_ParserInfo, (css.generateXML()));
					importResp = css.getImportResp();
					int returnCode = importResp.getReturnCode();
			        if (returnCode != RC_SUCCESS)
					{
						// The host name is the sole message argument.
						String[] messageArgs = { getHCIHost() };
						String reasonCode = importResp.getReasonCode();
						boolean bCreateException = (returnCode > 4) ? true : false;
	 						
						EccException eccException = CSSDebugUtilities.printAPIError(messageArgs, returnCode, reasonCode, bCreateException);
	
				        if (eccException != null)
			            {
    		                throw eccException;
			            }   			    	
			        }
				}
			}
		}
		catch (OutOfMemoryError oome)
		{
			throw handleOutOfMemoryException(importResp, getHCIComm(), oome);
		}
		catch (SocketTimeoutException ste)
		{
			throw handleSocketTimeoutException(importResp, getHCIComm(), ste);
		}
		catch (EccException ee)
		{
			// Just throw this, since it's already recorded
			throw ee;
		}
		catch (Exception e)
        {
            String[] messageArgs = { getHCIHost(), e.getMessage() };
            String reasonText = "import_exception";
            String exMessage = CSSDebugUtilities.getReasonText(-1, reasonText, messageArgs);
            
            DebugUtilities.printException(exMessage, e);
            
            EccException eccException = new EccException(exMessage);
            eccException.setErrorInfo(reasonText, messageArgs);
            
            throw eccException;
        }
		return importResp;
	}
	
	/**
	 * API to lock a dataset or a member.
	 * 
	 * @param dsn is the dataset name to lock
	 * @param member is the member to lock
	 * 
	 * @return a lock key
	 * 
	 * @throws Exception If an error occurs
	 */
	public String lock(String dsn, String member) throws Exception
	{				
		CSS cssReq = new CSS();
		Browse browseReq = new Browse();
		browseReq.setDsn(dsn);
		browseReq.setMember(member);
		// The lock is taken through a browse request with edit flag 'L'; the key comes back in the
		// response.
		browseReq.setEditFlag('L');
		cssReq.setBrowseReq(browseReq);
		String enqTcbAddress = null;
		Browse browseResp = null;
		
		try
		{
			synchronized (getHCIComm())
			{
				if (isConnected(true))
				{
					cssReq = (CSS) getHCIComm().writeAndReadCSSData(m_ParserInfo, cssReq.generateXML());
					browseResp = (Browse)cssReq.getResponse();
	
					if (browseResp != null)
					{
				    	int returnCode = browseResp.getReturnCode();
				    	if (returnCode != RC_SUCCESS)
				    	{
				       		String reasonCode = browseResp.getReasonCode();
				       		String[] messageArgs = new String[3];
				       		
				        	// Reason 17080002 shows only the dataset. Otherwise the arguments are
				        	// member, job name and system of the first enqueue owner, trimmed.
				        	// With no owner list, all three stay null.
				        	if (reasonCode.equals("17080002"))	//$NON-NLS-1$
				    		{
				    			messageArgs[0] = dsn;
				    		}
				        	else
				        	{
				       			EnqOwners enqOwners = browseResp.getEnqOwners();
						    	if (enqOwners != null && !enqOwners.getEnqOwners().isEmpty())
						    	{
						    		ArrayList<EnqOwner> owners = enqOwners.getEnqOwners();
							 		EnqOwner owner = owners.get(0);
							 		messageArgs[0] = member;
							 		messageArgs[1] = owner.getJobName().trim();
							 		messageArgs[2] = owner.getSystemID().trim();
							 		enqTcbAddress = owner.getTcbAddress();
						    	}
				        	}
				        	EccException eccException = CSSDebugUtilities.printAPIError(messageArgs, returnCode, reasonCode, (returnCode > 4));
	
				            if (eccException != null)
				            {
		    	    			if (enqTcbAddress != null)
		    	    			{
		    	    				// The exception data is replaced by a new map holding only
		    	    				// "tcbaddress"; no owner list is attached here.
		    	    				HostServicesHashMap excpData = new HostServicesHashMap();
		    		                excpData.setObject("tcbaddress", enqTcbAddress);
		    		                eccException.setExceptionData(excpData);
		    	    			}
		    			        throw eccException;
				            }
				    	}
				    }
				}
			}
			
			// Returns null when not connected, when no response came back, or when the key is
			// empty.
			if (!(browseResp instanceof Browse)) return null;
			
			Browse browse = (Browse)browseResp;
			String lockKey = browse.getLockKey();
	       	return (lockKey == null || lockKey.length() == 0) ? null : lockKey;
		}
		catch (OutOfMemoryError oome)
		{
			throw handleOutOfMemoryException(browseResp, getHCIComm(), oome);
		}
		catch (SocketTimeoutException ste)
		{
			throw handleSocketTimeoutException(browseResp, getHCIComm(), ste);
		}
		catch (EccException ee)
		{
			// Just throw this, since it's already recorded
			throw ee;
		}
		catch (Exception e)
		{
			// user locked dataset during this request but exception occurred. unlock the dataset
			if (browseResp instanceof Browse)
	        {
				Browse browse = (Browse) browseResp;
				String lockKey = browse.getLockKey();
				if (lockKey != null && lockKey.length() != 0)
				{
					// A lock key already obtained is released before the failure is reported. A
					// failing release throws its own exception instead.
					release(lockKey);
				}
	        }
			
			String[] messageArgs = new String[3];
			if ((member == null) || (member.length() == 0))
			{
			    messageArgs[0] = dsn;
			}
			else
			{
				messageArgs[0] = dsn + "(" + member + ")";	//$NON-NLS-1$	//$NON-NLS-2$	//$NON-NLS-3$
			}

	        messageArgs[1] = getHCIHost();
			messageArgs[2] = e.getMessage();

			String reasonText = "hostservices_resourcelock_exception";
			String exMessage = CSSDebugUtilities.getReasonText(-1, reasonText, messageArgs);

			DebugUtilities.printException(exMessage, e);

	        EccException eccException = new EccException(exMessage);
	        eccException.setErrorInfo(reasonText, messageArgs);
	        
	        throw eccException;
		}
	}
	
	/**
	*  API to search a dataset, PDS, for a string.
	*  
	* @param searchReq is the search request to generate
	* @param parser is the CWXMLParser to use
	* 
	* @return a response object, the contents of which will be an object derived from com.elnetec.ecc.css.api.services.ISearchService
	* @throws Exception If an error occurs
	*/
	public Object search(Search searchReq, CWXMLParser parser) throws Exception
	{
		CSS cssReq = new CSS();
		cssReq.setSearchReq(searchReq);
		
		XMLMultiRespService searchResp = null;		
		try
		{
			synchronized (getHCIComm())
			{
				if (isConnected(true))
				{
				    CSS cssResp = (CSS)getHCIComm().writeAndReadParseData(cssReq.generateXML(), parser);
					
	        		if (cssResp != null)
	        		{
	        			searchResp = (XMLMultiRespService)cssResp.getResponse();
	        			String userId = getHCIComm().getUserID();
	        			
	        			// Every part, first and follow-on, posts a search event with this user ID
	        			// and host URI. Each part must implement ISearchService, or the cast fails
	        			// and the search is reported as search_exception.
	        			IHostURI hostURI = HostURI.createInstanceForHCIHost(getHCIComm().getConnectionHost(), getHCIComm().getConnectionPort());
	    			
	                    ((ISearchService)searchResp).postSearchEvent(userId, hostURI);
	                    
	    				while (searchResp.isLastResponse() == false)
	    				{
	    	    			cssResp = (CSS)getHCIComm().readAndParseData(parser);
	    	    			XMLMultiRespService nextResponse = (XMLMultiRespService)cssResp.getResponse();
	    	                ((ISearchService)nextResponse).postSearchEvent(userId, hostURI);
	    					searchResp.append(nextResponse);
	    				}
						int returnCode = searchResp.getReturnCode();
			            String reasonCode = searchResp.getReasonCode();	
	       				// Return code 888 with reason 00000000 is not treated as an error; the
	       				// gathered results are returned as they are.
	       				if (returnCode != RC_SUCCESS && !(returnCode == RC_TRIPLE_EIGHT && reasonCode.equals(REASON_ZERO)) )
			        	{
				        	String[] messageArgs = { searchReq.getDatasetName() };
	        			
							EccException eccException = CSSDebugUtilities.printAPIError(messageArgs, returnCode, searchResp.getReasonCode(), (returnCode > 4) );
				    		
					        if (eccException != null)
					        {
				    		    throw eccException;
					        }
					    }			
					}
				}
			}
		}
		catch (OutOfMemoryError oome)
		{
			throw handleOutOfMemoryException(searchResp, getHCIComm(), oome);
		}
		catch (SocketTimeoutException ste)
		{
			throw handleSocketTimeoutException(searchResp, getHCIComm(), ste);
		}
		catch (EccException ee)
		{
			// Just throw this, since it's already recorded
			throw ee;
		}
		catch (Exception e)
		{
			String[] messageArgs = { searchReq.getDatasetName(), getHCIHost(), e.getMessage() };
			String reasonText = "search_exception";
			String exMessage = CSSDebugUtilities.getReasonText(-1, reasonText, messageArgs);
			
			DebugUtilities.printException(exMessage, e);
			
			EccException eccException = new EccException(exMessage);
			eccException.setErrorInfo(reasonText, messageArgs);
	        throw eccException;
		}
		return searchResp;
	}
	
	/**
	*  API to search the linklists on the host for a module.
	*  
	* @param module is the name of the module to search the linklist for
	*
	* @return a LinkListQuery object generated
	* 
	* @throws EccException 
	* @throws SocketTimeoutException 
	* 
	*/
	public LinkListQuery searchLinklist(String module) throws EccException, SocketTimeoutException
	{
		CSS cssReq = new CSS();
		LinkListQuery searchRequest = new LinkListQuery();
		searchRequest.setRequestModule(module);
	    cssReq.setLinkListQuery(searchRequest);
	    LinkListQuery searchResp = null;

	    try
	    {
			synchronized (getHCIComm())
			{
				if (isConnected(true))
				{
					cssReq = (CSS)getHCIComm().writeAndReadCSSData(m_ParserInfo, cssReq.generateXML());
	            	searchResp = cssReq.getLinkListQueryResp();
	
	            	// A response without a link-list part is reported with return code -1 under
	            	// the "search_linklist_error" key.
	            	if (searchResp == null)
	            	{
	            		String[] messageArgs = { searchRequest.getRequestModule(), getHCIHost() };
	                    String reasonText = "search_linklist_error";
	                    
	                    EccException eccException  =  CSSDebugUtilities.printAPIError(messageArgs, -1, reasonText, true);
	                    
	                    if (eccException != null)
	                    {
	                        throw eccException;
	                    }
	            	}
	            	else
	            	{
	            		// This response reports its codes through getRc() and getReason().
	            		int returnCode = searchResp.getRc();
						if (returnCode != RC_SUCCESS)
						{
							String[] messageArgs = { };
	           				
							boolean bCreateException = (returnCode > 4) ? true : false;
	
							EccException eccException = CSSDebugUtilities.printAPIError(messageArgs, returnCode, searchResp.getReason(), bCreateException);
			            
				            if (eccException != null)
				            {
					            throw eccException;
				            }
						}
	            	}		
				}
			}
		}
		catch (OutOfMemoryError e)
		{
			throw handleOutOfMemoryException(searchResp, getHCIComm(), e);
		}
		catch (SocketTimeoutException ste)
		{
			throw handleSocketTimeoutException(searchResp, getHCIComm(), ste);
		}
		catch (EccException eccException)
		{
			// Just throw this, since it's already recorded
			throw eccException;
		}
	    catch (Exception e)
	    {
	    	String[] messageArgs = { searchRequest.getRequestModule(), getHCIHost(), e.getMessage() };
	        String reasonText = "catalog_exception";
	        String exMessage = CSSDebugUtilities.getReasonText(-1, reasonText, messageArgs);
	        
	        CSSDebugUtilities.printException(exMessage, e);
			
	        EccException eccException = new EccException(exMessage);
	        eccException.setErrorInfo(reasonText, messageArgs);
	        throw eccException;
	    }
	    return searchResp;
	}
	
	/**
	 * Invoke a Z/OS system command and return the results in the response.
	 * 
	 * @param command is the command to be processed
	 * @param parser is the CWXMLParser to use
	 * @return the response
	 * @throws Exception if an error occurs
	 */
	public Object zosCommand(ZOSSystemCommand command, CWXMLParser parser) throws Exception
	{
	    CSS cssReq = new CSS();
		cssReq.setZOSCommandReq(command);
		return syscmdCommand(cssReq, parser, getHCIComm(), true);
	}
	
	/**
	 * Invoke a TSO system command and return the results in the response.
	 * 
	 * @param command is the command to be processed
	 * @param parser is the CWXMLParser to use
	 * @return the response
	 * @throws Exception if an error occurs
	 */
	public Object tsoCommand(TSOSystemCommand command, CWXMLParser parser, HCICommunication hciComm) throws Exception
	{
	    CSS cssReq = new CSS();
		cssReq.setTSOCommandReq(command);
		return syscmdCommand(cssReq, parser, hciComm, false);
	}
	
	/**
	 * Invoke a systems command on the host system.
	 * 
	 * @param cssReq is the request parameters that are set prior to calling this method
	 * @param parser is the CWXMLParser to use
	 * @return the response
	* @throws Exception if an error occurs
	 */
	private Object syscmdCommand(CSS cssReq, CWXMLParser parser, HCICommunication hciComm, boolean allowTimeout) throws Exception
	{
	    // Only the three exception types caught below are handled. Any other exception reaches the
	    // caller unwrapped.
	    XMLMultiRespService commandResp = null;
	    
		try
		{
			synchronized (hciComm)
			{
			    if (isConnected(true))
			    {
		    		// allowTimeout is true for z/OS commands and false for TSO commands.
		    		CSS cssResp = (CSS)hciComm.writeAndReadParseData(cssReq.generateXML(), parser, allowTimeout);
			    	
		    		if (cssResp != null)
		    		{
		    			commandResp = (XMLMultiRespService)cssResp.getResponse();
		    			// A first part with no response returns null without reading further
		    			// parts.
		    			if (commandResp != null)
		    			{
			    			while (commandResp.isLastResponse() == false)
			    			{
				    			cssResp = (CSS)hciComm.readAndParseData(parser);
				    			XMLMultiRespService nextResponse = (XMLMultiRespService)cssResp.getResponse();
								commandResp.append(nextResponse);
			    			}
		    			}
		    		}
			   	}
			}
		}
		catch (OutOfMemoryError oome)
		{
			throw handleOutOfMemoryException(commandResp, getHCIComm(), oome);
		}
		catch (SocketTimeoutException ste)
		{
			throw handleSocketTimeoutException(commandResp, getHCIComm(), ste);
		}
		catch (EccException ee)
		{
			// Just throw this, since it's already recorded
			throw ee;
		}
		return commandResp;
	}
	
    /** Parse the given JCL source into a details reply
     * @param datasetName The dataset name for the parse
     * @param memberName The member of the dataset
     * @param procLibs A list of procLibs to check for missing JCL statements
     * @param parserRespType Must be JCLParserResponse. 
     * @return A Parser data object
     * @throws EccException Any errors from the mainframe
     */
    public JCLParser parseJCL(String datasetName, String memberName, List<String> procLibs, String parserRespType) throws EccException, SocketTimeoutException
	{
    	Object parserObj = parseJCL(datasetName, memberName, procLibs, parserRespType, cssParser);
    	if (parserObj instanceof JCLParser)
    	{
    		JCLParser parserResponse = (JCLParser)parserObj;
    		
    		// Record the dsn and mem name for later reference
    		parserResponse.setDatasetName(datasetName);
    		parserResponse.setMemberName(memberName);
    		
    		return parserResponse;
    	}
    	// "<Unknown>" covers a null result, so the class name is never read from null.
    	String className = "<Unknown>";
    	if (parserObj != null)
    	{
    		className = parserObj.getClass().getName();
    	}
    	String[] messageArgs = {className, "browse"};
    	String reasonText = REASON_PARSE_FAILURE;
    	String exMessage = CSSDebugUtilities.getReasonText(-1, reasonText, messageArgs);
        EccException eccException = new EccException(exMessage);
        eccException.setErrorInfo(reasonText, messageArgs);
        throw eccException;
	}

    /** Parse the given JCL source into a details reply
     * @param datasetName The dataset name for the parse
     * @param memberName The member of the dataset
     * @param procLibs A list of procLibs to check for missing JCL statements
     * @param parserRespType Must be JCLParserResponse. 
     * @param parser The parser to use for XML processing
     * @return A Parser data object
     * @throws EccException Any errors from the mainframe
     */
    public Object parseJCL(String datasetName, String memberName, List<String> procLibs, String parserRespType, CWXMLParser parser) throws EccException, SocketTimeoutException
	{
    	CSS cssReq = new CSS();
		SSAS ssasReq = new SSAS();
		cssReq.setSSASReq(ssasReq);
	    JCLParser parserRequest = new JCLParser();
	    ssasReq.setJCLParser(parserRequest);
	    parserRequest.setDatasetName(datasetName);
	    parserRequest.setMemberName(memberName);
	    parserRequest.addProcLibs(procLibs);
	    parserRequest.setParserResponseType(parserRespType);
	    
	    Object parserResponseObj = null;
	    try
        {
	        synchronized (getHCIComm())
			{
				if (isConnected(true))
				{
		    		SSAS ssasResp = ((CSS)getHCIComm().writeAndReadParseData(cssReq.generateXML(), parser)).getSSASResp();

					if (ssasResp.getReturnCode() == RC_SUCCESS)
					{
				        parserResponseObj = ssasResp.getResponse();
					}
					else
					{
						// The name is split across two arguments, e.g. "A.B(" and "MEM)".
						String[] messageArgs = { datasetName + "(", memberName + ")" };	//$NON-NLS-1$	//$NON-NLS-2$	//$NON-NLS-3$
						// When this produces no exception (return code 4 or less), null is
						// returned. The typed overload then reports css_parse_error with class
						// "<Unknown>".
						printAndThrowEccException(ssasResp.getReturnCode(), ssasResp.getReasonCode(), messageArgs);
					}
		    	}
			}
        }
        catch (OutOfMemoryError e)
		{
			throw handleOutOfMemoryException(parserResponseObj, getHCIComm(), e);
		}
        catch (SocketTimeoutException se)
		{
        	throw handleSocketTimeoutException(parserResponseObj, getHCIComm(), se);
		}
        catch (EccException eee)
        {
        	// Just throw this, since it's already recorded
        	throw eee;
        }
        catch (Exception e)
        {
        	String name = datasetName + "(" + memberName + ")";	//$NON-NLS-1$	//$NON-NLS-2$	//$NON-NLS-3$
        	String[] messageArgs = {name, getHCIHost(), e.getMessage()};
        	String reasonText = "hostservices_parsejcl_exception";
        	
        	throw printAndConvertToEccException(e, messageArgs, reasonText);
        }
	    
	    return parserResponseObj;
	}
    
    /**
     * Throws only when printAPIError hands back an exception. One is asked for only above return
     * code 4; otherwise this returns normally.
     */
    private void printAndThrowEccException(int returnCode, String reasonCode, String[] messageArgs) throws EccException
    {
    	EccException eccException = CSSDebugUtilities.printAPIError(messageArgs, returnCode, reasonCode, (returnCode > 4));
        
        if (eccException != null)
        {
	        throw eccException;
        }
    }
    
    /**
     * Returns instead of throwing, so the caller's "throw" statement ends that path for the
     * compiler.
     */
    private EccException printAndConvertToEccException(Exception e, String[] messageArgs, String reasonKey)
    {
        String exMessage = CSSDebugUtilities.getReasonText(-1, reasonKey, messageArgs);
        
        DebugUtilities.printException(exMessage, e);
        
        EccException eccException = new EccException(exMessage);
        eccException.setErrorInfo(reasonKey, messageArgs);
        return eccException;
    }
    
    /**
	 * Return the module sections for a specified load module.
	 * @param dataset is the load library name
	 * @param member is the load module name
	 * @throws Exception 
	 */
	public Object listLoadModuleSections(String dataset, String member) throws Exception
	{
		return listLoadModuleSections(dataset, member, cssParser);
	}
	/**
	 * Return the module sections for a specified load module.
	 * @param dataset is the load library name
	 * @param member is the load module name
	 * @throws EccException 
	 */
	public Object listLoadModuleSections(String dataset, String member, CWXMLParser parser) throws EccException, SocketTimeoutException 
	{
		CSS cssReq = new CSS();
		SSAS ssasReq = new SSAS();
		cssReq.setSSASReq(ssasReq);
		
		ListLoad listLoad = new ListLoad();
		listLoad.setDataset(dataset);
		listLoad.setMember(member);
		ssasReq.setListLoadReq(listLoad);
		
		XMLMultiRespService listLoadResp = null;
		try
		{
			synchronized (getHCIComm())
			{
				if (isConnected(true))
				{
		    		cssReq = (CSS)getHCIComm().writeAndReadParseData(cssReq.generateXML(), parser);
		    		SSAS ssasResponse = cssReq.getSSASResp();
					// Two return codes are checked: the SSAS wrapper's first, then the list-load
					// response's after all parts are joined.
					if (ssasResponse.getReturnCode() == RC_SUCCESS)
					{
				        listLoadResp = (XMLMultiRespService)ssasResponse.getResponse();

				        while (listLoadResp.isLastResponse() == false)
						{
							cssReq = (CSS)getHCIComm().readAndParseData(parser);
							// Each follow-on part arrives wrapped in its own SSAS response and is
							// unwrapped before appending.
							ssasResponse = cssReq.getSSASResp();
							XMLMultiRespService nextResponse = (XMLMultiRespService)ssasResponse.getResponse();
							listLoadResp.append(nextResponse);
						}
		
						int returnCode = listLoadResp.getReturnCode();
				        if (returnCode != RC_SUCCESS)
				        {
				        	String[] messageArgs = {dataset, member};
							String reasonCode = listLoadResp.getReasonCode();
						    boolean bCreateException = (returnCode > 4) ? true : false;
	
							EccException eccException = CSSDebugUtilities.printAPIError(messageArgs, returnCode, reasonCode, bCreateException);
	
				            if (eccException != null)
			                {
	   	        		        throw eccException;
			                }
				        }
					}
					else
					{
						String[] messageArgs = {dataset, member};
						printAndThrowEccException(ssasResponse.getReturnCode(), ssasResponse.getReasonCode(), messageArgs);
					}
				}
			}
		}
		catch (OutOfMemoryError oome)
		{
			throw handleOutOfMemoryException(listLoadResp, getHCIComm(), oome);
		}
		catch (SocketTimeoutException ste)
		{
			throw handleSocketTimeoutException(listLoadResp, getHCIComm(), ste);
		}
		catch (EccException ee)
		{
			// Just throw this, since it's already recorded
			throw ee;
		}
		catch (Exception e)
		{
			if (StringUtils.isNotEmpty(member))
			{
				// Only a non-empty member is appended, e.g. "LOAD.LIB(MOD1)".
				dataset = dataset + "(" + member + ")";	//$NON-NLS-1$	//$NON-NLS-2$	//$NON-NLS-3$
			}
			String[] messageArgs = { dataset, getHCIHost(), e.getMessage() };
			String reasonText = "listload_exception";
			String exMessage = CSSDebugUtilities.getReasonText(-1, reasonText, messageArgs);
	
			DebugUtilities.printException(exMessage, e);
	
	        EccException eccException = new EccException(exMessage);
	        eccException.setErrorInfo(reasonText, messageArgs);
	        throw eccException;
		}
		return listLoadResp;
	}
    
    /**
	 * API to issue a 'launch' request on the supplied MBF file.
	 * 
	 * @param mbf the MBF object to launch
	 * 
	 * @throws OutOfMemoryError if memory runs out while processing the request
	 * @throws EccException if an error is returned from the API framework
	 * @throws SocketTimeoutException if a timeout occurs waiting for the host
	 */
	public Launch launch(MBF mbf) throws OutOfMemoryError, EccException, SocketTimeoutException
	{
		CSS cssReq = new CSS();
		Launch launch = new Launch();

		cssReq.setLaunchReq(launch);
		launch.setMBF(mbf);	    // Set the MBF information part
		Launch launchResp = null;
		
		try
		{
    		synchronized (getHCIComm())
			{
    			if (isConnected(true))
				{
    				Object response = getHCIComm().writeAndReadCSSData(m_ParserInfo, cssReq.generateXML());			

    				// A response that is not a CSS leaves null. The return code is not checked
    				// here; callers read it from the Launch.
    				if (response instanceof CSS)
    				{
        				CSS cssResponse = (CSS)response;
        				launchResp = cssResponse.getLaunchResp();
    				}
				}
			}
		}
		catch (OutOfMemoryError oome)
		{
			throw handleOutOfMemoryException(launchResp, getHCIComm(), oome);
		}
		catch (SocketTimeoutException ste)
		{
			throw handleSocketTimeoutException(launchResp, getHCIComm(), ste);
		}
		catch (EccException ee)
		{
			// Just throw this, since it's already recorded
			throw ee;
		}
		catch (Exception e)
		{
			String[] messageArgs = { getHCIHost(), e.getMessage() }; 
			String reasonText = "launch_exception";
			String exMessage = CSSDebugUtilities.getReasonText(-1, reasonText, messageArgs);
			DebugUtilities.printException(exMessage, e);
			
	        EccException eccException = new EccException(exMessage);
	        eccException.setErrorInfo(reasonText, messageArgs);
	        throw eccException;
		}
		return launchResp;
	}

	/**
	 * API to issue a 'Write ROI' request.
	 * 
	 * @param eventList List of Events to write ROI Data
	 * 
	 * @throws EccException if an error is returned from the API framework
	 * @throws SocketTimeoutException if a timeout occurs waiting for the host
	 */
	public WriteRoi sendWriteRoiRequest(List<Event> eventList) throws EccException, SocketTimeoutException
	{
		CSS cssReq = new CSS();
		WriteRoi writeRoiReq = new WriteRoi();	

		// Product name, code and release are taken from the first event only. An empty list throws
		// IndexOutOfBoundsException before the try, so it is not wrapped.
		String productName = eventList.get(0).getProductName();
		String productCode = eventList.get(0).getProductCode();
		String productRelease = eventList.get(0).getProductRelease();
		writeRoiReq.setProductName(productName);
		writeRoiReq.setProductCode(productCode);
		writeRoiReq.setProductRelease(productRelease);
		writeRoiReq.setEventList(eventList);
		
		cssReq.setWriteRoi(writeRoiReq);
		WriteRoi writeRoiResp = null;
		
		try
		{
    		synchronized (getHCIComm())
			{
    			if (isConnected(true))
				{
        			CSS cssResp = (CSS)getHCIComm().writeAndReadCSSData(m_ParserInfo, cssReq.generateXML());
        		    writeRoiResp = (WriteRoi)cssResp.getResponse();
        		    
        		    int returnCode = writeRoiResp.getReturnCode();
			        if (returnCode != RC_SUCCESS)
        		    {
					    String[] messageArgs = { };
		    			String reasonCode = writeRoiResp.getReasonCode();
						boolean bCreateException = (returnCode > 4) ? true : false;
						EccException eccException = CSSDebugUtilities.printAPIError(messageArgs, returnCode, reasonCode, bCreateException);
				
					    if (eccException != null)
				        {
				        	throw eccException;
			            }   			    	
    		        }
				}
			}
		}
		catch (OutOfMemoryError oome)
		{
			throw handleOutOfMemoryException(writeRoiResp, getHCIComm(), oome);
		}
		catch (SocketTimeoutException ste)
		{
			throw handleSocketTimeoutException(writeRoiResp, getHCIComm(), ste);
		}
		catch (EccException ee)
		{
			// Just throw this, since it's already recorded
			throw ee;
		}
		catch (Exception e)
		{
			String[] messageArgs = { getHCIHost(), e.getMessage() };
			String reasonText = "writeroi_exception";
			String exMessage = CSSDebugUtilities.getReasonText(-1, reasonText, messageArgs);
			DebugUtilities.printException(exMessage, e);
		    	        
	        EccException eccException = new EccException(exMessage);
	        eccException.setErrorInfo(reasonText, messageArgs);
	        throw eccException;
		}

		return writeRoiResp;
	}
	
	/**
	 *  API to browse a dataset on the Host, writing the data to a Writer as it arrives.
	 *  
	 * @param browseReq is the browse request
	 * @param writer is the Writer to use
	 *
	 * @return a Browse object 
	 * 
	 * @throws Exception If an error occurs
	 * 
	 */
		public Browse browse(Browse browseReq, Writer writer) throws Exception
		{
			CSS cssReq = new CSS();
		    cssReq.setBrowseReq(browseReq);
			Browse browseResp = null;
		
		    try
			{
				String tcbAddress = null;
		
				synchronized (getHCIComm())
				{
					if (isConnected(true))
					{
						// Get the code page for the HCI communication object and use it for our XML parser
						cssParser.setCodePage(getHCIComm().getLogin().getCodePage());
						// The shared parser's code page is changed per call; this happens only
						// under the connection lock.
						cssReq = (CSS) getHCIComm().writeAndReadParseData(cssReq.generateXML(), cssParser);
						browseResp = (Browse)cssReq.getResponse();
						// Each part is written as soon as it arrives and its buffer emptied, so
						// only one part's text is held at a time. The text in the returned Browse
						// has already gone to the writer.
						writeBrowseResponse(browseResp, writer);
						       			
						while (browseResp.isLastResponse() == false)
						{
			    			cssReq = (CSS)getHCIComm().readAndParseData(cssParser);
			    			Browse nextBrowse = (Browse) cssReq.getResponse();
							browseResp.append(nextBrowse);
							// Written after append, from the first response's buffer, which the
							// previous write emptied.
							writeBrowseResponse(browseResp, writer);
						}
						
				        MessageArgs messageArgs = new MessageArgs();
				        int returnCode = browseResp.getReturnCode();
				        String reasonCode = browseResp.getReasonCode();
				        String dsn = browseReq.getDsn();
				        String member = browseReq.getMember();
				        if ((returnCode == 764) || reasonCode.equals("17080002") || (member == null) || (member.trim().isEmpty()))	//$NON-NLS-1$
				        {
				        	messageArgs.add(dsn);
				        }
				        else
				        {
				        	messageArgs.add( new StringBuilder(String.valueOf(dsn)).append('(').append(member.trim()).append(')').toString());
				        }
				        
				        boolean noEnqueue = true;
						if (returnCode > 4)
						{
	       	   				EnqOwners enqOwners = browseResp.getEnqOwners();       	   				
							if (enqOwners != null)
							{
								EnqOwner enqOwner = enqOwners.getFirst();
								if (enqOwner != null)
								{
								    tcbAddress = enqOwner.getTcbAddress();
								    noEnqueue = false;
									if (messageArgs.isEmpty())
									{
										messageArgs.padding(1, "");
									}
	
									String jobType = HostServicesCSSUtils.getJobType(enqOwner, getHCIComm());
									String userId = enqOwner.getFallbackUserID();
									if (jobType != null && !jobType.isEmpty())
									{
										String jobTypeString = CSSDebugUtilities.getMessage(jobType);
										userId = new StringBuilder(String.valueOf(jobTypeString)).append(SPACE).append(userId).toString();
									}
									messageArgs.add(userId);
									messageArgs.add(enqOwner.getSystemID());
								}
							}
						}
						String[] msgArgs = messageArgs.toArray();
				        if (returnCode == 604 && reasonCode.equals(REASON_FOUR) && noEnqueue)
				        {
				        	reasonCode = REASON_NOENQ_COMPAT_API;
				        }
						EccException eccException = CSSDebugUtilities.printAPIError(msgArgs, returnCode, reasonCode, (returnCode > 4));
			
			            if (eccException != null)
			            {
			        		EnqOwners enqOwners = browseResp.getEnqOwners();
			        		eccException.getExceptionData().setObject("enqownerlist", enqOwners);
			    			if (tcbAddress != null)
			    			{
			    				eccException.getExceptionData().setObject("tcbaddress", tcbAddress);
			    			}
			                throw eccException;
			            }
					}
				}
			}
			catch (OutOfMemoryError oome)
			{
				throw handleOutOfMemoryException(browseResp, getHCIComm(), oome);
			}
			catch (SocketTimeoutException ste)
			{
				throw handleSocketTimeoutException(browseResp, getHCIComm(), ste);
			}
			catch (EccException ee)
			{
				// Just throw this, since it's already recorded
				throw ee;
			}
			catch (Exception e)
			{
				// user locked dataset during this request but exception occurred. unlock the dataset
				char editFlag = browseReq.getEditFlag();
		        if (browseResp != null && editFlag == 'Y') 
		        {
		        	String respLockKey = browseResp.getLockKey();
		        	if (respLockKey != null && respLockKey.length() > 0)
		    		{
		        		release(respLockKey);
		    		}
		        }
		        String[] messageArgs = new String[3];
		        
		        String exMessage = "";
				String reasonText = "";
		        String dsn = browseReq.getDsn();
		        String member = browseReq.getMember();
		        
		        if ((member == null) || (member.length() == 0))
		        {
				    messageArgs[0] = dsn;
		        }
		        else
		        {
					messageArgs[0] = dsn + "(" + member + ")";	//$NON-NLS-1$	//$NON-NLS-2$	//$NON-NLS-3$
		        }
		
		        messageArgs[1] = getHCIHost();
				messageArgs[2] = e.getMessage();
		
				if (editFlag != 'Y')
				{
					reasonText = REASON_BROWSE_FAILURE;
				}
				else
				{
					reasonText = REASON_EDIT_FAILURE;
				}
		
				exMessage = CSSDebugUtilities.getReasonText(-1, reasonText, messageArgs);
		
		        EccException eccException = new EccException(exMessage, e);
		        eccException.setErrorInfo(reasonText, messageArgs);		        
		       throw eccException;
			}
			return browseResp;
		}
		
	/**
	 *  API to browse a dataset on the Host using binary transfer, writing the binary data to an OutputStream.
	 *  
	 * @param browseReq is the browse request
	 * @param outputStream is the stream the binary data is written to
	 *
	 * @return a Browse object 
	 * 
	 * @throws Exception If an error occurs
	 * 
	 */
		public Browse binaryBrowse(Browse browseReq, OutputStream outputStream) throws Exception
		{
			CSS cssReq = new CSS();
		    cssReq.setBrowseReq(browseReq);
			Browse browseResp = null;
		
		    try
			{
				String tcbAddress = null;
		
				synchronized (getHCIComm())
				{
					if (isConnected(true))
					{
						// Get the code page for the HCI communication object and use it for our XML parser
						cssParser.setCodePage(getHCIComm().getLogin().getCodePage());
						// Throws before the request is sent when binary was asked for but the
						// host's API version lacks it.
						checkBinaryTransferSupported(browseReq.isBinaryTransfer());
						cssReq = (CSS) getHCIComm().writeAndReadParseData(cssReq.generateXML(), cssParser);
						browseResp = (Browse)cssReq.getResponse();
						
				        MessageArgs messageArgs = new MessageArgs();
				        int returnCode = browseResp.getReturnCode();
				        String reasonCode = browseResp.getReasonCode();
				        String dsn = browseReq.getDsn();
				        String member = browseReq.getMember();
				        if ((returnCode == 764) || reasonCode.equals("17080002") || (member == null) || (member.trim().isEmpty()))	//$NON-NLS-1$
				        {
				        	messageArgs.add(dsn);
				        }
				        else
				        {
				        	messageArgs.add( new StringBuilder(String.valueOf(dsn)).append('(').append(member.trim()).append(')').toString());
				        }
				        
				        boolean noEnqueue = true;
						if (returnCode > 4)
						{
	       	   				EnqOwners enqOwners = browseResp.getEnqOwners();
							if (enqOwners != null)
							{
								EnqOwner enqOwner = enqOwners.getFirst();
								if (enqOwner != null)
								{
								    tcbAddress = enqOwner.getTcbAddress();
								    noEnqueue = false;
									if (messageArgs.isEmpty())
									{
										messageArgs.padding(1, "");
									}
	
									String jobType = HostServicesCSSUtils.getJobType(enqOwner, getHCIComm());
									String userId = enqOwner.getFallbackUserID();
									if (jobType != null && !jobType.isEmpty())
									{
										String jobTypeString = CSSDebugUtilities.getMessage(jobType);
										userId = new StringBuilder(String.valueOf(jobTypeString)).append(SPACE).append(userId).toString();
									}
									messageArgs.add(userId);
									messageArgs.add(enqOwner.getSystemID());
								}
							}
						}
						String[] msgArgs = messageArgs.toArray();
				        if (returnCode == 604 && reasonCode.equals(REASON_FOUR) && noEnqueue)
				        {
				        	reasonCode = REASON_NOENQ_COMPAT_API;
				        }
						EccException eccException = CSSDebugUtilities.printAPIError(msgArgs, returnCode, reasonCode, (returnCode > 4));
			
			            if (eccException != null)
			            {
			        		EnqOwners enqOwners = browseResp.getEnqOwners();
			        		eccException.getExceptionData().setObject("enqownerlist", enqOwners);
			    			if (tcbAddress != null)
			    			{
			    				eccException.getExceptionData().setObject("tcbaddress", tcbAddress);
			    			}
			                throw eccException;
			            }
			            
			            // copy the binary blocks straight to the output stream
			            BinaryTransfer binTran = browseResp.getBinaryTransfer();
			            // Raw blocks are read only when the response reports a nonzero byte count.
			            // The number of reads comes from getNumTrans(), not from the fast eye
			            // catcher.
			            if (binTran != null && binTran.getNumBytes() > 0)
			            {
			            	for (int i=0; i<binTran.getNumTrans(); ++i)
			            	{
			            		byte[] bytes = getHCIComm().readRawData(true);
			            		// Each block goes straight to the stream and is not kept in the
			            		// response.
			            		outputStream.write(bytes);
			            	}
			            }
					}
				}
			}
			catch (OutOfMemoryError oome)
			{
				throw handleOutOfMemoryException(browseResp, getHCIComm(), oome);
			}
			catch (SocketTimeoutException ste)
			{
				throw handleSocketTimeoutException(browseResp, getHCIComm(), ste);
			}
			catch (EccException ee)
			{
				// Just throw this, since it's already recorded
				throw ee;
			}
			catch (Exception e)
			{
				// user locked dataset during this request but exception occurred. unlock the dataset
				char editFlag = browseReq.getEditFlag();
		        if (browseResp != null && editFlag == 'Y') 
		        {
		        	String respLockKey = browseResp.getLockKey();
		        	if (respLockKey != null && respLockKey.length() > 0)
		    		{
		        		release(respLockKey);
		    		}
		        }
		        String[] messageArgs = new String[3];
		        
		        String exMessage = "";
				String reasonText = "";
		        String dsn = browseReq.getDsn();
		        String member = browseReq.getMember();
		        
		        if ((member == null) || (member.length() == 0))
		        {
				    messageArgs[0] = dsn;
		        }
		        else
		        {
					messageArgs[0] = dsn + "(" + member + ")";	//$NON-NLS-1$	//$NON-NLS-2$	//$NON-NLS-3$
		        }
		
		        messageArgs[1] = getHCIHost();
				messageArgs[2] = e.getMessage();
		
				if (editFlag != 'Y')
				{
					reasonText = REASON_BROWSE_FAILURE;
				}
				else
				{
					reasonText = REASON_EDIT_FAILURE;
				}
		
				exMessage = CSSDebugUtilities.getReasonText(-1, reasonText, messageArgs);
		
		        EccException eccException = new EccException(exMessage, e);
		        eccException.setErrorInfo(reasonText, messageArgs);
		       throw eccException;
			}
			return browseResp;
		}
		
		/**
		 * 
		 * Writes the data collected so far in the browse response to the writer and clears it.
		 * @param browseResp The response.
		 * @param writer The writer.
		 */
		private void writeBrowseResponse(Browse browseResp, Writer writer) throws IOException
		{
			// The buffer is emptied after writing, so the next call writes only data appended
			// since.
			StringBuffer sb = browseResp.getDataInput();
			writer.write(sb.toString());
			sb.delete(0, sb.length());
		}
		
		/**
		 * This command allows a Host Services client to execute a define request of a GDG to MFI.
		 * 
		 * @param defineReq is the DefineRequest that holds information about the requested GDG Request
		 * @throws Exception
		 */
		public Define defineGdg (Define defineReq) throws Exception
		{
			CSS cssReq = new CSS();
			GDG gdgReq = new GDG();
		
			gdgReq.setDefineRequest(defineReq);
			cssReq.setGdg(gdgReq);
			Define defineResp = null;
			
			try
			{
				synchronized (getHCIComm())
				{
					if (isConnected(true))
					{
						CSS cssResp = (CSS)getHCIComm().writeAndReadCSSData(m_ParserInfo, (cssReq.generateXML()));
						GDG gdgResp = (GDG)cssResp.getGdgResp();
						defineResp = gdgResp.getDefineResponse();
											        		
				        // A response without a define part is reported with return code -1 under
				        // the "define_error" key.
				        if (defineResp == null)
				        {
				        	String[] messageArgs = { defineReq.getName(), getHCIHost() };
							String reasonText = "define_error";
							
							EccException eccException = CSSDebugUtilities.printAPIError(messageArgs, -1, reasonText, true);
				
					        if (eccException != null)
					        {
		        		        throw eccException;
					        }
				        }
				        else
				        {
				        	int returnCode = defineResp.getReturnCode();
					        if (returnCode != RC_SUCCESS)
					        {
					        	String[] messageArgs = { defineResp.getReasonCode() };
								String reasonCode = defineResp.getReasonCode();
			    				// An exception is always asked for, whatever the return code. The
			    				// reason code is also the sole message argument.
			    				boolean bCreateException = true;
		
			    				EccException eccException = CSSDebugUtilities.printAPIError(messageArgs, returnCode, reasonCode, bCreateException);

			    				if (eccException != null)
						        {
			    					// A returned DD name is passed to the caller as "ddname" in
			    					// new exception data.
			    					String ddName = defineResp.getDdName();
				    				
				    				if (ddName != null)
				    				{
					    				HostServicesHashMap excpData = new HostServicesHashMap();

					    				excpData.setObject("ddname", ddName);
					    				eccException.setExceptionData(excpData);
				    				}
					        		throw eccException;
						        }
					        }
				        }
					}
				}
			}
			catch (OutOfMemoryError oome)
			{
				throw handleOutOfMemoryException(defineResp, getHCIComm(), oome);
			}
			catch (SocketTimeoutException ste)
			{
				throw handleSocketTimeoutException(defineResp, getHCIComm(), ste);
			}
			catch (EccException e)
			{
				throw e;
			}			
			catch (Exception e)
			{
				String[] messageArgs = { getHCIHost(), e.getMessage() };
				String reasonText = "define_exception";
				String exMessage = CSSDebugUtilities.getReasonText(-1, reasonText, messageArgs);
				DebugUtilities.printException(exMessage, e);
				
		        EccException eccException = new EccException(exMessage);
				eccException.setErrorInfo(reasonText, messageArgs);
				throw eccException;
			}
			return defineResp;
		}

		/**
		 * This command allows a Host Services client to execute an alter request of a GDG to MFI.
		 * 
		 * @param alterReq is the AlterRequest that holds information about the requested GDG Request
		 * @throws Exception
		 */
		public Alter alterGdg (Alter alterReq) throws Exception
		{
			CSS cssReq = new CSS();
			GDG gdgReq = new GDG();
		
			gdgReq.setAlterRequest(alterReq);
			cssReq.setGdg(gdgReq);
			Alter alterResp = null;
			
			try
			{
				synchronized (getHCIComm())
				{
					if (isConnected(true))
					{
						CSS cssResp = (CSS)getHCIComm().writeAndReadCSSData(m_ParserInfo, (cssReq.generateXML()));
						GDG gdgResp = (GDG)cssResp.getGdgResp();
						alterResp = gdgResp.getAlterResponse();
											        		
				        // A response without an alter part is reported with return code -1 under
				        // the "alter_error" key.
				        if (alterResp == null)
				        {
				        	String[] messageArgs = { alterReq.getName(), getHCIHost() };
							String reasonText = "alter_error";
							
							EccException eccException = CSSDebugUtilities.printAPIError(messageArgs, -1, reasonText, true);
				
					        if (eccException != null)
					        {
		        		        throw eccException;
					        }
				        }
				        else
				        {
				        	int returnCode = alterResp.getReturnCode();
					        if (returnCode != RC_SUCCESS)
					        {
					        	String[] messageArgs = { alterResp.getReasonCode() };
								String reasonCode = alterResp.getReasonCode();
			    				// As in defineGdg, an exception is always asked for, and the
			    				// reason code is the sole argument.
			    				boolean bCreateException = true;
		
			    				EccException eccException = CSSDebugUtilities.printAPIError(messageArgs, returnCode, reasonCode, bCreateException);

			    				if (eccException != null)
						        {
			    					String ddName = alterResp.getDdName();
				    				
				    				if (ddName != null)
				    				{
					    				HostServicesHashMap excpData = new HostServicesHashMap();

					    				excpData.setObject("ddname", ddName);
					    				eccException.setExceptionData(excpData);
				    				}
					        		throw eccException;
						        }
					        }
				        }
					}
				}
			}
			catch (OutOfMemoryError oome)
			{
				throw handleOutOfMemoryException(alterResp, getHCIComm(), oome);
			}
			catch (SocketTimeoutException ste)
			{
				throw handleSocketTimeoutException(alterResp, getHCIComm(), ste);
			}
			catch (EccException e)
			{
				throw e;
			}			
			catch (Exception e)
			{
				String[] messageArgs = { getHCIHost(), e.getMessage() };
				String reasonText = "alter_exception";
				String exMessage = CSSDebugUtilities.getReasonText(-1, reasonText, messageArgs);
				DebugUtilities.printException(exMessage, e);
				
		        EccException eccException = new EccException(exMessage);
				eccException.setErrorInfo(reasonText, messageArgs);
				throw eccException;
			}
			return alterResp;
		}
		
		/**
		 * This command allows a Host Services client to execute a delete GDG request of a GDG entry to MFI.
		 * 
		 * @param deleteGdgReq is the DeleteGdg request that holds information about the requested GDS Request
		 * @throws Exception
		 */
		public DeleteGdg deleteGdg (DeleteGdg deleteGdgReq) throws Exception
		{
			CSS cssReq = new CSS();
			GDG gdgReq = new GDG();
		
			gdgReq.setDeleteGdgRequest(deleteGdgReq);
			cssReq.setGdg(gdgReq);
			DeleteGdg deleteGdgResp = null;
			
			try
			{
				synchronized (getHCIComm())
				{
					if (isConnected(true))
					{
						CSS cssResp = (CSS)getHCIComm().writeAndReadCSSData(m_ParserInfo, (cssReq.generateXML()));
						GDG gdgResp = (GDG)cssResp.getGdgResp();
						deleteGdgResp = gdgResp.getDeleteGdgResponse();
											        		
				        // A response without a delete part is reported with return code -1 under
				        // the "deletegdg_error" key.
				        if (deleteGdgResp == null)
				        {
				        	String[] messageArgs = { deleteGdgReq.getName(), getHCIHost() };
							String reasonText = "deletegdg_error";
							
							EccException eccException = CSSDebugUtilities.printAPIError(messageArgs, -1, reasonText, true);
				
					        if (eccException != null)
					        {
		        		        throw eccException;
					        }
				        }
				        else
				        {
				        	int returnCode = deleteGdgResp.getReturnCode();
					        if (returnCode != RC_SUCCESS)
					        {
					        	String[] messageArgs = { deleteGdgResp.getReasonCode() };
								String reasonCode = deleteGdgResp.getReasonCode();
			    				// As in defineGdg, an exception is always asked for, and the
			    				// reason code is the sole argument.
			    				boolean bCreateException = true;
		
			    				EccException eccException = CSSDebugUtilities.printAPIError(messageArgs, returnCode, reasonCode, bCreateException);

			    				if (eccException != null)
						        {
			    					String ddName = deleteGdgResp.getDdName();
				    				
				    				if (ddName != null)
				    				{
					    				HostServicesHashMap excpData = new HostServicesHashMap();

					    				excpData.setObject("ddname", ddName);
					    				eccException.setExceptionData(excpData);
				    				}
					        		throw eccException;
						        }
					        }
				        }
					}
				}
			}
			catch (OutOfMemoryError oome)
			{
				throw handleOutOfMemoryException(deleteGdgResp, getHCIComm(), oome);
			}
			catch (SocketTimeoutException ste)
			{
				throw handleSocketTimeoutException(deleteGdgResp, getHCIComm(), ste);
			}
			catch (EccException e)
			{
				throw e;
			}			
			catch (Exception e)
			{
				String[] messageArgs = { getHCIHost(), e.getMessage() };
				String reasonText = "deletegdg_exception";
				String exMessage = CSSDebugUtilities.getReasonText(-1, reasonText, messageArgs);
				DebugUtilities.printException(exMessage, e);
				
		        EccException eccException = new EccException(exMessage);
				eccException.setErrorInfo(reasonText, messageArgs);
				throw eccException;
			}
			return deleteGdgResp;
		}
}
