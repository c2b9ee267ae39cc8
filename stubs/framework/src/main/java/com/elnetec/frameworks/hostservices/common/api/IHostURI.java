/* Stand-in for the maker's common API library, which no registry serves. */
package com.elnetec.frameworks.hostservices.common.api;

/** The address of a host server. */
public interface IHostURI
{
	String getHost();

	int getPort();
}
