/*
 * Gives each test a freshly started local host on a free port, with a JUnit temporary root and a
 * single user, and adds helpers that log in through the client classes. startHost runs before
 * every test, and a test may call it again with extra options, which first closes the running
 * host. configure and connect record what they create. After every test, stopHost uses those
 * records to disconnect each communication, close all managed communications, remove each
 * temporary configuration and close the host. await polls a condition for about ten seconds before
 * asserting it.
 */
package com.elnetec.ecc.core;

import com.elnetec.ecc.core.communications.HCICommunication;
import com.elnetec.ecc.core.communications.HCICommunicationsManager;
import com.elnetec.ecc.core.configuration.HCIConfiguration;
import com.elnetec.ecc.core.configuration.HCIConfigurationProperties;
import com.elnetec.ecc.core.connections.Login;
import com.elnetec.ecc.core.connections.LoginFactory;
import com.elnetec.frameworks.hostservices.crypto.CryptoFactory;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

import standin.host.StandInHost;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Starts the stand-in host on a free port of 127.0.0.1 with a temporary root and one user, and
 * logs in to it through the project's classes.
 */
public abstract class HostTestBase
{
	protected static final String LOCALHOST = "127.0.0.1";
	protected static final String USER = "IBMUSER";
	protected static final String PASSWORD = "SECRET";

	/**
	 * JUnit injects a new temporary directory for each test. It becomes the host's root and can
	 * also hold files a test needs, such as a key store.
	 */
	@TempDir
	protected Path root;
	protected StandInHost host;
	/**
	 * Configurations and communications made by this test, kept so that stopHost can undo each of
	 * them.
	 */
	private final List<HCIConfiguration> configurations = new ArrayList<>();
	private final List<HCICommunication> communications = new ArrayList<>();

	@BeforeEach
	void startHost() throws Exception
	{
		host = startHost(new String[0]);
	}

	/** (Re)starts the host with extra options. */
	protected StandInHost startHost(String... extra) throws Exception
	{
		// Closes the host started in BeforeEach before a restart, so a test never leaves an
		// earlier host running.
		if (host != null)
			host.close();
		// Port 0 lets the host take any free port, read back later through host.getPort(). Extra
		// options follow the six fixed arguments, so startHost("--tls", "k.p12:pw") builds eight.
		List<String> args = new ArrayList<>(List.of("--port", "0", "--root", root.toString(), "--user", USER + ":" + PASSWORD));
		args.addAll(List.of(extra));
		host = new StandInHost(args.toArray(new String[0]));
		return host;
	}

	@AfterEach
	void stopHost() throws Exception
	{
		// Disconnects the tracked communications first, then closes every communication the
		// manager holds, which covers the ones tests obtain from HCICommunicationsManager
		// directly.
		communications.forEach(HCICommunication::disconnect);
		HCICommunicationsManager.closeAllCommunication();
		for (HCIConfiguration c : configurations)
			HCIConfigurationProperties.removeTemporaryHCIConfiguration(c);
		host.close();
	}

	protected static String encrypt(String password) throws Exception
	{
		return CryptoFactory.getInstance(1).encrypt(password);
	}

	protected static Login login(String user, String password) throws Exception
	{
		return LoginFactory.createLoginUseridPassword(user, encrypt(password), "1047");
	}

	/** A temporary host configuration for this host (the model path), removed after the test. */
	protected HCIConfiguration configure(boolean secure, String protocol) throws Exception
	{
		HCIConfiguration c = HCIConfigurationProperties.createHCIConfiguration(LOCALHOST, host.getPort(), "stand-in", null, null, null, secure, protocol);
		configurations.add(c);
		HCIConfigurationProperties.addTemporaryHCIConfiguration(c);
		return c;
	}

	/** Connects a new communication and logs in. */
	protected HCICommunication connect(Login login) throws Exception
	{
		HCICommunication comm = new HCICommunication();
		communications.add(comm);
		// connectWithSecurity must return 0 here. An exception it throws goes straight to the
		// caller, which is how login failures are asserted.
		assertEquals(0, comm.connectWithSecurity(LOCALHOST, host.getPort(), login));
		return comm;
	}

	protected static void await(BooleanSupplier condition) throws InterruptedException
	{
		// Polls up to 100 times, 100 ms apart, for about ten seconds in all. A final check then
		// fails the test if the condition still does not hold.
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++)
			Thread.sleep(100);
		assertTrue(condition.getAsBoolean());
	}
}
