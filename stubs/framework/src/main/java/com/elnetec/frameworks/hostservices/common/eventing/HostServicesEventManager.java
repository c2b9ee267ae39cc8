/* Stand-in for the maker's common eventing library, which no registry serves. */
package com.elnetec.frameworks.hostservices.common.eventing;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Hands each posted event to every registered listener, on the posting thread. */
public final class HostServicesEventManager
{
	private static final HostServicesEventManager INSTANCE = new HostServicesEventManager();

	private final List<HostServicesEventListener> listeners = new CopyOnWriteArrayList<HostServicesEventListener>();

	private HostServicesEventManager()
	{
	}

	public static HostServicesEventManager getInstance()
	{
		return INSTANCE;
	}

	public void addListener(HostServicesEventListener listener)
	{
		listeners.add(listener);
	}

	public void removeListener(HostServicesEventListener listener)
	{
		listeners.remove(listener);
	}

	public void postEvent(HostServicesEvent event)
	{
		for (HostServicesEventListener listener : listeners)
			listener.handleEvent(event);
	}
}
