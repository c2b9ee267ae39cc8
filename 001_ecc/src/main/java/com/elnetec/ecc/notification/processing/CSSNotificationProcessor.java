/*
 * Turns raw notification bytes from an HCI socket channel into host-services events.
 * processNotification parses the bytes and checks the outer return code. processNotificationEvent
 * then merges each usable part into m_currentNotify until a part reports it is the last one. At
 * that point it posts either an inactivity-ping event or a message event followed by a
 * command-response event, and resets the accumulator. Because m_currentNotify persists between
 * calls, processNotification is synchronized so parts from concurrent callers are merged one at a
 * time.
 */
package com.elnetec.ecc.notification.processing;

import com.elnetec.ecc.core.communications.HCICommunication;
import com.elnetec.ecc.core.communications.HCICommunicationSocketChannel;
import com.elnetec.ecc.core.connections.Login;
import com.elnetec.ecc.core.util.CSSDebugUtilities;
import com.elnetec.ecc.core.util.CSSXMLParser;
import com.elnetec.ecc.core.util.CSSXMLParserInfo;
import com.elnetec.ecc.core.util.CWXMLParserInfo;
import com.elnetec.ecc.core.util.XMLMultiRespService;
import com.elnetec.ecc.internal.css.api.HCICSS;
import com.elnetec.ecc.internal.css.api.structures.Notify;
import com.elnetec.frameworks.hostservices.common.api.HostURI;
import com.elnetec.frameworks.hostservices.common.eventing.HostServicesEvent;
import com.elnetec.frameworks.hostservices.common.eventing.HostServicesEventManager;
import com.elnetec.frameworks.hostservices.common.logging.HostServicesLogger;

import java.net.URISyntaxException;
import java.util.ArrayList;

public class CSSNotificationProcessor implements INotificationProcessor {

    private static final HostServicesLogger logger          = new HostServicesLogger(CSSNotificationProcessor.class);
    /**
     * m_parserInfo is declared before m_parser so that it is already built when the parser's
     * initializer reads it.
     */
    private CWXMLParserInfo                 m_parserInfo    = new CSSXMLParserInfo("resources/HCIXMLClasses");
    private final CSSXMLParser              m_parser        = new CSSXMLParser(m_parserInfo);
    /**
     * Holds the merged parts of one notification: null before the first part arrives, and null
     * again after the last part is handled.
     */
    private XMLMultiRespService             m_currentNotify;

    
    @Override
    public synchronized void processNotification(HCICommunicationSocketChannel channel, byte[] notifyData) {
        try {
            // The notification data needs to be parsed in the same way a
            // response is parsed
            final HCICSS hciCSS = (HCICSS) m_parser.parse(notifyData);
            
            // A non-zero outer return code drops the notification without any report.
            if (hciCSS.getReturnCode() == 0) {
              
                final Object respObj = hciCSS.getResponse();
                
                if (respObj instanceof XMLMultiRespService) {
                    processNotificationEvent(channel, (XMLMultiRespService) respObj);
                }else{
                    // Reports the actual class name against the expected Notify type.
                    String[] msgArgs = {respObj.getClass().getName(),"Notify"};
                    CSSDebugUtilities.printAPIError(msgArgs, -1, "css_invalid_object");
                }
            }
        } catch (Exception e) {
            logger.error("An exception occurred processing notification data.", e);
        }
    }
  

    /*
     * This method handles processing of notifications received from the host
     * and posts them as events to the host services event manager once the
     * last response has arrived.
     */
    private void processNotificationEvent(HCICommunicationSocketChannel channel, XMLMultiRespService curNotifyResp) throws URISyntaxException {    	
    	int rc = curNotifyResp.getReturnCode();
        // Return codes 0 and 160 both count as usable parts. Any other code is reported and that
        // part is not merged.
        if (rc != 0 && rc != 160) {
            int returnCode = curNotifyResp.getReturnCode();
            String reasonCode = curNotifyResp.getReasonCode();
            CSSDebugUtilities.printAPIError(returnCode, reasonCode);
            curNotifyResp = null;
        }else{
        	// The first part becomes the accumulator itself and later parts are appended to it, so
        	// the object posted is the first part received.
        	appendCurrentMessage(curNotifyResp);
            
            if (curNotifyResp.isLastResponse()) {
                // If the merged object is a different multi-response type, this cast throws
                // ClassCastException, which processNotification catches and logs.
                Notify notifyResp = (Notify) m_currentNotify;
                
                Login login = getLogin(channel);
                
                String host = channel.getConnectionHost();
             	int port = channel.getConnectionPort();
            	
            	// Nothing is posted unless the login, host and a non-zero port are all present.
            	// The login is null for channels that are not HCICommunication.
            	if(notifyResp != null && login != null && host != null && port != 0) {
	                if (isTimeoutResponse(notifyResp)) {
	                    postInactivityResponse(channel, notifyResp, login, host, port);
	                }else {
                        postMessagesToEventManager(notifyResp, login, host, port);
                        postZosCommandResponse(channel, notifyResp, login, host, port);
                    }
	            }
                // Runs whether or not anything was posted, so the next part starts a new
                // notification.
                m_currentNotify = null;
            }
        }
        
    }

    /**
     * A notification following an HCI inactivity ping exchange carries
     * TIMEOUT as its first message.
     */
    private boolean isTimeoutResponse(Notify notifyResponse) {
        boolean isTimeoutResponse = false;

        ArrayList<String> messages = notifyResponse.getMessages();
        if (!messages.isEmpty()) {
            // Only the first message is checked, and the comparison is case-sensitive: [TIMEOUT,
            // X] is a timeout, but [X, TIMEOUT] and [timeout] are not.
            if ("TIMEOUT".equals(messages.get(0))) {
                isTimeoutResponse = true;
            }
        }
        return isTimeoutResponse;
    }
    
    private void postZosCommandResponse(HCICommunicationSocketChannel channel, Notify notifyResp, Login login, String host, int port) throws URISyntaxException {
        ArrayList<String> responseToZOSCommand = notifyResp.getCommands();
        if(responseToZOSCommand == null || responseToZOSCommand.isEmpty()) {
            return;
        }
        
        // The event gets its own copy of the lines, so clearCommands below does not empty the data
        // already posted.
        ArrayList<String> commandResponseToPassToView = new ArrayList<String>();
        for(int i = 0; i < responseToZOSCommand.size(); i++){
            String response = responseToZOSCommand.get(i);
            commandResponseToPassToView.add(response);
        }
        HostServicesEvent hsEvent = new HostServicesEvent("HCI_SYSCMD_EVENT", HostURI.createInstanceForHCIHost(host, port), login.getUserid());
        hsEvent.setProperty("EVENT_DATA", commandResponseToPassToView);
        hsEvent.setProperty("EVENT_TPID", channel.getTpId());
        // The command id comes from the first part merged, because append keeps the accumulator's
        // own id.
        hsEvent.setProperty("EVENT_CMDID", notifyResp.getCmdId());
        HostServicesEventManager.getInstance().postEvent(hsEvent);
        
        notifyResp.clearCommands();
    }
    
    private void postInactivityResponse(HCICommunicationSocketChannel channel, Notify notifyResp, Login login, String host, int port) throws URISyntaxException {
        HostServicesEvent hsEvent = new HostServicesEvent("HCI_INACTIVITY_PING", HostURI.createInstanceForHCIHost(host, port), login.getUserid());
        
        // This cast holds because the caller posts only with a non-null login, and getLogin
        // returns one only for HCICommunication channels.
        String hciCommKey = ((HCICommunication) channel).getCommunicationManagerKey();
        hsEvent.setProperty("EVENT_DATA", "PING_HOST");
        hsEvent.setProperty("EVENT_TPID", channel.getTpId());
        hsEvent.setProperty("EVENT_CHANNEL_NAME", hciCommKey);
        
        hsEvent.setProperty("EVENT_CMDID", notifyResp.getCmdId());
        
        HostServicesEventManager.getInstance().postEvent(hsEvent);
        
        notifyResp.clearCommands();
    }
    
    private void postMessagesToEventManager(Notify notifyResp, Login login, String host, int port) throws URISyntaxException {
        ArrayList<String> messages = notifyResp.getMessages();
        if(messages == null || messages.isEmpty()){
            return;
        }
        HostServicesEvent hsEvent = new HostServicesEvent("HCI_NOTIFY_EVENT", HostURI.createInstanceForHCIHost(host, port), login.getUserid());
        // Unlike the command event, this one holds the Notify's own message list, not a copy.
        hsEvent.setProperty("EVENT_DATA", messages);
        HostServicesEventManager.getInstance().postEvent(hsEvent);
    }
    
    private void appendCurrentMessage(XMLMultiRespService curNotifyResp) {
        // Later parts are merged through the accumulator's append, which casts each one to its own
        // type.
        if (m_currentNotify == null) {
            m_currentNotify = curNotifyResp;
        } else {
            m_currentNotify.append(curNotifyResp);
        } 
    }

    private Login getLogin(HCICommunicationSocketChannel channel) {
        Login login = null;
        // Any other channel type yields null, which stops all posting for the notification.
        if (channel instanceof HCICommunication) {
            HCICommunication hciComm = (HCICommunication)channel;
            login = hciComm.getLogin();                  
        }
        return login;
    }
}
