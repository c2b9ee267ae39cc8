package com.elnetec.ecc.css.api.services;

import com.elnetec.ecc.core.util.MissingRequiredData;
import com.elnetec.ecc.core.util.XMLGenBase;
import com.elnetec.ecc.core.util.XMLParseBase;
import com.elnetec.ecc.css.api.structures.CICS;
import com.elnetec.ecc.css.api.structures.MBF;
import com.elnetec.ecc.css.api.structures.TSO;

public class Launch implements XMLGenBase, XMLParseBase
{

	/**
	 * Only one nested request is sent per launch; if several are set, genXML uses the first
	 * non-null one in the order MBF, TSO, CICS.
	 */
	private MBF  m_mbfReq;
	private TSO  m_tsoReq;
	private CICS  m_cicsReq;
	
	// values for response
	private int m_rc;
	private String m_reason;
	
	public Launch()
	{
		// initialize fields
	    m_mbfReq = null;
	    m_tsoReq = null;
	    m_cicsReq = null;
	}
	
	
	/**
	 * Setting the m_mbfReq value - this is for a MBF launch
	 */
	public void setMBF(MBF m_mbfReq)
	{
		this.m_mbfReq = m_mbfReq;
	}
	
	
	/**
	 * Setting the m_tsoReq value - this is for a TSO launch
	 */
	public void setTSO(TSO m_tsoReq)
	{
		this.m_tsoReq = m_tsoReq;
	}
	
	
	/**
	 * Setting the m_cicsReq value - this is for a CICS launch
	 */
	public void setCICS(CICS m_cicsReq)
	{
		this.m_cicsReq = m_cicsReq;
	}
	
	
	/**
	 * Generate XML for request
	 */
	public void genXML(StringBuffer bfr) throws MissingRequiredData
	{
		// check for required data
		if ((m_mbfReq == null) && (m_tsoReq == null) && (m_cicsReq == null))
			throw new MissingRequiredData("m_mbfReq, m_tsoReq, m_cicsReq", "Launch");
		
		// start of launch(launch application) request
		bfr.append("<launch>");
		
		// generate XML for the MBF, TSO or CICS request
		if (m_mbfReq != null)
		{
			// The nested request writes its own XML between the launch begin and end tags.
			m_mbfReq.genXML(bfr);
		}
		else if  (m_tsoReq != null)
		{
			m_tsoReq.genXML(bfr);
		}
		else if  (m_cicsReq != null)
		{
			m_cicsReq.genXML(bfr);
		}
		
		// end launch request
		bfr.append("</launch>");
	}
	
	
	/**
	 * Return codes for operation
	 */
	public int getReturnCode() {return m_rc;}
	
	
	/**
	 * Reason codes for operation
	 */
	public String getReasonCode() {return m_reason;}
	
	
	/**
	 * Handle XML response data from host
	 */
	public void accept(String tag, Object data)
	{
		// Unknown tags are ignored; a non-numeric rc throws NumberFormatException.
		if (tag.equals("rc")) 
			m_rc = Integer.parseInt(data.toString());
		else if (tag.equals("reason")) 
			m_reason = data.toString();
			
	}	
}
