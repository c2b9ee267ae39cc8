/*
 * Wraps a single Endevor service request in an endevor element. From the response it keeps the
 * first-level child whose tag is listed in TAG_NAMES, along with the CSS rc and reason as text.
 * Because isLastRequest always returns true, CSS.generateXML treats this as a single exchange.
 * genXML throws MissingRequiredData when no request has been set.
 */
package com.elnetec.ecc.css.api;

import com.elnetec.ecc.core.util.IMultipleRequests;
import com.elnetec.ecc.core.util.MissingRequiredData;
import com.elnetec.ecc.core.util.XMLGenBase;
import com.elnetec.ecc.core.util.XMLParseBase;
import com.elnetec.ecc.css.api.services.IEndevorService;

public class ENDEVOR implements XMLGenBase, XMLParseBase, IMultipleRequests
{
    private static final String[] TAG_NAMES = {"listelem", "listenv", "listsbs", "listsys", "liststg", 
                                               "listtyp", "listsignin", "retrieve", "genmembr", "display",
                                               "addmem", "updmem", "signmem"};
	private IEndevorService m_request;
	private Object m_response;
	private String m_cssRC;
	private String m_cssRsn;
    /** 
     * Constructor for ENDEVOR.
     */
    public ENDEVOR() {}
    
    public String getCSSRC()
    {
    	return m_cssRC;
    }
    
    public String getCSSRsn()
    {
    	return m_cssRsn;
    }
    
    public void setCommandReq(IEndevorService commandReq) 
    {
        this.m_request = commandReq;
    }

    /* (non-Javadoc)
     * @see com.elnetec.ecc.core.util.XMLGenBase#genXML(java.lang.StringBuffer)
     */
    @Override
    public void genXML(StringBuffer bfr) throws MissingRequiredData 
    {
    	bfr.append("<endevor>");

        if(null != this.m_request)
        {
            this.m_request.genXML(bfr);    
        	
        	bfr.append("</endevor>");
        }
        else
        {
            throw new MissingRequiredData("request", "ENDEVOR");
        }
    }

	/**
	 * Always true, so CSS.generateXML records this request as the last one.
	 */
	@Override
	public boolean isLastRequest() 
	{
		return true;
	}

    public Object getResponse()
    {
    	return this.m_response;
    }

	@Override
	public void accept(String name, Object obj) 
	{
		// rc and reason are matched ignoring case and cast to StringBuffer. They are stored as
		// strings, not parsed into numbers as CSS and Command do.
		if(name.equalsIgnoreCase("rc"))
		{
			m_cssRC = ((StringBuffer)obj).toString();
		}
		else if(name.equalsIgnoreCase("reason"))
		{
			m_cssRsn = ((StringBuffer)obj).toString();
		}
		else if (obj instanceof XMLParseBase) 
		{    
		    // Response tags are matched case-sensitively, and a child with an unlisted name is
		    // dropped. If several children match, the later one replaces the earlier, leaving
		    // m_response with the last match.
		    for(int i = 0; i < TAG_NAMES.length; i++) 
		    {
		        if(name.equals(TAG_NAMES[i])) 
		        {
		            this.m_response = obj;
		            break;
		        }
		    }
		} 
	}
}
