package com.elnetec.ecc.internal.css.api.structures;

import com.elnetec.ecc.core.util.XMLMultiRespService;
import com.elnetec.ecc.core.util.XMLParseBase;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Collects the output lines and command id of a z/OS command reply.
 */
public class Syscmd 
extends XMLMultiRespService 
implements XMLParseBase, Serializable{

	private static final long serialVersionUID = 1L;

	private ArrayList<String> m_commandResponse = new ArrayList<String>();
	/**
	 * Stays -1 until a cmdid tag arrives.
	 */
	private String m_cmdId = "-1";
    
    /**
     *  Set the command ID
     * @param cmdId
     */
    protected void setCmdId(String cmdId){
        m_cmdId = cmdId;
    }
    
    /**
     *  Set the zos commands response
     * @param response
     */
    protected void setCmdResponse(String response){
    	m_commandResponse.add(response);
    }
    
    /**
     * This is the callback used by the <code>XMLParser</code>. It is used to
     * parse the incoming XML text.
     * 
     */
    @Override
    public void accept(String name, Object obj) {
        // Each line tag adds one output line in arrival order. A cmdid tag replaces the id, and
        // other tags go to the parent.
        if (name.equals("line")){
            this.setCmdResponse(obj.toString());
        } else if (name.equals("cmdid")){
        	m_cmdId = obj.toString();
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
    	Syscmd nextSyscmd = (Syscmd)nextResponse;
    	
    	ArrayList<String> messages = nextSyscmd.getCommandResponse();
        m_commandResponse.addAll(messages);
    }
    
    /**
     * @return list containing all the response from zOS
     */
    public ArrayList<String> getCommandResponse(){
    	// Returns the held list itself, so clearResponse also empties what a caller holds.
    	return m_commandResponse;
    }
    
    /**
     * Client should call this after getting the zos command response
     */
    public void clearResponse(){
    	m_commandResponse.clear();
    }
    
    /**
     * @return the command ID in the response from zOS
     */
    public String getCmdId(){
    	return m_cmdId;
    }
}
