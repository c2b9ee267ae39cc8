/* Stand-in for the maker's pass ticket API, which no registry serves. */
package com.elnetec.api.hostservices.passticket;

import java.util.Properties;

import com.elnetec.api.hostservices.passticket.exceptions.PassTicketGenerateException;

/** Makes a one-time host sign-on ticket; implementations are found by the PassTicketExtensionRegistrar. */
public interface IPassTicketGenerator
{
	/** info carries "hci.port", the port of the host server. */
	String generate(String userId, String host, Properties info) throws PassTicketGenerateException;
}
