/* Stand-in for the maker's common messaging library, which no registry serves. */
package com.elnetec.frameworks.hostservices.common.messaging;

public interface IHostServicesMessages
{
	String getLocalizedMessage(String key);

	String getLocalizedMessage(String key, String[] args);
}
