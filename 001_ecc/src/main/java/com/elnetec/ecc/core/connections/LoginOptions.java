/*
 * Holds one nested enum that lists login options, with DEFAULT for default behaviour.
 */
package com.elnetec.ecc.core.connections;

public class LoginOptions
{

	public static enum LoginOption
	{
		// default behavior
		DEFAULT,
		
		CLEAR_USERID_PASSWORD,
		
		ALLOW_CONNECTION_CHANGE
	}
	
}
