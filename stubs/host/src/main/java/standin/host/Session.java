/*
 * Part of the stand-in host (see StandInHost): one client connection, served by its own thread.
 * HCI framing both ways: per frame a 4-byte big-endian length (payload + 1), a flag byte (0: more
 * frames follow, 1: last) and the payload; a message is the payloads up to the last frame.
 */
package standin.host;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiFunction;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.w3c.dom.Element;

public class Session implements Runnable
{
	/** Every message the host sends starts with exactly this declaration, then {@code <CSS>}. */
	public static final String DECL = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
	public static final int MAX_PAYLOAD = 32000;
	/** Items per part of a multi-part reply. */
	public static final int PART = 50;
	/** Services served before a hello. */
	private static final Set<String> OPEN = Set.of("stask", "hello", "getlist", "ping", "lms", "goodbye");
	private static final Pattern RC = Pattern.compile("<rc>(\\d+)</rc>");

	private final StandInHost host;
	private final Socket socket;
	private final DataInputStream in;
	private final DataOutputStream out;
	private final int tpid;
	private volatile String userId;
	private volatile boolean closed;
	volatile long lastRequest = System.currentTimeMillis();
	volatile boolean timeoutSent;
	/** Per-session state for handlers (open files, pending transfers...). */
	public final Map<String, Object> state = new ConcurrentHashMap<>();

	Session(StandInHost host, Socket socket) throws IOException
	{
		this.host = host;
		this.socket = socket;
		this.in = new DataInputStream(socket.getInputStream());
		this.out = new DataOutputStream(socket.getOutputStream());
		this.tpid = host.nextNumber();
	}

	public StandInHost getHost()
	{
		return host;
	}

	/** The logged-in user id (upper case), or null before a successful hello. */
	public String getUserId()
	{
		return userId;
	}

	void setUserId(String userId)
	{
		this.userId = userId;
	}

	public boolean isLoggedOn()
	{
		return userId != null;
	}

	public int getTpid()
	{
		return tpid;
	}

	public String getJobId()
	{
		return host.getJobId();
	}

	public String getJobName()
	{
		return host.getJobName();
	}

	@Override
	public void run()
	{
		try
		{
			byte[] msg;
			while (!closed && (msg = readMessage()) != null)
				dispatch(msg);
		}
		catch (IOException e)
		{
			// the client went away
		}
		finally
		{
			close();
		}
	}

	private void dispatch(byte[] msg) throws IOException
	{
		Element svc;
		try
		{
			svc = Xml.first(Xml.parse(msg));
		}
		catch (Exception e)
		{
			svc = null;
		}
		if (svc == null)
		{
			reply(Xml.status(8, "00000010")); // not a CSS request: outer rc 8, reason 00000010
			return;
		}
		String name = svc.getTagName();
		Element op = Xml.first(svc);
		Handler h = op == null ? null : host.handlers.get(name + "/" + op.getTagName());
		if (h == null)
			h = host.handlers.get(name);
		if (h == null)
			reply(Xml.status(8, "00000016")); // unknown service: outer rc 8, reason 00000016
		else if (!isLoggedOn() && !OPEN.contains(name))
			reply(Xml.status(8, "0000000A")); // a service before a successful hello: outer rc 8, reason 0000000A
		else
		{
			try
			{
				Handler tap = host.handlers.get("*"); // sees each request a handler serves (the TP traces)
				if (tap != null)
					tap.handle(this, svc);
				h.handle(this, svc);
			}
			catch (IOException e)
			{
				throw e;
			}
			catch (Exception e)
			{
				e.printStackTrace();
				reply(Xml.status(12, "000000FF")); // a handler failed: outer rc 12, reason 000000FF
			}
		}
	}

	private byte[] readMessage() throws IOException
	{
		ByteArrayOutputStream msg = new ByteArrayOutputStream();
		while (true)
		{
			int length;
			try
			{
				length = in.readInt();
			}
			catch (EOFException e)
			{
				return null;
			}
			int flag = in.read();
			if (length < 1 || flag < 0)
				throw new EOFException("bad frame");
			byte[] payload = new byte[length - 1];
			in.readFully(payload);
			msg.write(payload);
			if (flag != 0)
			{
				lastRequest = System.currentTimeMillis();
				timeoutSent = false;
				return msg.toByteArray();
			}
		}
	}

	/** The next raw message of a multi-message request (binary uploads). */
	public byte[] nextRaw() throws IOException
	{
		byte[] msg = readMessage();
		if (msg == null)
			throw new EOFException("client closed");
		return msg;
	}

	/** The service element (child of CSS) of the next message of a multi-message request. */
	public Element next() throws Exception
	{
		return Xml.first(Xml.parse(nextRaw()));
	}

	/**
	 * The items of a request the client may send in several messages: per pair of count tag and
	 * item tag, the item elements of this and the following messages, read on until each count
	 * given is reached (a count not given counts none).
	 */
	public Map<String, List<Element>> items(Element svc, String... countAndItem) throws Exception
	{
		Map<String, List<Element>> items = new HashMap<>();
		Map<String, Integer> counts = new HashMap<>();
		for (Element e = svc;; e = next())
		{
			boolean done = true;
			for (int i = 0; i < countAndItem.length; i += 2)
			{
				String count = Xml.text(e, countAndItem[i]);
				if (count != null)
					counts.put(countAndItem[i], Integer.parseInt(count.trim()));
				List<Element> list = items.computeIfAbsent(countAndItem[i + 1], k -> new ArrayList<>());
				list.addAll(Xml.descendants(e, countAndItem[i + 1]));
				done &= list.size() >= counts.getOrDefault(countAndItem[i], 0);
			}
			if (done)
				return items;
		}
	}

	/** The texts of the line elements in e and in the messages after it, up to the one with lastrec TRUE. */
	public List<String> lines(Element e) throws Exception
	{
		List<String> lines = new ArrayList<>();
		for (;; e = next())
		{
			Xml.descendants(e, "line").forEach(l -> lines.add(l.getTextContent()));
			if ("TRUE".equalsIgnoreCase(Xml.text(e, "lastrec")))
				return lines;
		}
	}

	/** Sends {@code <CSS>innerXml</CSS>} as one message. */
	public void reply(String innerXml) throws IOException
	{
		sendRaw((DECL + "<CSS>" + innerXml + "</CSS>").getBytes(StandardCharsets.UTF_8));
	}

	/** A notification (ntfy, timeout); safe against replies written by the session's thread. */
	public void push(String innerXml) throws IOException
	{
		reply(innerXml);
	}

	/**
	 * A multi-part reply: each part a complete {@code <CSS><svc>items statusXml <lastrec>…</lastrec></svc></CSS>}
	 * (svc may be a path such as "zfs/listpath": the items, status and lastrec go in the innermost)
	 * with PART items, the status in every part, lastrec true on the last. An error status (rc
	 * above 4 but 288, which ends the client's loop at once) goes out in a single part.
	 */
	public void replyParts(String svc, List<String> items, String statusXml) throws IOException
	{
		Matcher m = RC.matcher(statusXml);
		int rc = m.find() ? Integer.parseInt(m.group(1)) : 0;
		StringBuilder close = new StringBuilder();
		for (String tag : svc.split("/"))
			close.insert(0, "</" + tag + ">");
		String open = "<" + svc.replace("/", "><") + ">";
		replyParts(items, rc > 4 && rc != 288 ? Math.max(1, items.size()) : PART,
			(part, last) -> open + part + statusXml + "<lastrec>" + last + "</lastrec>" + close);
	}

	/** Sends the items in parts of PART (one part when there are none): each part is wrap(the part's items, is last). */
	public void replyParts(List<String> items, BiFunction<String, Boolean, String> wrap) throws IOException
	{
		replyParts(items, PART, wrap);
	}

	private void replyParts(List<String> items, int per, BiFunction<String, Boolean, String> wrap) throws IOException
	{
		int parts = Math.max(1, (items.size() + per - 1) / per);
		for (int p = 0; p < parts; p++)
			reply(wrap.apply(String.join("", items.subList(p * per, Math.min(items.size(), (p + 1) * per))), p == parts - 1));
	}

	/** Sends bytes as one message, in frames of at most MAX_PAYLOAD bytes; an empty message is not sent. */
	public void sendRaw(byte[] data) throws IOException
	{
		synchronized (out)
		{
			for (int off = 0; off < data.length; off += MAX_PAYLOAD)
			{
				int n = Math.min(MAX_PAYLOAD, data.length - off);
				out.writeInt(n + 1);
				out.write(off + n == data.length ? 1 : 0);
				out.write(data, off, n);
			}
			out.flush();
		}
	}

	/** Ends the session: its enqueues are released and the socket closed. */
	public void close()
	{
		closed = true;
		host.sessionEnded(this);
		try
		{
			socket.close();
		}
		catch (IOException e)
		{
			// already closed
		}
	}
}
