/* Stand-in for the maker's pass ticket API, which no registry serves. */
package com.elnetec.api.hostservices.passticket.extdef;

import java.util.ServiceLoader;

import com.elnetec.api.hostservices.passticket.IPassTicketGenerator;

public final class PassTicketExtensionRegistrar
{
	private PassTicketExtensionRegistrar()
	{
	}

	/** The first generator registered under META-INF/services, or null when there is none. */
	public static IPassTicketGenerator getPassTicketGenerator()
	{
		return ServiceLoader.load(IPassTicketGenerator.class, PassTicketExtensionRegistrar.class.getClassLoader()).findFirst().orElse(null);
	}
}
