/* Stand-in for the maker's common eventing library, which no registry serves. */
package com.elnetec.frameworks.hostservices.common.eventing;

import java.util.HashMap;
import java.util.Map;

import com.elnetec.frameworks.hostservices.common.api.IHostURI;

/** An event of one type about a host and user, with named properties. */
public class HostServicesEvent
{
	public static final String HCI_CONNECT_EVENT = "HCI_CONNECT_EVENT";
	public static final String HCI_DISCONNECT_EVENT = "HCI_DISCONNECT_EVENT";
	public static final String HCI_READ_ACTIVITY_EVENT = "HCI_READ_ACTIVITY_EVENT";
	public static final String HCI_SYSCMD_EVENT = "HCI_SYSCMD_EVENT";
	public static final String HCI_INACTIVITY_PING = "HCI_INACTIVITY_PING";
	public static final String HCI_NOTIFY_EVENT = "HCI_NOTIFY_EVENT";
	public static final String SOCKET_TIMEOUT_EVENT = "SOCKET_TIMEOUT_EVENT";

	public static final String EVENT_DATA = "EVENT_DATA";
	public static final String EVENT_TPID = "EVENT_TPID";
	public static final String EVENT_CMDID = "EVENT_CMDID";
	public static final String EVENT_CHANNEL_NAME = "EVENT_CHANNEL_NAME";

	private final String type;
	private final IHostURI hostURI;
	private final String userId;
	private final Map<String, Object> properties = new HashMap<String, Object>();

	public HostServicesEvent(String type)
	{
		this(type, null, null);
	}

	public HostServicesEvent(String type, IHostURI hostURI, String userId)
	{
		this.type = type;
		this.hostURI = hostURI;
		this.userId = userId;
	}

	public String getType()
	{
		return type;
	}

	public IHostURI getHostURI()
	{
		return hostURI;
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
