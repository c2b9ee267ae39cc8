/*
 * Exercises each login path against the host: user id and password, a password change, a group, a
 * passticket from a shared secret, and a mapped certificate. It also covers the refusals, which
 * end in PasswordException or EccException with a message key. Every case goes through
 * HostTestBase.connect, so a refused login appears as the exception thrown by connectWithSecurity.
 */
package com.elnetec.ecc.core;

import com.elnetec.ecc.core.communications.HCICommunication;
import com.elnetec.ecc.core.connections.Login;
import com.elnetec.ecc.core.connections.LoginFactory;
import com.elnetec.ecc.core.exceptions.EccException;
import com.elnetec.ecc.core.exceptions.PasswordException;

import com.elnetec.api.hostservices.passticket.SharedSecretPassTicketGenerator;
import com.elnetec.frameworks.hostservices.common.api.HostURI;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

class LoginTest extends HostTestBase
{
	@Test
	void logsInWithUseridAndPassword() throws Exception
	{
		// Logs in with the id in lower case. The TSO user id comes back as USER, while getUserID
		// keeps the case the login was given.
		HCICommunication comm = connect(login("ibmuser", PASSWORD));
		assertEquals(4, comm.getConnectionStatus());
		assertEquals(USER, comm.getTsoUserId());
		assertEquals("ibmuser", comm.getUserID());
		comm.checkVersionCompatibility();
	}

	@Test
	void wrongPasswordEndsInPasswordException()
	{
		PasswordException e = assertThrows(PasswordException.class, () -> connect(login(USER, "WRONG")));
		assertEquals("00000001", e.getMessageKey());
	}

	@Test
	void newPasswordReplacesTheOld() throws Exception
	{
		Login change = LoginFactory.createLoginFromStringValues(USER, encrypt(PASSWORD), "1047", null, encrypt("NEWPASS9"), null, null);
		// This first login carries the new password and the connection is closed. From then on the
		// new password must work and the old one must be refused.
		connect(change).disconnect();
		connect(login(USER, "NEWPASS9"));
		assertThrows(PasswordException.class, () -> connect(login(USER, PASSWORD)));
	}

	@Test
	void logsInWithGroup() throws Exception
	{
		Login withGroup = LoginFactory.createLoginFromStringValues(USER, encrypt(PASSWORD), "1047", "DEVGROUP", null, null, null);
		assertEquals(USER, connect(withGroup).getTsoUserId());
	}

	@Test
	void logsInWithPassticketFromTheSharedSecret() throws Exception
	{
		// Host and client are given the same secret. Changing only the client's property makes the
		// very same Login object fail.
		host.set("passticket-secret", "SHARED");
		System.setProperty(SharedSecretPassTicketGenerator.SECRET_PROPERTY, "SHARED");
		Login ticket = LoginFactory.createLoginFromStringValues(USER, null, "1047", null, null, "PASSTICKET",
			HostURI.createInstanceForHCIHost(LOCALHOST, host.getPort()));
		assertEquals(USER, connect(ticket).getTsoUserId());
		System.setProperty(SharedSecretPassTicketGenerator.SECRET_PROPERTY, "OTHER");
		assertThrows(PasswordException.class, () -> connect(ticket));
	}

	@Test
	void logsInWithSmartcardCertificateMappedToUser() throws Exception
	{
		// The cert option maps one certificate text to USER. Any other certificate text is
		// refused.
		host.set("cert", USER + ":MIIBCERTIFICATEDATA==");
		assertEquals(USER, connect(LoginFactory.createLoginFromCertificate("MIIBCERTIFICATEDATA==")).getTsoUserId());
		assertThrows(PasswordException.class, () -> connect(LoginFactory.createLoginFromCertificate("OTHERCERT")));
	}

	@Test
	void hostRequiringSmartcardRefusesPasswordLogin() throws Exception
	{
		host.set("oidcard", "Y");
		configure(false, "AUTO");
		EccException e = assertThrows(EccException.class, () -> connect(login(USER, PASSWORD)));
		assertEquals("hci_smartcard_required", e.getMessageKey());
	}
}
