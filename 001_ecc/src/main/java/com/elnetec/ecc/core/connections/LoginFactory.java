/*
 * Builds Login subclasses from an authentication type enum, from string values or from a
 * certificate. The private constructor leaves only the static methods, which return new objects
 * and keep no state.
 */
package com.elnetec.ecc.core.connections;

import com.elnetec.frameworks.hostservices.common.api.AuthenticationType;
import com.elnetec.frameworks.hostservices.common.api.IHostURI;

public class LoginFactory
{
	private LoginFactory()
	{
	}
	
	public static Login createLoginFromType(AuthenticationType ltype)
	{
		Login factoryResult = null;
		
		// Switching on a null ltype throws NullPointerException, as Java does for enum switches.
		switch(ltype)
		{
		case USERID_PASSWORD:
			factoryResult = new LoginUseridPassword();
			break;
		case SMARTCARD:
			factoryResult = new LoginSmartcard();
			break;
		case PASSTICKET:
			factoryResult = new LoginPassticket();
			break;
		// Any other enum constant leaves the result null, so callers must check for null.
		default:
			break;
		}
		
		return factoryResult;
	}
	
	public static Login createLoginUseridPassword(String userID, String encryptedPassword, String codepage)
	{
		return new LoginUseridPassword(userID, encryptedPassword, codepage);
	}

	public static Login createLoginFromStringValues( String userID, String authenticationString,
			String codepage, String groupID, String newEncryptedPassword, String authenticationType, IHostURI hostUri )
	{
		Login factoryResult = null;
		
		// A null or empty type string falls back to user ID and password. The match against each
		// constant's toString is case-sensitive.
		if( authenticationType == null || authenticationType.length() == 0 || 
				authenticationType.equals(AuthenticationType.USERID_PASSWORD.toString()) )
		{
			// authenticationString is the password here and the certificate for smartcard. The
			// passticket branch ignores it and uses hostUri instead.
			factoryResult = new LoginUseridPassword(userID, authenticationString, codepage, groupID, newEncryptedPassword);
		}
		else if( authenticationType.equals(AuthenticationType.SMARTCARD.toString()) )
		{
			factoryResult = new LoginSmartcard(userID, codepage, groupID, authenticationString);
		}
		else if(authenticationType.equals(AuthenticationType.PASSTICKET.toString()))
		{
			factoryResult = new LoginPassticket(userID, codepage, groupID, hostUri);
		}

		// An unmatched type string returns null.
		return factoryResult;
	}


	public static Login createLoginFromCertificate(String certificate)
	{
		// The user ID, codepage and group are empty strings, not the "1047" codepage that the
		// other constructors default to.
		return new LoginSmartcard("" , "" ,"" , certificate );
	}
	
}
