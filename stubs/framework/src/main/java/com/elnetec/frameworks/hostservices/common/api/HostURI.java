/* Stand-in for the maker's common API library, which no registry serves; hands on to java.net.URI. */
package com.elnetec.frameworks.hostservices.common.api;

import java.net.URI;
import java.net.URISyntaxException;

public class HostURI implements IHostURI
{
	private final URI uri;

	private HostURI(URI uri)
	{
		this.uri = uri;
	}

	/** An "hci://host:port" address. */
	public static HostURI createInstanceForHCIHost(String host, int port) throws URISyntaxException
	{
		return new HostURI(new URI("hci", null, host, port, null, null, null));
	}

	public String getHost()
	{
		return uri.getHost();
	}

	public int getPort()
	{
		return uri.getPort();
	}
}
