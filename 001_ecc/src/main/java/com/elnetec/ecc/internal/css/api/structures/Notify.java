package com.elnetec.ecc.internal.css.api.structures;

import com.elnetec.ecc.core.util.XMLMultiRespService;
import com.elnetec.ecc.core.util.XMLParseBase;

import java.util.ArrayList;

/**
 * Notification payload: msg lines, z/OS command output with its command id, and the last-response
 * flag.
 */
public class Notify extends XMLMultiRespService implements XMLParseBase {

    private final ArrayList<String> m_Messages = new ArrayList<String>();
    
    // This member variable is used for storing the commands for the zOS Command service
    private final ArrayList<String> m_commands = new ArrayList<String>();
    
    // This member variable is used for storing the command id for the zOS Command service.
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
     * This is the callback used by the <code>XMLParser</code>. It is used to
     * parse the incoming XML text.
     * 
     */
    @Override
    public void accept(String name, Object obj) {
        // For a syscmd tag, obj must be a Syscmd or a ClassCastException is thrown. Its lines are
        // added after those of earlier syscmd tags, and only the latest cmdid is kept.
        if (name.equals("msg")) {
            this.m_Messages.add(obj.toString());
        } else if (name.equals("syscmd")) {
        	// extract the command response and command ID from the passed object
        	Syscmd cmd = (Syscmd)obj;
        	
        	// First loop through all the server responses and copy them into the notify object
        	ArrayList<String> commandResponse = cmd.getCommandResponse();
        	// The lines must be copied before clearResponse, which empties the list this loop
        	// reads.
        	for(int i = 0; i<commandResponse.size(); i++){
        		String response = commandResponse.get(i);
        		this.m_commands.add(response);
        	}
        	
        	// now get the command ID
        	m_cmdId = cmd.getCmdId();
        	
        	// the responses have been copied, so clear them in the sysCmd object
        	cmd.clearResponse();
        } else if (name.equals("lastrec")) {
            // lastrec is kept here and not passed to the parent. Only "true" in any case gives
            // true.
            m_isLastResponse = Boolean.parseBoolean(obj.toString());
        } else {
            super.accept(name, obj);
        }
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
    	// Messages and command lines are merged. This object keeps its own command id.
    	Notify nextNotify = (Notify)nextResponse;
    	
    	ArrayList<String> messages = nextNotify.getMessages();
        this.m_Messages.addAll(messages);
        this.m_commands.addAll(nextNotify.getCommands());
    }
    
    /**
     *	Clears all the server responses for zos commands
     */
    public void clearCommands(){
    	// Called once commands have been posted, so they are not posted again.
    	m_commands.clear();
    }
}
