/*
 * Generates a PKCS12 key pair with the JDK's keytool, restarts the host with TLS on that key, and
 * checks that a login and a ping succeed over a secure configuration.
 */
package com.elnetec.ecc.core;

import com.elnetec.ecc.core.communications.HCICommunication;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class TlsTest extends HostTestBase
{
	@Test
	void logsInOverTls() throws Exception
	{
		// a key made now with the JDK's keytool; the same store serves as the client's trust store
		String keystore = root.resolve("host.p12").toString();
		Process keytool = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(), "-genkeypair",
			"-alias", "host", "-keyalg", "RSA", "-dname", "CN=127.0.0.1", "-validity", "2", "-storetype", "PKCS12",
			"-keystore", keystore, "-storepass", "changeit", "-keypass", "changeit").inheritIO().start();
		assertEquals(0, keytool.waitFor());
		// The client trusts the host's self-signed certificate through the JVM-wide trust store
		// properties. These must be set before the host restarts and the client connects.
		System.setProperty("javax.net.ssl.trustStore", keystore);
		System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
		startHost("--tls", keystore + ":changeit");
		configure(true, "AUTO");

		HCICommunication comm = connect(login(USER, PASSWORD));
		assertEquals(USER, comm.getTsoUserId());
		assertTrue(comm.pingHost(false));
	}
}
