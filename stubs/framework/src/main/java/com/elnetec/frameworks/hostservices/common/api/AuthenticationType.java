/* Stand-in for the maker's common API library, which no registry serves. */
package com.elnetec.frameworks.hostservices.common.api;

/** How a user signs in to a host server. */
public enum AuthenticationType
{
	USERID_PASSWORD, SMARTCARD, PASSTICKET
}
