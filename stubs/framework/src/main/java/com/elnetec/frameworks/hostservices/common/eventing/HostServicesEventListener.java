/* Stand-in for the maker's common eventing library, which no registry serves. */
package com.elnetec.frameworks.hostservices.common.eventing;

/** Receives the events posted to the HostServicesEventManager. */
public interface HostServicesEventListener
{
	void handleEvent(HostServicesEvent event);
}
