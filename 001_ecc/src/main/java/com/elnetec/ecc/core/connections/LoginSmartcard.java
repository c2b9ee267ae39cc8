/*
 * Login that authenticates with an encoded user certificate instead of a password. The certificate
 * is written out unchanged and never scrambled or encrypted.
 */
package com.elnetec.ecc.core.connections;

public class LoginSmartcard extends Login
{
	private String m_EncodedUserCertificate;

	public LoginSmartcard()
	{
		this("", "1047", "", "");
	}
	
	public LoginSmartcard(String cert)
	{
		this("", "1047", "", cert);
	}
	
	public LoginSmartcard(String userID, String codepage, String groupID, String cert)
	{
		super(userID, codepage, groupID);
		m_EncodedUserCertificate = cert;
	}

	public String getEncodedUserCertificate()
	{
		return m_EncodedUserCertificate;
	}
	
	public void setEncodedUserCertificate(String cert)
	{
		m_EncodedUserCertificate = cert;
	}

	@Override
	public boolean isSameLogin(Login that)
	{
		boolean result = false;
		// Both the user ID and the certificate of this object must be non-null, or equals throws
		// NullPointerException.
		if( that instanceof LoginSmartcard)
			result = getUserid().equals(that.getUserid()) && this.getEncodedUserCertificate().equals(((LoginSmartcard)that).getEncodedUserCertificate());
		
		return result;
	}

	@Override
	public ScrambleResult getHCIXml(StringBuffer sbfr, String seapn, boolean includeElement)
	{
		// seapn is ignored, so no encryption takes place.
		if (includeElement)
			sbfr.append( "<cert>" + this.getEncodedUserCertificate() + "</cert>");
		else
			sbfr.append(this.getEncodedUserCertificate());
		
		// Returns null, so callers get no ScrambleResult for certificate logins.
		return null;
	}

	@Override
	public String scramble()
	{
		// The "scrambled" value is just the stored certificate.
		return getEncodedUserCertificate();
	}
	
}
