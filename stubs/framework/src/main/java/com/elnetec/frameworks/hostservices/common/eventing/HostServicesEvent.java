/* Stand-in for the maker's common eventing library, which no registry serves. */
package com.elnetec.frameworks.hostservices.common.eventing;

import java.util.HashMap;
import java.util.Map;

import com.elnetec.frameworks.hostservices.common.api.IHostURI;

/** An event of one type about a user, with named properties. */
public class HostServicesEvent
{
	private final String type;
	private final String userId;
	private final Map<String, Object> properties = new HashMap<String, Object>();

	public HostServicesEvent(String type)
	{
		this(type, null, null);
	}

	public HostServicesEvent(String type, IHostURI hostURI, String userId)
	{
		this.type = type;
		this.userId = userId;
	}

	public String getType()
	{
		return type;
	}

	public String getUserId()
	{
		return userId;
	}

	public void setProperty(String key, Object value)
	{
		properties.put(key, value);
	}

	public Object getProperty(String key)
	{
		return properties.get(key);
	}
}
