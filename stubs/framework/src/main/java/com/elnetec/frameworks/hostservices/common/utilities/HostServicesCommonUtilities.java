/* Stand-in for the maker's common utilities library, which no registry serves; hands on to java.net.InetAddress. */
package com.elnetec.frameworks.hostservices.common.utilities;

import java.io.File;
import java.net.InetAddress;
import java.net.URI;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Workspace files and a host name / IP address cache. Once a name or address is resolved the
 * cached answer is returned, so keys built from it ("ip:port") stay the same for one host.
 */
public final class HostServicesCommonUtilities
{
	private static final HostServicesCommonUtilities INSTANCE = new HostServicesCommonUtilities();

	private final Map<String, String> nameToAddress = new ConcurrentHashMap<String, String>();
	private final Map<String, String> addressToName = new ConcurrentHashMap<String, String>();

	private HostServicesCommonUtilities()
	{
	}

	public static HostServicesCommonUtilities getInstance()
	{
		return INSTANCE;
	}

	/**
	 * A relative name resolves under the OSGi instance area (system property osgi.instance.area,
	 * a file: URL) when set, else under user.dir. Without create, a missing file gives null; with
	 * create, its parent folders are made.
	 */
	public static File getWorkspaceFile(String name, boolean create)
	{
		File file = new File(name);
		if (!file.isAbsolute())
		{
			String area = System.getProperty("osgi.instance.area");
			File base = area != null ? new File(URI.create(area.replace(" ", "%20"))) : new File(System.getProperty("user.dir"));
			file = new File(base, name);
		}
		if (create)
		{
			File parent = file.getAbsoluteFile().getParentFile();
			if (parent != null)
				parent.mkdirs();
			return file;
		}
		return file.exists() ? file : null;
	}

	public String getLocalHostAddress()
	{
		try
		{
			return InetAddress.getLocalHost().getHostAddress();
		}
		catch (Exception e)
		{
			return InetAddress.getLoopbackAddress().getHostAddress();
		}
	}

	public boolean isIPAddress(String host)
	{
		return host != null && (host.matches("\\d{1,3}(\\.\\d{1,3}){3}") || host.matches("\\[?[0-9A-Fa-f:.]*:[0-9A-Fa-f:.]*\\]?"));
	}

	public String getIPAddress(String host)
	{
		return getIPAddress(host, true);
	}

	/** The address of host; without resolve only the cache is asked. A failed lookup gives host itself. */
	public String getIPAddress(String host, boolean resolve)
	{
		if (host == null || isIPAddress(host))
			return host;
		String address = nameToAddress.get(host.toLowerCase());
		if (address != null || !resolve)
			return address != null ? address : host;
		try
		{
			address = InetAddress.getByName(host).getHostAddress();
		}
		catch (Exception e)
		{
			return host;
		}
		String known = nameToAddress.putIfAbsent(host.toLowerCase(), address);
		return known != null ? known : address;
	}

	public String getHostName(String address)
	{
		return getHostName(address, true);
	}

	/** The name of address; without resolve only the cache is asked. A failed lookup gives address itself. */
	public String getHostName(String address, boolean resolve)
	{
		if (address == null)
			return null;
		String name = addressToName.get(address);
		if (name != null || !resolve || !isIPAddress(address))
			return name != null ? name : address;
		try
		{
			name = InetAddress.getByName(address).getHostName();
		}
		catch (Exception e)
		{
			return address;
		}
		String known = addressToName.putIfAbsent(address, name);
		return known != null ? known : name;
	}

	public void updateHostNameAndIPAddressCache(String address, String name, String resolvedName)
	{
		if (address == null)
			return;
		if (name != null && !isIPAddress(name))
			nameToAddress.put(name.toLowerCase(), address);
		if (resolvedName != null && !isIPAddress(resolvedName))
		{
			nameToAddress.put(resolvedName.toLowerCase(), address);
			addressToName.put(address, resolvedName);
		}
	}
}
