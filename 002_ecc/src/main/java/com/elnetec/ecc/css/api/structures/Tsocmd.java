/*
 * Collects a TSO command response as a parser hands tag/value pairs to accept. Output lines gather
 * in arrival order in a list created on first use. Until set, the data set name is empty, the
 * return code 0 and both reasons null.
 */
package com.elnetec.ecc.css.api.structures;

import com.elnetec.ecc.core.util.XMLParseBase;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Data returned from a TSO command request.
 */
public class Tsocmd implements XMLParseBase, Serializable
{
    private static final long serialVersionUID = 1L;

    private String dsname = "";
    private List<String> tsoLines;
    private int rc;
    private String reason;
    private String extreason;

    public Tsocmd()
    {    	
    }

    /**
     * Process the name-object pair if known.
     * 
     * @param tag
     *            name of the tso command header data.
     * @param o
     *            Parsed object for the tso command data.
     */
    public void accept(String tag, Object o)
    {    	
        // Tags are distinct, so at most one branch of the two chains runs per call; the data set
        // name comes from the tag "daname".
        if ("daname".equals(tag)) {
            dsname = o.toString();

        } else if ("tsoline".equals(tag)) {
            addTsoLine(o.toString());
        }
        if ("rc".equals(tag)) {
        	// A non-numeric rc value throws NumberFormatException to the caller.
        	this.rc = Integer.parseInt(o.toString(), 10);

        } else if ("reason".equals(tag)) {
        	this.reason = o.toString();
        	
        } else if ("extreason".equals(tag)) {
        	this.extreason = o.toString();                    	
        }
    }

    private void addTsoLine(String tsoLine)
    {
        if (this.tsoLines == null) {
            this.tsoLines = new ArrayList<>();
        }
        this.tsoLines.add(tsoLine);
    }
    
    public String getDsname()
    {
        return dsname;
    }

    public List<String> getTsoLines()
    {
        // Never returns null; the stored list itself is returned, so caller changes show up here.
        if (this.tsoLines == null) {
            this.tsoLines = new ArrayList<>();
        }
        return this.tsoLines;
    }
    
    public int getReturnCode()
    {
         return rc;
    }

    public String getReasonCode() 
    {
         return reason;
    }

    public String getExtreason() 
    {
         return extreason;
    }
}
