/*
 * Drives the connection model and the session services against the host: system lists, pings, the
 * licence query, multitask and user tasks, and an orderly close. Options added through host.add
 * define the TSO and CICS systems that the model lists by name. Tests that go through
 * HCIConnectionsManager call configure first, so a configuration for the host's port exists.
 */
package com.elnetec.ecc.core;

import com.elnetec.ecc.core.communications.HCICommunication;
import com.elnetec.ecc.core.communications.HCICommunicationsManager;
import com.elnetec.ecc.core.connections.CICSSystem;
import com.elnetec.ecc.core.connections.HCIConnection;
import com.elnetec.ecc.core.connections.HCIConnectionsManager;
import com.elnetec.ecc.core.connections.HCISystem;
import com.elnetec.ecc.core.connections.TSOSystem;
import com.elnetec.ecc.internal.css.api.services.Query;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class SessionJobsTest extends HostTestBase
{
	@Test
	void listsSystemsAndConnectsThroughTheModel() throws Exception
	{
		host.add("tsosys", "TSO1:SYS1");
		// The CICS entry carries the host's own port as its middle field.
		host.add("cicssystem", "CICS1:" + host.getPort() + ":SYS1");
		configure(false, "AUTO");
		HCIConnection connection = HCIConnectionsManager.getHCIConnection(LOCALHOST, host.getPort());

		HCISystem[] systems = connection.getHCISystems();
		// Only one HCI system is expected even though a TSO and a CICS system were added. Those
		// two are looked up by name further down.
		assertEquals(1, systems.length);
		assertEquals(host.getPort(), systems[0].getPort());
		assertTrue(connection.isComponentSupported("mtask"));
		systems[0].setLogin(login(USER, PASSWORD));
		assertEquals(0, systems[0].connect());
		assertEquals(USER, systems[0].getHCIComm().getTsoUserId());

		TSOSystem tso = connection.getTSOSystem("TSO1");
		tso.setLogin(login(USER, PASSWORD));
		assertEquals(0, tso.connect());
		CICSSystem cics = connection.getCICSSystem("CICS1");
		cics.setLogin(login(USER, PASSWORD));
		assertEquals(0, cics.connect());
	}

	@Test
	void pingsWithAndWithoutSession() throws Exception
	{
		HCICommunication comm = connect(login(USER, PASSWORD));
		assertTrue(comm.pingHost(false));
		assertTrue(HCICommunicationsManager.pingHost(LOCALHOST, host.getPort()));
		// a read timeout of one second still waits for the reply
		comm.setMillisecondReadTimeout(1000);
		assertTrue(comm.pingHost(false));
	}

	@Test
	void licenceQueryAnswersNotLicensed() throws Exception
	{
		Query query = (Query) connect(login(USER, PASSWORD)).lmsQuery();
		// The test expects return code 848 with no validation code. The model then reports no
		// licence and no customer info for the same host.
		assertEquals(848, query.getReturnCode());
		assertNull(query.getRetValidationCode());
		configure(false, "AUTO");
		HCIConnection connection = HCIConnectionsManager.getHCIConnection(LOCALHOST, host.getPort());
		assertFalse(connection.isLicensed("anyMF", true));
		assertNull(connection.getCustomerInfo(true));
	}

	@Test
	void enablesMultitaskCreatesTaskAndRunsUserTask() throws Exception
	{
		HCICommunication comm = connect(login(USER, PASSWORD));
		assertTrue(comm.enableMultitask());
		assertNotNull(comm.createTask("MYPGM"));
		assertTrue(comm.runUserTask("MYPROC", "MYPGM").startsWith("JOB"));
	}

	@Test
	void disconnectAndCloseAllSayGoodbye() throws Exception
	{
		// This communication is closed first, so the single session awaited below belongs to the
		// managed communication.
		connect(login(USER, PASSWORD)).disconnect();
		HCICommunication managed = HCICommunicationsManager.getHCICommunication("conn", "sys");
		assertEquals(0, managed.connectWithSecurity(LOCALHOST, host.getPort(), login(USER, PASSWORD)));
		// Waits until the host sees exactly one session. When the list later becomes empty, that
		// shows closeAllCommunication reached the host, not just the client.
		await(() -> host.sessions.size() == 1);
		HCICommunicationsManager.closeAllCommunication();
		assertEquals(0, managed.getConnectionStatus());
		await(() -> host.sessions.isEmpty());
	}
}
