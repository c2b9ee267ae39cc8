package com.elnetec.ecc.css.api.commandsets;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

import com.elnetec.ecc.core.communications.HCICommunication;
import com.elnetec.ecc.core.communications.HCICommunicationsManager;
import com.elnetec.ecc.core.connections.Login;
import com.elnetec.ecc.core.connections.LoginFactory;
import com.elnetec.ecc.core.util.CSSXMLParser;
import com.elnetec.ecc.core.util.CSSXMLParserInfo;
import com.elnetec.frameworks.hostservices.crypto.CryptoFactory;

import standin.host.StandInHost;

/**
 * Starts the stand-in host on a free port of 127.0.0.1 with a temporary root and two users, and
 * logs in to it through the project's classes.
 */
public abstract class HostTestBase
{
	protected static final String USER = "IBMUSER";
	protected static final String OTHER = "OTHER";
	protected static final String PASSWORD = "SECRET";

	@TempDir
	protected Path root;
	protected StandInHost host;
	/** A session logged in as USER. */
	protected HCICommunication comm;
	private final List<HCICommunication> communications = new ArrayList<>();

	@BeforeEach
	void startHost() throws Exception
	{
		host = new StandInHost("--port", "0", "--root", root.toString(), "--user", USER + ":" + PASSWORD, "--user", OTHER + ":" + PASSWORD);
		comm = connect(USER);
	}

	@AfterEach
	void stopHost() throws Exception
	{
		communications.forEach(HCICommunication::disconnect);
		HCICommunicationsManager.closeAllCommunication();
		host.close();
	}

	/** A new session logged in as the given user. */
	protected HCICommunication connect(String user) throws Exception
	{
		return connect(user, false);
	}

	/** A new session, or a started-task connection, logged in as the given user. */
	protected HCICommunication connect(String user, boolean startedTask) throws Exception
	{
		HCICommunication c = new HCICommunication();
		communications.add(c);
		assertEquals(0, c.connectWithSecurity("127.0.0.1", host.getPort(), login(user), startedTask));
		return c;
	}

	protected static Login login(String user) throws Exception
	{
		return LoginFactory.createLoginUseridPassword(user, CryptoFactory.getInstance(1).encrypt(PASSWORD), "1047");
	}

	/** A caller's parser: the project's map with one reply element mapped to the caller's class. */
	protected static CSSXMLParser parser(String element, Class<?> reply)
	{
		CSSXMLParserInfo info = new CSSXMLParserInfo("resources/CSSXMLClasses");
		info.getClassMap().put(element, reply.getName());
		return new CSSXMLParser(info);
	}

	/** Writes a file under the host's root, making its folders. */
	protected Path write(String relativePath, String... lines) throws Exception
	{
		Path p = root.resolve(relativePath);
		Files.createDirectories(p.getParent());
		return Files.write(p, List.of(lines));
	}
}
