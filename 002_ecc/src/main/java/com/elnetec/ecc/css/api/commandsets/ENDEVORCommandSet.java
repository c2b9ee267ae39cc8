/*
 * Sends Endevor requests to the host as CSS XML over the shared HCI connection and returns the
 * parsed service response, joining multi-part replies into one. processCommand resolves the
 * command name to an EndevorCommand constant and builds the matching service object with
 * createCommandReq. It checks the link with isConnected and connect, then writes the request and
 * reads every reply part while holding the connection's lock. Communication failures go to
 * buildEccException, which first tries attemptReconnect and throws only if that fails. A call that
 * ends without a response goes to processAPIError, which throws an EccException through
 * rebuildEccException.
 */
package com.elnetec.ecc.css.api.commandsets;

import com.elnetec.ecc.core.commandsets.CommandSetBase;
import com.elnetec.ecc.core.communications.HCICommunication;
import com.elnetec.ecc.core.exceptions.EccException;
import com.elnetec.ecc.core.util.CSSDebugUtilities;
import com.elnetec.ecc.core.util.CSSXMLParser;
import com.elnetec.ecc.core.util.CWXMLParserInfo;
import com.elnetec.ecc.core.util.XMLMultiRespService;
import com.elnetec.ecc.css.api.CSS;
import com.elnetec.ecc.css.api.ENDEVOR;
import com.elnetec.ecc.css.api.services.EndAddmem;
import com.elnetec.ecc.css.api.services.EndDisplay;
import com.elnetec.ecc.css.api.services.EndGenerate;
import com.elnetec.ecc.css.api.services.EndListelem;
import com.elnetec.ecc.css.api.services.EndListenv;
import com.elnetec.ecc.css.api.services.EndListsbs;
import com.elnetec.ecc.css.api.services.EndListsignin;
import com.elnetec.ecc.css.api.services.EndListstg;
import com.elnetec.ecc.css.api.services.EndListsys;
import com.elnetec.ecc.css.api.services.EndListtyp;
import com.elnetec.ecc.css.api.services.EndRetrieve;
import com.elnetec.ecc.css.api.services.EndSignmem;
import com.elnetec.ecc.css.api.services.IEndevorService;
import com.elnetec.ecc.css.api.structures.EndRequest;
import com.elnetec.frameworks.hostservices.common.messaging.HostServicesMessages;

import java.net.SocketException;
import java.net.SocketTimeoutException;

public class ENDEVORCommandSet extends CommandSetBase
{
    /**
     * Passed as the type argument to rebuildEccException, where it becomes the second message
     * argument.
     */
    private static final String ENDEVOR_MEMBER                = "member";  //$NON-NLS-1$
	public static final String NAME = "ENDEVOR_CommandSet"; //$NON-NLS-1$
    /**
     * Labels paired with their values in the message arguments built by rebuildEccException.
     */
    private static final String APIRC                         = "apiRC";   //$NON-NLS-1$
    private static final String APIRSN                        = "apiRSN";  //$NON-NLS-1$
    private static final String APIMSG                        = "apiMSG";  //$NON-NLS-1$
    /**
     * Return code for a request that got no usable host reply; rebuildEccException leaves it out
     * of its 1700 to 1899 rebuild range.
     */
    private static final int    ENDEVOR_REQUEST_FAILED        = 1788;
    /**
     * Reason keys given to buildEccException, chosen by the kind of failure caught in
     * processCommand.
     */
    private static final String COMMUNICATIONS_ERROR          = "communicationsexception"; //$NON-NLS-1$
    private static final String COMMUNICATIONS_TIMEOUT        = "communicationstimeout"; //$NON-NLS-1$
    private static final String COMMUNICATIONS_SOCKET         = "communicationssocketerror"; //$NON-NLS-1$
    private static final String SPACE                         = " "; //$NON-NLS-1$
    /**
     * Message key for the text reported when no Endevor response object came back.
     */
    private static final String NOENDEVORRESPONSE             = "no_endevor_response"; //$NON-NLS-1$

    public ENDEVORCommandSet(HCICommunication hciCommunication, CWXMLParserInfo parserInfo)
    {
        super(NAME, hciCommunication, parserInfo);
    }

    public IEndevorService processCommand(EndRequest request, String commandName, String dialog) throws EccException, SocketTimeoutException
    {
        // getCommand returns null when no constant's name matches, ignoring case.
        EndevorCommand command = getCommand(commandName);
        IEndevorService response = null;
        ENDEVOR endevor = null;
        try
        {
            // Holding the connection's lock keeps the write and every follow-up read of a
            // multi-part reply together, so other threads cannot interleave their own traffic on
            // the connection.
            synchronized (getHCIComm())
            {
                if (isConnected(true))
                {
                    CSS cssReq = new CSS();
                    ENDEVOR endevorReq = new ENDEVOR();
                    // create command request
                    IEndevorService endCommandReq = createCommandReq(command);
                    endCommandReq.setRequest(request);
                    // A nonzero result means no started task or no connection; nothing is sent,
                    // response stays null, and processAPIError reports it with return code 1788.
                    if (connect() == 0)
                    {
                        endevorReq.setCommandReq(endCommandReq);
                        cssReq.setENDEVORReq(endevorReq);
                        String xml = cssReq.generateXML();
                        CSSXMLParser parser = new CSSXMLParser(m_ParserInfo);
                        // The parser takes its code page from the current login before each
                        // exchange.
                        parser.setCodePage(getHCIComm().getLogin().getCodePage());
                        cssReq = (CSS) getHCIComm().writeAndReadParseData(xml, parser, true);
                        response = (IEndevorService)cssReq.getENDEVORResp().getResponse();
                        // The ENDEVOR part is kept so processAPIError can read the CSS return and
                        // reason codes when it carries no response object.
                        endevor = cssReq.getENDEVORResp();
                        // A reply not marked last is followed by more parts; each is read without
                        // a new write and appended to the first response until one is marked last.
                        if (response != null && !response.isLastResponse())
                        {
                            do
                            {
                                cssReq = (CSS) getHCIComm().readAndParseData(parser);
                                IEndevorService nextResponse = (IEndevorService)cssReq.getENDEVORResp().getResponse();
                                response.append((XMLMultiRespService)nextResponse);
                            } 
                            while (! response.isLastResponse());
                        }
                    }
                }
                else
                {
                    // If the reconnect inside buildEccException succeeds it returns normally, and
                    // the still-null response is reported after the try block.
                    buildEccException(null, request, command.m_messagePrefix, COMMUNICATIONS_TIMEOUT);
                }
            }
        }
        catch (OutOfMemoryError e)
        {
            // These two failures are turned into exceptions by base-class helpers and thrown
            // directly, with no reconnect attempt.
            throw handleOutOfMemoryException(response, getHCIComm(), e);
        }
        catch (SocketTimeoutException e)
        {
            throw handleSocketTimeoutException(response, getHCIComm(), e);
        }
        catch (NullPointerException exception)
        {
            // A NullPointerException is reported with the timeout reason.
            buildEccException(exception, request, command.m_messagePrefix, COMMUNICATIONS_TIMEOUT);
        }
        catch (SocketException exception)
        {
            buildEccException(exception, request, command.m_messagePrefix, COMMUNICATIONS_SOCKET);
        }
        catch (Exception exception)
        {
            buildEccException(exception, request, command.m_messagePrefix, COMMUNICATIONS_ERROR);
        }
        
        // buildEccException returns normally when reconnecting succeeds, so a null response can
        // still reach this point and is reported from the CSS codes, or as no reply when none came.
        if ( response == null )
        {
            processAPIError(command, response, endevor);
        }
        return response;
    }

    private void processAPIError(EndevorCommand command, IEndevorService response, ENDEVOR endevor) throws EccException
    {
        String apiRC = null;
        String apiRSN = null;
        String responseMessage = null;
        // With no reply (nothing sent, or the request refused before sending) the request failed
        // and is named by its message prefix. Otherwise getCSSRC must be a decimal string, or
        // parseInt throws NumberFormatException.
        int rc = (endevor == null) ? ENDEVOR_REQUEST_FAILED : Integer.parseInt(endevor.getCSSRC());
        // Both branches fill apiRC, apiRSN and responseMessage for rebuildEccException.
        if (response == null)
        {
            String request = command.name();
            if (endevor == null)
            {
                request = HostServicesMessages.getInstance().getLocalizedMessage(command.m_messagePrefix);
            }
            else
            {
                // The CSS reason must be at least eight characters: for "00120034", apiRC is
                // "0012" and apiRSN is "0034".
                apiRC = endevor.getCSSRsn().substring(0, 4);
                apiRSN = endevor.getCSSRsn().substring(4, 8);
            }
            String[] msgArgs = {request, apiRC, apiRSN};
            responseMessage = HostServicesMessages.getInstance().getLocalizedMessage(NOENDEVORRESPONSE, msgArgs);
        }
        else
        {
            apiRC = response.getResults().getEndRC();
            apiRSN = response.getResults().getEndRSN();
            responseMessage = response.getResults().getEndMsg();
        }
        // The exception is created without a message, so its getMessage is what
        // rebuildEccException adds to its arguments and debug output.
        EccException eccException = new EccException();
        eccException.setReturnCode(rc);
        String reasonText = "end_apiexception"; //$NON-NLS-1$
        // With rc 1788 from the no-reply path, the rebuild range in rebuildEccException is
        // skipped, so apiRC stays null when no ENDEVOR part exists.
        rebuildEccException(command.m_commandName, ENDEVOR_MEMBER, eccException, rc, apiRC, apiRSN, responseMessage, reasonText);
    }

    /**
     * Linear search over the enum constants; the first constant whose command name equals the
     * input, ignoring case, wins.
     */
    private EndevorCommand getCommand(String commandName)
    {
        EndevorCommand foundCommand = null;
        for (EndevorCommand command: EndevorCommand.values())
        {
            if (command.m_commandName.equalsIgnoreCase(commandName))
            {
                foundCommand = command;
                break;
            }
        }
        return foundCommand;
    }
    
    /**
     * Returns a new, empty service object for the command; the default branch leaves the result
     * null.
     */
    private  IEndevorService createCommandReq(EndevorCommand command)
    {
        IEndevorService request = null;
        switch (command)
        {
        case listelem:
            request = new EndListelem();
            break;
        case listenv:
            request = new EndListenv();
            break;
        case listsbs:
            request = new EndListsbs();
            break;
        case listsys:
            request = new EndListsys();
            break;
        case liststg:
            request = new EndListstg();
            break;
        case listtyp:
            request = new EndListtyp();
            break;
        case listsignin:
            request = new EndListsignin();
            break;
        case retrieve:
            request = new EndRetrieve();
            break;
        case genmembr:
            request = new EndGenerate();
            break;
        case display:
            request = new EndDisplay();
            break;
        case addmem:
            request = new EndAddmem();
            break;
        case signmem:
            request = new EndSignmem();
            break;
        default:
            break;
        }
       return request;
    }
    
    /**
     * Checks that a host task is used and the host is connected
     * @return 0=ok !0=error
     */
    private int connect() throws EccException 
    {
        // Starts at 8 and becomes 0 only when the connection runs as a started task and
        // isConnected reports a connection.
        int resp = 8;
        HCICommunication hciComm = getHCIComm();
        if (hciComm.getSSTASK() && isConnected(hciComm, true))
        {
            resp = 0;
        }
        return resp;
    }
    
    /**
     * Tries to interpret the API return code, reason code, and message; throws the correct EccException
     */
    private void rebuildEccException(String action, String type, EccException eccException, int rc, String apiRC, String apiRSN, String apiMSG, String reasonText) throws EccException {
        // try to rebuild info if it's a CSS error - otherwise give up
        if (rc != ENDEVOR_REQUEST_FAILED && rc > 1699 && rc < 1900) {
            // For a CSS code such as 1750, apiRC becomes "1750" and apiMSG becomes "CSSE1750 "
            // followed by the exception's message, replacing what the caller passed.
            apiRC = String.valueOf(rc);
            apiMSG = new StringBuilder("CSSE").append(apiRC).append(SPACE).append(eccException.getMessage()).toString(); //$NON-NLS-1$
        }
        // Labels and values alternate, followed by the host name and the exception message;
        // setErrorInfo pairs them with reasonText.
        String[] messageArgs = new String[] {action, type, APIRC, apiRC, APIRSN, apiRSN, APIMSG, apiMSG, getHCIHost(), eccException.getMessage()};
        String exMessage = apiMSG;
        CSSDebugUtilities.printException(exMessage, eccException);
        eccException.setReturnCode(rc);
        eccException.setErrorInfo(reasonText, messageArgs);
        eccException.setReturnCode(rc);
        throw eccException;
    }
    /**
     * Builds a default EccException
     */
    private void buildEccException(Exception exception, EndRequest data, String endevorrequest, String reasonText) throws EccException {
        // try to reconnect
        if (!attemptReconnect()) {
            // if unsuccessful we give up and throw the error
            String[] messageArgs = new String[4];
            // Holds the reason text for the request's message prefix while the exception message
            // is built; after that, slot 0 is set back to the raw prefix.
            messageArgs[0] = CSSDebugUtilities.getReasonText(-1, endevorrequest, messageArgs);
            // The six Endevor location fields, joined by single spaces, describe the failed
            // request; data must not be null here.
            messageArgs[1] = new StringBuilder(String.valueOf(data.getEndEnv())).append(SPACE).append(data.getEndSystem()).append(SPACE).append(data.getEndSubsys()).append(SPACE).append(data.getEndType()).append(SPACE).append(data.getEndStage()).append(SPACE).append(data.getEndMember()).toString();
            messageArgs[2] = getHCIHost();
            String exMessage = CSSDebugUtilities.getReasonText(-1, reasonText, messageArgs);
            CSSDebugUtilities.printException(exMessage, exception);
            EccException eccException = new EccException(exMessage);
            // The fourth slot is left null.
            messageArgs[0] = endevorrequest;
            eccException.setErrorInfo(reasonText, messageArgs);
            eccException.setReturnCode(ENDEVOR_REQUEST_FAILED);
            throw eccException;
        }
    }

    /**
     * Attempts to reconnect even if we're already connected
     * @return true=reconnect was successful false if not
     */
    private boolean attemptReconnect() {
        boolean success = true;
        HCICommunication hciComm = getHCIComm();
        // disconnect clears the started-task flag, so it is read first; host and port are kept.
        boolean sstask = hciComm.getSSTASK();
        hciComm.disconnect(true);
        try {
            // Reconnection counts as successful only when reconnectWithSecurity returns 0; an
            // EccException from it counts as failure.
            success = hciComm.reconnectWithSecurity(hciComm.getConnectionHost(), hciComm.getConnectionPort(), sstask) == 0;
        } catch (EccException e) {
            success = false;
        }
        return success;
    }
    
    /**
     * Each constant pairs the command name that getCommand matches with a message key used for the
     * localized request name and for error reasons.
     */
    public enum EndevorCommand 
    {
        listelem("listelem", "endevor_list_element"),
        listenv("listenv", "endevor_list_environment"),
        listsbs("listsbs", "endevor_list_subsystem"),
        listsys("listsys", "endevor_list_system"),
        liststg("liststg", "endevor_list_stage"),
        listtyp("listtyp", "endevor_list_type"),
        /**
         * listsignin reuses the listelem message key, so their errors read the same.
         */
        listsignin("listsignin", "endevor_list_element"),
        retrieve("retrieve", "endevor_checkout"),
        genmembr("genmembr", "endevor_generate"),
        display("display", "endevor_display"),
        addmem("addmem", "endevor_checkin"),
        signmem("signmem", "endevor_unlock");
        

        private EndevorCommand(String commandName, String messagePrefix)
        {
           m_commandName = commandName;
           m_messagePrefix = messagePrefix;
        }
        
        public String getCommandName() {
            return m_commandName;
        }
        
        private String m_commandName;
        private String m_messagePrefix;
        
    }
}
