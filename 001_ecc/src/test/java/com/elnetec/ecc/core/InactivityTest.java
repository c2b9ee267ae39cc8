/*
 * Checks inactivity handling in both directions. With a one-unit timeout, the client's monitor
 * closes an idle managed communication and the host drops its session. A short host-side
 * inactivity setting must reach listeners as an HCI_INACTIVITY_PING event carrying PING_HOST and
 * the communication's TP id.
 */
package com.elnetec.ecc.core;

import com.elnetec.ecc.core.communications.HCICommunication;
import com.elnetec.ecc.core.communications.HCICommunicationsManager;
import com.elnetec.frameworks.hostservices.common.eventing.HostServicesEvent;
import com.elnetec.frameworks.hostservices.common.eventing.HostServicesEventListener;
import com.elnetec.frameworks.hostservices.common.eventing.HostServicesEventManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class InactivityTest extends HostTestBase
{
	@Test
	void monitorDisconnectsIdleCommunication() throws Exception
	{
		// Setting both the check interval and the timeout to 1 keeps the disconnect well inside
		// await's window of about ten seconds.
		System.setProperty("hostservices.hci.check_interval", "1");
		configure(false, "AUTO").setConnectionInactivityTimeout(1);
		HCICommunication comm = HCICommunicationsManager.getHCICommunication("idle", "sys");
		assertEquals(0, comm.connectWithSecurity(LOCALHOST, host.getPort(), login(USER, PASSWORD)));
		await(() -> comm.getConnectionStatus() == 0);
		// The client may report status 0 before the host has noticed, so the host's session list
		// is awaited on its own.
		await(() -> host.sessions.isEmpty());
	}

	@Test
	void hostTimeoutBecomesInactivityPingEvent() throws Exception
	{
		host.set("inactivity", "0.02");
		configure(false, "AUTO");
		List<HostServicesEvent> pings = new CopyOnWriteArrayList<>();
		HostServicesEventListener listener = e ->
		{
			if (e.getType().equals("HCI_INACTIVITY_PING"))
				pings.add(e);
		};
		HostServicesEventManager.getInstance().addListener(listener);
		try
		{
			HCICommunication comm = connect(login(USER, PASSWORD));
			await(() -> !pings.isEmpty());
			assertEquals("PING_HOST", pings.get(0).getProperty("EVENT_DATA"));
			assertEquals(comm.getTpId(), pings.get(0).getProperty("EVENT_TPID"));
		}
		finally
		{
			// Removes the listener in finally even when an assertion fails, because it sits on the
			// process-wide event manager.
			HostServicesEventManager.getInstance().removeListener(listener);
		}
	}
}
