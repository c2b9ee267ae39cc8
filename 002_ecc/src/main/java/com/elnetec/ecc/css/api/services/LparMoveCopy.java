/*
 * Extends the copy and move request into an xcopy command that also names a target host, a port,
 * login data and optional source and target volumes and units. The fields are only stored by
 * setters and are read when the first request is built. Later requests in a batched member list
 * carry only the member continuation produced by MoveCopy. Responses are merged as in MoveCopy,
 * except that a response of any other class fails the cast.
 */
package com.elnetec.ecc.css.api.services;

import com.elnetec.ecc.core.connections.Login;
import com.elnetec.ecc.core.connections.ScrambleResult;
import com.elnetec.ecc.core.util.IMultipleRequests;
import com.elnetec.ecc.core.util.MissingRequiredData;
import com.elnetec.ecc.core.util.XMLGenBase;
import com.elnetec.ecc.core.util.XMLMultiRespService;
import com.elnetec.ecc.core.util.XMLUtilities;

import java.util.List;

public class LparMoveCopy extends MoveCopy implements XMLGenBase, IMultipleRequests 
{
	private String m_hostip;
	private String m_port;
	private String m_boofla;
	private String m_seapn;
	private String m_certificate;
	private String m_fromVolume;
	private String m_fromUnit;
	private String m_toVolume;
	private String m_toUnit;
	private Login m_login;
	private List<String> m_targetHostNames;


	public String getHostip() 
	{
		return m_hostip;
	}

	public void setHostip(String m_hostip) 
	{
		this.m_hostip = m_hostip;
	}

	public String getPort() 
	{
		return m_port;
	}

	public void setPort(String m_port) 
	{
		this.m_port = m_port;
	}

	public Login getLogin() 
	{
		return m_login;
	}

	public void setLogin(Login login) 
	{
		this.m_login = login;
	}

	public String getBoofla() 
	{
		return m_boofla;
	}

	public void setBoofla(String m_boofla) 
	{
		this.m_boofla = m_boofla;
	}

	public String getSeapn() 
	{
		return m_seapn;
	}

	public void setSeapn(String m_seapn) 
	{
		this.m_seapn = m_seapn;
	}

	public String getCertificate() 
	{
		return m_certificate;
	}

	public void setCertificate(String m_certificate) 
	{
		this.m_certificate = m_certificate;
	}
	
	public String getFromVolume() 
	{
		return m_fromVolume;
	}

	public void setFromVolume(String fromVolume) 
	{
		this.m_fromVolume = fromVolume;
	}

	public String getFromUnit() 
	{
		return m_fromUnit;
	}

	public void setFromUnit(String fromUnit) 
	{
		this.m_fromUnit = fromUnit;
	}
	
	public String getToVolume() 
	{
		return m_toVolume;
	}

	public void setToVolume(String toVolume) 
	{
		this.m_toVolume = toVolume;
	}

	public String getToUnit() 
	{
		return m_toUnit;
	}

	public void setToUnit(String toUnit) 
	{
		this.m_toUnit = toUnit;
	}

	@Override
	protected void preGenXMLValidation() throws MissingRequiredData 
	{
		super.preGenXMLValidation();
			
	}
	
	@Override
	protected String getCommandName()
	{
		return "xcopy";
	}
	
	/**
	 * Host, login and volume tags go only into the first request, ahead of the base content. super
	 * must run last because it advances m_memIndex; run first, it would make this check fail once
	 * any member had been added.
	 */
	@Override
	protected void genCommandContent(StringBuffer bfr)
	{
		if (m_memIndex == 0) 
		{
			genTargetHostXml(bfr);
			
			// The login writes its own elements into bfr, given m_seapn. A seapn tag with the
			// returned level follows only when the result is non-null and reports method 2.
			ScrambleResult scr = m_login.getHCIXml(bfr, m_seapn, true);
			if (scr != null && scr.getMethod() == 2)
			{
				bfr.append("<seapn>" + scr.getkLevel() + "</seapn>");
			}			
			if(m_fromVolume !=null)
			{
				bfr.append("<volser>" + m_fromVolume + "</volser>");
			}
			if(m_fromUnit !=null)
			{
				bfr.append("<unit>" + m_fromUnit + "</unit>");
			}
			if(m_toVolume !=null)
			{
				bfr.append("<tovolser>" + m_toVolume + "</tovolser>");
			}
			if(m_toUnit !=null)
			{
				bfr.append("<tounit>" + m_toUnit + "</tounit>");
			}
		}
		super.genCommandContent(bfr);
	}
	
	/**
	 * Writes the primary host and port, then any further target hosts with their count. The
	 * primary host is first removed from m_targetHostNames, which changes the list passed to
	 * setTargetHostNames, and remove drops only the first equal entry. For example, a list of A, B
	 * and C with hostip B gives hostcount 2 and hosts A and C, while a list holding only B writes
	 * nothing after the port.
	 */
	private void genTargetHostXml(StringBuffer bfr) 
	{
		bfr.append("<hostip>" + m_hostip + "</hostip>");
		bfr.append("<port>" + m_port + "</port>");
		if(m_targetHostNames != null)
		{
			if(!m_targetHostNames.isEmpty()) 
			{
				m_targetHostNames.remove(m_hostip);
				int count = m_targetHostNames.size();
				if(count > 0)
				{
					XMLUtilities.addTag("hostcount", count, bfr);
					XMLUtilities.addBeginTag("hostips", bfr);
					for(String hostName : m_targetHostNames) 
					{
						XMLUtilities.addTag("host", hostName, bfr);
					}
					XMLUtilities.addEndTag("hostips", bfr);
				}
			}
		}
	}	
	
	/**
	 * This does not call MoveCopy.append. A result whose name is already present is replaced by
	 * the later response's entry.
	 */
	@Override
	public void append(XMLMultiRespService nextResponse) throws ClassCastException 
	{
		LparMoveCopy nextMoveCopy = (LparMoveCopy) nextResponse;
		m_resultsMap.putAll(nextMoveCopy.getResults());

		// Keep the highest return code.
		if (nextMoveCopy.getReturnCode() > m_rc) 
		{
			m_rc = nextMoveCopy.getReturnCode();
			m_reason = nextMoveCopy.getReasonCode();
		}
		
		m_isLastResponse = nextMoveCopy.isLastResponse();
	}
	
	public void setTargetHostNames(List<String> hostNames)
	{
		m_targetHostNames = hostNames;
	}
}
