package com.elnetec.ecc.internal.css.api.structures;

import com.elnetec.ecc.core.util.XMLMultiRespService;
import com.elnetec.ecc.core.util.XMLParseBase;

import java.util.ArrayList;

/**
 * Reply to an inactivity exchange. Each msg tag adds one message, in arrival order.
 */
public class InActivity extends Notify implements XMLParseBase {

    private final ArrayList<String> m_Messages = new ArrayList<String>();
    
    // This member variable is used for storing the commands for the zOS Command service
    private final ArrayList<String> m_commands = new ArrayList<String>();
    
    // This member variable is used for storing the command id for the zOS Command service.
    // In InActivity response, this m_cmdId will always contain a value of -1
    private String m_cmdId = "-1";


    public ArrayList<String> getMessages() {
        return m_Messages;
    }

    /** 
     * Get the commands
     *  
     * @return An array containing the ordered list of server responses
     */
    public ArrayList<String> getCommands(){
        return m_commands;
    }
   
    /** 
     * Get the command Id
     *  
     * @return A String containing the command Id
     */
    public String getCmdId(){
        return m_cmdId;
    }
    
    /**
     * This service supports a full-duplex response where the server sends
     * multiple responses to one request. This is the method that appends
     * the contents of the next response to this one. This is the way the caller
     * keeps all the server data together.
     * @param nextResponse the next response to add to this one.
     * @throws ClassCastException if the class of the parsed XML does not match
     *  <code>this</code>
     */
    @Override
    public void append(XMLMultiRespService nextResponse) throws ClassCastException { 
    	Notify nextNotify = (Notify)nextResponse;
    	
    	ArrayList<String> messages = nextNotify.getMessages();
        this.m_Messages.addAll(messages);
    }

    @Override
    public void accept(String name, Object obj) {
        if (name.equals("msg")) {
            this.m_Messages.add(obj.toString());
        } else if (name.equals("lastrec")) {
            // Only "true" in any case gives true. Unlike Notify, lastrec is also passed on to the
            // parent class.
            m_isLastResponse = Boolean.parseBoolean(obj.toString());
            super.accept(name, obj);
        } else {
            // Tags not handled here go to the parent class.
            super.accept(name, obj);
        }
    }
}
