/*
 * Part of the stand-in host (see StandInHost): the session services - stask, hello (log in),
 * getlist, ping, lms (the licence query, always refused), multitask, createtask, goodbye - and
 * the inactivity timeout notification. runuser is a job's (JesService).
 */
package standin.host;

import com.elnetec.api.hostservices.passticket.SharedSecretPassTicketGenerator;
import com.elnetec.frameworks.hostservices.crypto.CryptoFactory;
import com.elnetec.frameworks.hostservices.crypto.ICryptoNPAES;

import org.w3c.dom.Element;

import static standin.host.Xml.OK;
import static standin.host.Xml.elem;
import static standin.host.Xml.status;
import static standin.host.Xml.text;

public final class CoreService
{
	/** A failed login: a wrong password, unknown user or unknown certificate. */
	static final String WRONG_LOGIN = status(8, "00000001");

	private CoreService()
	{
	}

	public static void register(StandInHost host)
	{
		host.handlers.put("stask", (s, svc) -> { }); // a started task announces itself; no reply
		host.handlers.put("hello", CoreService::hello);
		host.handlers.put("getlist", CoreService::getlist);
		// ping: rc 0 while logged on; before a hello rc 160 reason 0000000C (reachable, no session)
		host.handlers.put("ping", (s, svc) -> s.reply("<ping>" + (s.isLoggedOn() ? OK : status(160, "0000000C")) + "</ping>"));
		// the licence query: no licence is ever granted (rc 848 reason 00000001: not licensed)
		host.handlers.put("lms", (s, svc) -> s.reply("<lms><query>" + status(848, "00000001") + "</query></lms>"));
		host.handlers.put("multitask", (s, svc) -> s.reply("<multitask>" + OK + "</multitask>"));
		host.handlers.put("createtask", (s, svc) ->
		{
			int task = s.getHost().nextNumber();
			s.state.put("task " + task, String.valueOf(text(svc, "program"))); // until a cease ends it
			s.reply("<createtask>" + OK + elem("taskid", task) + "</createtask>");
		});
		host.handlers.put("goodbye", (s, svc) -> s.close());
	}

	/** The user the credentials in svc (a hello's, or an xcopy's for its target) log in as, or null; a new password given is set. */
	static String user(StandInHost host, Element svc)
	{
		String user = null;
		String cert = text(svc, "cert");
		if (cert != null)
		{
			for (String c : host.opts("cert"))
				if (strip(c.substring(c.indexOf(':') + 1)).equals(strip(cert)))
					user = c.substring(0, c.indexOf(':')).toUpperCase();
		}
		else
		{
			String seapn = text(svc, "seapn");
			String plain = unscramble(text(svc, "boofla"), seapn);
			if (plain != null && plain.length() > 8)
			{
				String id = plain.substring(0, 8).trim().toUpperCase();
				String pw = password(plain.substring(8));
				String known = host.users.get(id);
				if (known != null && (known.equals(pw) || ticketValid(host, id, pw)))
				{
					user = id;
					String newPw = unscramble(text(svc, "boofy"), seapn);
					if (newPw != null && !password(newPw).isEmpty())
						host.users.put(id, password(newPw));
				}
			}
		}
		return user;
	}

	/** Logs in by user id and password (or passticket), or by smartcard certificate. */
	private static void hello(Session s, Element svc) throws Exception
	{
		String user = user(s.getHost(), svc);
		String group = text(svc, "group");
		if (user != null)
			s.setUserId(user);
		if (text(svc, "codepage") != null)
			s.state.put("codepage", text(svc, "codepage"));
		if ("Y".equals(text(svc, "notify")))
			s.state.put("notify", "Y"); // TSO SEND reaches only sessions that asked
		// a wrong password, unknown user or unknown certificate: rc 8 reason 00000001
		s.reply("<hello>" + (user == null ? WRONG_LOGIN : OK) + elem("tpid", s.getTpid()) + elem("version", StandInHost.VERSION)
			+ elem("level", StandInHost.LEVEL) + elem("HCIjobid", s.getJobId()) + elem("HCIjobname", s.getJobName())
			+ (user == null ? "" : elem("userid", user) + elem("cmdauth", "Y")) + (group == null ? "" : elem("group", group)) + "</hello>");
	}

	/** Reverses the client's scramble: AES at the key level when one was sent, else type 3. */
	private static String unscramble(String value, String seapn)
	{
		if (value == null || value.isEmpty())
			return null;
		try
		{
			if (seapn != null && !seapn.isBlank())
				return ((ICryptoNPAES) CryptoFactory.getInstance(4, seapn)).decrypt(value);
			return CryptoFactory.getInstance(3).decrypt(value);
		}
		catch (Exception e)
		{
			return null;
		}
	}

	/** The password part: up to the NUL that ends it, without the blank padding. */
	private static String password(String padded)
	{
		int nul = padded.indexOf('\0');
		return (nul < 0 ? padded : padded.substring(0, nul)).stripTrailing();
	}

	private static String strip(String text)
	{
		return text.replaceAll("\\s", "");
	}

	/** A passticket made for this host (by address or name) in this or the last window, with the shared secret. */
	private static boolean ticketValid(StandInHost host, String user, String ticket)
	{
		String secret = host.opt("passticket-secret");
		long window = System.currentTimeMillis() / SharedSecretPassTicketGenerator.WINDOW_MILLIS;
		for (String name : new String[] { "127.0.0.1", "localhost" })
			for (long w = window - 1; secret != null && w <= window; w++)
				if (SharedSecretPassTicketGenerator.ticket(secret, user, name, w).equals(ticket))
					return true;
		return false;
	}

	private static void getlist(Session s, Element svc) throws Exception
	{
		StandInHost host = s.getHost();
		StringBuilder b = new StringBuilder("<getlist>").append(OK).append(elem("tpid", s.getTpid()))
			.append(elem("version", StandInHost.VERSION)).append(elem("level", StandInHost.LEVEL))
			.append(elem("HCIjobname", s.getJobName())).append(elem("HCIjobid", s.getJobId()));
		if (host.opt("seapn") != null)
			b.append(elem("seapn", host.opt("seapn")));
		b.append("<hcisys>").append(elem("name", "STANDIN")).append(elem("ip", "127.0.0.1")).append(elem("port", host.getPort()))
			.append(elem("sysid", host.getSysid())).append("</hcisys>");
		for (String t : host.opts("tsosys"))
		{
			String[] p = t.split(":");
			b.append("<tsosys>").append(elem("name", p[0])).append(elem("sysid", p[1])).append("</tsosys>");
		}
		for (String c : host.opts("cicssystem"))
		{
			String[] p = c.split(":");
			b.append("<cicssystem>").append(elem("name", p[0])).append(elem("ip", "127.0.0.1")).append(elem("port", p[1]))
				.append(elem("sysid", p[2])).append("</cicssystem>");
		}
		b.append("<enable><notify>Y</notify><mtask>Y</mtask><credentials>Y</credentials>")
			.append(elem("oidcard", host.opt("oidcard", "N"))).append("</enable>")
			.append(elem("inactivity", (int) Math.ceil(inactivityMinutes(host)))).append(elem("hostname", host.getSysid()))
			.append(elem("hostip", "127.0.0.1")).append("<lastrec>true</lastrec></getlist>");
		s.reply(b.toString());
	}

	private static double inactivityMinutes(StandInHost host)
	{
		return Double.parseDouble(host.opt("inactivity", "0"));
	}

	/** Pushes a timeout notification to each logged-on session idle past the inactivity time. */
	static void checkInactivity(StandInHost host)
	{
		double minutes = inactivityMinutes(host);
		if (minutes <= 0)
			return;
		long now = System.currentTimeMillis();
		for (Session s : host.sessions)
		{
			if (s.isLoggedOn() && !s.timeoutSent && now - s.lastRequest > minutes * 60000)
			{
				s.timeoutSent = true;
				try
				{
					s.push("<timeout><msg>TIMEOUT</msg><lastrec>true</lastrec></timeout>");
				}
				catch (Exception e)
				{
					s.close();
				}
			}
		}
	}
}
