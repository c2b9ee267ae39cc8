/*
 * Stand-in for the mainframe host server, which cannot be had here: a small TCP (or TLS) server
 * on 127.0.0.1 that speaks the HCI framing and answers the client's XML requests from its own
 * state and the files under its root folder. It is not the real thing.
 *
 *   java -cp stubs/host/target/classes:stubs/framework/target/classes standin.host.StandInHost
 *        --port 0 --root /tmp/hostroot --user IBMUSER:SECRET
 *
 * Options (each "--name value"; the repeatable ones may be given more than once):
 *   --port N                 0 picks a free port; "listening on 127.0.0.1:PORT" is printed
 *   --root DIR               the host's data folder (a new temporary folder when left out)
 *   --user NAME:PASSWORD     a user (repeatable)
 *   --tls KEYSTORE:PASSWORD  serve TLS with the key in that keystore instead of plain TCP
 *   --passticket-secret S    the secret shared with the stand-in passticket generator
 *   --cert USER:CERTIFICATE  a smartcard certificate (its text) that logs in as USER (repeatable)
 *   --oidcard Y              getlist tells clients that a smartcard is required
 *   --seapn LEVEL            getlist gives this key level; passwords then come AES-encrypted
 *   --tsosys NAME:SYSID      a TSO system in getlist (repeatable)
 *   --cicssystem NAME:PORT:SYSID  a CICS system on this machine in getlist (repeatable)
 *   --inactivity MINUTES     the idle time after which a session gets a timeout notification
 *                            (may be fractional; getlist reports it rounded up)
 *   --linklist DSN           a library of the link list, in order (repeatable)
 * In-process: new StandInHost(args...), then getPort(), getRoot(), set(name, value), close().
 */
package standin.host;

import java.io.Closeable;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StandInHost implements Closeable
{
	public static final String VERSION = "XZ 09.00.00";
	public static final String LEVEL = "SH090000";

	private final Map<String, List<String>> options = new ConcurrentHashMap<>();
	/** Users: upper-case id to password. */
	public final Map<String, String> users = new ConcurrentHashMap<>();
	public final Set<Session> sessions = ConcurrentHashMap.newKeySet();
	/** Handlers by service element name or "svc/op"; see Session.dispatch. */
	public final Map<String, Handler> handlers = new ConcurrentHashMap<>();
	public final Enqueues enqueues = new Enqueues();
	private final AtomicInteger numbers = new AtomicInteger(100);
	private final ServerSocket server;
	private final Path root;
	private final ScheduledExecutorService timer;

	public StandInHost(String... args) throws Exception
	{
		for (int i = 0; i + 1 < args.length; i += 2)
		{
			if (!args[i].startsWith("--"))
				throw new IllegalArgumentException("expected --name value: " + args[i]);
			add(args[i].substring(2), args[i + 1]);
		}
		for (String u : opts("user"))
			users.put(u.substring(0, u.indexOf(':')).toUpperCase(), u.substring(u.indexOf(':') + 1));
		root = opt("root") == null ? Files.createTempDirectory("hostroot") : Files.createDirectories(Path.of(opt("root")));
		String tls = opt("tls");
		server = tls == null ? new ServerSocket() : tlsContext(tls).getServerSocketFactory().createServerSocket();
		server.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), Integer.parseInt(opt("port", "0"))));
		CoreService.register(this);
		ZfsService.register(this);
		CommandService.register(this);
		JesService.register(this);
		DatasetService.register(this);
		DdioService.register(this);
		EndevorService.register(this);
		DatasetAdminService.register(this);
		Thread acceptor = new Thread(this::acceptLoop, "stand-in host " + getPort());
		acceptor.setDaemon(true);
		acceptor.start();
		timer = Executors.newSingleThreadScheduledExecutor(r ->
		{
			Thread t = new Thread(r, "stand-in host timer");
			t.setDaemon(true);
			return t;
		});
		timer.scheduleWithFixedDelay(() -> CoreService.checkInactivity(this), 500, 500, TimeUnit.MILLISECONDS);
	}

	public static void main(String[] args) throws Exception
	{
		StandInHost host = new StandInHost(args);
		System.out.println("listening on 127.0.0.1:" + host.getPort());
		Thread.currentThread().join();
	}

	private static SSLContext tlsContext(String spec) throws Exception
	{
		int colon = spec.lastIndexOf(':');
		char[] password = spec.substring(colon + 1).toCharArray();
		KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
		try (InputStream in = new FileInputStream(spec.substring(0, colon)))
		{
			ks.load(in, password);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, password);
		SSLContext ctx = SSLContext.getInstance("TLS");
		ctx.init(kmf.getKeyManagers(), null, null);
		return ctx;
	}

	private void acceptLoop()
	{
		while (!server.isClosed())
		{
			try
			{
				Socket socket = server.accept();
				Session s = new Session(this, socket);
				sessions.add(s);
				Thread t = new Thread(s, "stand-in session " + s.getTpid());
				t.setDaemon(true);
				t.start();
			}
			catch (IOException e)
			{
				// closed, or a failed accept: go on until the server is closed
			}
		}
	}

	void sessionEnded(Session s)
	{
		sessions.remove(s);
		enqueues.releaseAll(s);
	}

	public int getPort()
	{
		return server.getLocalPort();
	}

	public Path getRoot()
	{
		return root;
	}

	/** A new number from a host-wide counter (tpids, task ids, job numbers). */
	public int nextNumber()
	{
		return numbers.incrementAndGet();
	}

	/** The host server's own job: one per host, as on a real system. */
	public String getJobId()
	{
		return String.format("STC%05d", getPort() % 100000);
	}

	public String getJobName()
	{
		return "HCISTAND";
	}

	public String getSysid()
	{
		return "SYS1";
	}

	/** The last value of an option, or null. */
	public String opt(String name)
	{
		List<String> values = opts(name);
		return values.isEmpty() ? null : values.get(values.size() - 1);
	}

	public String opt(String name, String defaultValue)
	{
		String value = opt(name);
		return value == null ? defaultValue : value;
	}

	/** All values of a repeatable option. */
	public List<String> opts(String name)
	{
		return options.getOrDefault(name, List.of());
	}

	/** Sets an option, replacing its values; read when next needed. */
	public void set(String name, String value)
	{
		options.put(name, new ArrayList<>(List.of(value)));
	}

	/** Adds a value to a repeatable option. */
	public void add(String name, String value)
	{
		options.computeIfAbsent(name, k -> new ArrayList<>()).add(value);
	}

	@Override
	public void close() throws IOException
	{
		timer.shutdownNow();
		server.close();
		for (Session s : sessions)
			s.close();
	}
}
