/*
 * Builds the XML for the CSS hello request and collects the host's reply into fields. The caller
 * sets the IP address, login and seapn, then calls genXML, which mixes in the CSS version and
 * level from HCIConfigurationProperties. The parser then calls accept once per response tag, and
 * the getters read back what was stored. The seapn field is shared by both steps: genXML sends it,
 * and a "seapn" reply replaces it.
 */
package com.elnetec.ecc.internal.css.api.services;

import com.elnetec.ecc.core.configuration.HCIConfigurationProperties;
import com.elnetec.ecc.core.connections.Login;
import com.elnetec.ecc.core.connections.ScrambleResult;
import com.elnetec.ecc.core.util.XMLGenBase;
import com.elnetec.ecc.core.util.XMLParseBase;

/**
 * *****************************************************************************
 * The CSS Hello Request
 * 
 * ******************************************************************************
 */
public class Hello implements XMLGenBase, XMLParseBase
{
	private String ipAddress;

	/**
	 * genXML reads the code page, the notify flag and the login XML from this object, so setLogin
	 * must be called before genXML.
	 */
	private Login login;

	private int rc;

	private String reason;

	private int tpId;

	private String version;

	private String level;

	/**
	 * Holds the value from setSeapn until a "seapn" tag arrives in the response; after that,
	 * getSeapn returns the host's value.
	 */
	private String seapn;

	private String cmdAuth;

	private String hciJobId;

	private String hciJobName;

	private String userId;

	public void setIPAddress(String ip)
	{
		ipAddress = ip;
	}

	public void setLogin(Login login)
	{
		this.login = login;
	}

	public void setSeapn(String seapn)
	{
		this.seapn = seapn;
	}

	/**
	 * Write out the hello request, including the login data
	 */
	public void genXML(StringBuffer bfr)
	{
		bfr.append("<hello>");

		String codePage = login.getCodePage();
		// A null or empty code page from the login falls back to "1047".
		if (codePage == null || codePage.length() == 0)
		{
			codePage = "1047";
		}

		bfr.append("<ip>" + this.ipAddress + "</ip>");

		// getHCIXml writes the login tags straight into bfr, so they land between <ip> and
		// <version>. Its result decides whether a <seapn> tag follows.
		ScrambleResult scrambledPw = login.getHCIXml(bfr, seapn, true);

		bfr.append("<version>" + HCIConfigurationProperties.getCSSVersion() +
			"</version>");
		bfr.append("<level>" + HCIConfigurationProperties.getCSSLevel() + "</level>");

		bfr.append("<codepage>" + codePage + "</codepage>");
		// A null result, or any method other than 2, sends no seapn tag.
		if (scrambledPw != null && scrambledPw.getMethod() == 2)
		{
			bfr.append("<seapn>" + scrambledPw.getkLevel() + "</seapn>");
		}
		if (this.login.getNotify())
		{
			bfr.append("<notify>Y</notify>"); // the login has asked for an ECC
			// notify user
		}
		bfr.append("</hello>");
	}

	public int getReturnCode()
	{
		return rc;
	}

	public String getReasonCode()
	{
		return reason;
	}

	public int getTPID()
	{
		return tpId;
	}

	public String getVersion()
	{
		return version;
	}

	public String getLevel()
	{
		return level;
	}

	public String getSeapn()
	{
		return seapn;
	}

	public String getCmdAuth()
	{
		return cmdAuth;
	}

	public String getHCIJobID()
	{
		return hciJobId;
	}

	public String getHCIJobName()
	{
		return hciJobName;
	}

	public String getUserId()
	{
		return userId;
	}

	public void accept(String name, Object obj)
	{
		// The literal comes first, so a null name matches nothing. Unknown tags are ignored. A
		// non-numeric rc or tpid throws NumberFormatException.
		if ("rc".equals(name))
		{
			rc = Integer.parseInt(obj.toString());
		}
		else
			if ("reason".equals(name))
			{
				reason = obj.toString();
			}
			else
				if ("tpid".equals(name))
				{
					tpId = Integer.parseInt(obj.toString());
				}
				else
					if ("version".equals(name))
					{
						// Only version, level and userid are trimmed; the other strings are stored
						// exactly as received.
						version = obj.toString().trim();
					}
					else
						if ("level".equals(name))
						{
							level = obj.toString().trim();
						}
						else
							if ("seapn".equals(name))
							{
								seapn = obj.toString();
							}
							else
								if ("cmdauth".equals(name))
								{
									cmdAuth = obj.toString();
								}
								else
									if ("HCIjobid".equals(name))
									{
										hciJobId = obj.toString();
									}
									else
										if ("HCIjobname".equals(name))
										{
											hciJobName = obj.toString();
										}
										else
											if ("userid".equals(name))
											{
												userId = obj.toString().trim();
											}

	}
}
