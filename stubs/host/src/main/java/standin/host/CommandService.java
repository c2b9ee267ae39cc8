/*
 * Part of the stand-in host (see StandInHost): commands and administration - TSO commands
 * (tsocmd: LISTCAT/LISTC, TIME, SEND; cancel), z/OS console commands (cmd/syscmd: D T, D A,L; the
 * output is pushed as an ntfy), JCL parsing (ssas/jclparse), the maintenance level and the TP trace
 * (admin), the extended trace (exttrace), cease, launch (the debugger is not rebuilt: a plain
 * stand-in checks the request's required fields) and the usage log (writeroi, ROOT/usage.log).
 */
package standin.host;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.TreeSet;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.w3c.dom.Element;

import static standin.host.Xml.OK;
import static standin.host.Xml.elem;
import static standin.host.Xml.first;
import static standin.host.Xml.status;
import static standin.host.Xml.text;

public final class CommandService
{
	private static final String LAST = "<lastrec>true</lastrec>";
	private static final DateTimeFormatter CLOCK = DateTimeFormatter.ofPattern("HH:mm:ss.SSS");
	private static final Pattern LEVEL = Pattern.compile("LEVEL\\(([^)]*)\\)", Pattern.CASE_INSENSITIVE);
	private static final Pattern SEND = Pattern.compile("SEND\\s+'((?:[^']|'')*)'\\s+USER\\(([^)]*)\\)", Pattern.CASE_INSENSITIVE);
	/** A JCL statement: //name operation operands. */
	private static final Pattern STATEMENT = Pattern.compile("//(\\S*)\\s+(\\S+)\\s*(\\S*).*");
	private static final Pattern PGM = Pattern.compile("PGM=([^,\\s]+)");
	private static final List<String> TSO_BATCH = List.of("IKJEFT01", "IKJEFT1A", "IKJEFT1B");
	private static final List<String> LAUNCH_FIELDS = List.of("ip", "port", "user", "delete");

	private CommandService()
	{
	}

	public static void register(StandInHost host)
	{
		List<String> journal = new CopyOnWriteArrayList<>();
		AtomicBoolean journaling = new AtomicBoolean();
		// "*" is no service: Session.dispatch hands it every request a handler serves
		host.handlers.put("*", (s, svc) -> trace(s, svc, journaling.get() ? journal : null));
		host.handlers.put("tsocmd/command", CommandService::tsoCommand);
		host.handlers.put("tsocmd/cancel", CommandService::tsoCancel);
		host.handlers.put("cmd/syscmd", CommandService::syscmd);
		host.handlers.put("ssas/jclparse", CommandService::jclparse);
		host.handlers.put("admin/maintlevel", CommandService::maintlevel);
		host.handlers.put("admin/tptrace", CommandService::tptrace);
		host.handlers.put("exttrace/trstart", (s, svc) ->
		{
			journal.clear();
			journaling.set(true);
			s.reply("<exttrace>" + OK + LAST + "</exttrace>");
		});
		host.handlers.put("exttrace/trstop", (s, svc) ->
		{
			journaling.set(false);
			s.reply("<exttrace>" + OK + LAST + "</exttrace>");
		});
		host.handlers.put("exttrace/trcapture", (s, svc) -> s.replyParts("exttrace", journal.stream().map(j -> elem("journal", j)).toList(), OK));
		host.handlers.put("cease", CommandService::cease);
		host.handlers.put("launch", CommandService::launch);
		host.handlers.put("writeroi", CommandService::writeroi);
	}

	/** Records a request in its session's TP trace and, while the extended trace runs, in the journal. */
	private static void trace(Session s, Element svc, List<String> journal)
	{
		Element op = first(svc);
		String service = svc.getTagName();
		if (op != null && s.getHost().handlers.containsKey(service + "/" + op.getTagName()))
			service += "/" + op.getTagName();
		String user = s.getUserId() == null ? "" : s.getUserId();
		String time = LocalDateTime.now().format(CLOCK);
		List<String[]> trace = tpTrace(s);
		trace.add(new String[] { String.valueOf(trace.size() + 1), service, user, time });
		if (journal != null)
			journal.add(String.format("%s TP%04d %s %s", time, s.getTpid(), user, service));
	}

	@SuppressWarnings("unchecked")
	private static List<String[]> tpTrace(Session s)
	{
		return (List<String[]>) s.state.computeIfAbsent("tptrace", k -> new CopyOnWriteArrayList<String[]>());
	}

	private static Session session(StandInHost host, String tpid)
	{
		return host.sessions.stream().filter(t -> tpid != null && tpid.trim().equals(String.format("%04d", t.getTpid()))).findFirst().orElse(null);
	}

	private static void tsoCommand(Session s, Element svc) throws Exception
	{
		String command = text(svc, "command").trim();
		String verb = command.split("\\s+")[0].toUpperCase();
		List<String> lines = new ArrayList<>();
		int rc = 0;
		switch (verb)
		{
			case "LISTCAT", "LISTC" ->
			{
				Matcher m = LEVEL.matcher(command);
				String level = m.find() ? m.group(1).trim().toUpperCase() : s.getUserId();
				DatasetStore.of(s).list(level + ".**").forEach(d -> lines.add("NONVSAM ------- " + d));
				if (lines.isEmpty())
				{
					lines.add("IDC3012I ENTRY " + level + " NOT FOUND");
					rc = 4;
				}
			}
			case "TIME" -> lines.add("IKJ56650I TIME-" + LocalDateTime.now().format(DateTimeFormatter.ofPattern("hh:mm:ss a. MMMM d,yyyy", Locale.US)).toUpperCase());
			case "SEND" -> rc = send(s, command, lines);
			default ->
			{
				lines.add("IKJ56500I COMMAND " + verb + " NOT FOUND");
				rc = 12;
			}
		}
		s.reply("<tsocmd>" + lines.stream().map(l -> elem("tsoline", l)).collect(Collectors.joining()) + status(rc, "00000000") + LAST + "</tsocmd>");
	}

	/** SEND 'text' USER(a[,b]): an ntfy message to each session of those users that asked for notifications in its hello. */
	private static int send(Session s, String command, List<String> lines)
	{
		Matcher m = SEND.matcher(command);
		if (!m.find())
		{
			lines.add("IKJ56712I INVALID SEND OPERANDS");
			return 12;
		}
		String ntfy = "<ntfy>" + elem("msg", m.group(1).replace("''", "'")) + LAST + "</ntfy>";
		int rc = 0;
		for (String user : m.group(2).trim().toUpperCase().split("[,\\s]+"))
		{
			int sent = 0;
			for (Session to : s.getHost().sessions)
			{
				if (!user.equals(to.getUserId()) || !to.state.containsKey("notify"))
					continue;
				try
				{
					to.push(ntfy);
					sent++;
				}
				catch (IOException e)
				{
					to.close();
				}
			}
			if (sent == 0)
			{
				lines.add("IKJ56253I USER " + user + " NOT LOGGED ON, MESSAGE CANCELLED");
				rc = 4;
			}
		}
		return rc;
	}

	/** Cancels the TSO command run by a job: here the host's own job, whose commands end at once. */
	private static void tsoCancel(Session s, Element svc) throws IOException
	{
		Element c = first(svc);
		String job = text(c, "jobname") + "(" + text(c, "jobid") + ")";
		boolean ours = job.equals(s.getJobName() + "(" + s.getJobId() + ")");
		s.reply("<tsocmd>" + (ours ? OK : elem("tsoline", "JOB " + job + " NOT FOUND") + status(8, "00000004")) + LAST + "</tsocmd>");
	}

	/** Answers with the command id, then pushes the command's output lines as an ntfy. */
	private static void syscmd(Session s, Element svc) throws IOException
	{
		String command = text(svc, "syscmd").trim().toUpperCase().replaceAll("\\s+", " ");
		int id = s.getHost().nextNumber();
		s.reply("<cmd>" + OK + elem("cmdid", id) + LAST + "</cmd>");
		LocalDateTime now = LocalDateTime.now();
		String stamp = now.format(DateTimeFormatter.ofPattern("HH.mm.ss yyyy.DDD"));
		List<String> lines = new ArrayList<>();
		if (command.equals("D T"))
			lines.add("IEE136I LOCAL: TIME=" + stamp.replace(" ", " DATE="));
		else if (command.equals("D A,L"))
		{
			lines.add("IEE114I " + stamp + " ACTIVITY");
			s.getHost().sessions.stream().filter(Session::isLoggedOn).sorted(Comparator.comparingInt(Session::getTpid))
				.forEach(a -> lines.add(String.format(" %-8s %-8s TP%04d", a.getJobName(), a.getUserId(), a.getTpid())));
		}
		else
			lines.add("IEE305I " + command + " COMMAND INVALID");
		s.push("<ntfy><syscmd>" + lines.stream().map(l -> elem("line", l)).collect(Collectors.joining()) + elem("cmdid", id) + "</syscmd>" + LAST + "</ntfy>");
	}

	private static void jclparse(Session s, Element svc) throws IOException
	{
		Element req = first(svc);
		String dsn = text(req, "dsn");
		String member = text(req, "member");
		DatasetStore store = DatasetStore.of(s);
		if (!store.exists(dsn, member))
			s.reply("<ssas>" + DatasetService.NOT_FOUND + "</ssas>"); // data set or member not found
		else
			s.reply("<ssas>" + OK + "<jclparse>" + parseJcl(store.read(dsn, member)) + LAST + "</jclparse></ssas>");
	}

	/**
	 * The job name and one step per EXEC (name, program; DB2 when the TSO batch monitor runs a DSN
	 * command from its in-stream data, IMS for the region controller), or a parser error naming the
	 * line where the JOB statement is missing.
	 */
	private static String parseJcl(List<String> jcl)
	{
		String job = null;
		int firstLine = 0;
		List<String[]> steps = new ArrayList<>();
		for (int i = 0; i < jcl.size(); i++)
		{
			String line = jcl.get(i);
			Matcher m = STATEMENT.matcher(line);
			if (!line.startsWith("//"))
			{
				String[] step = steps.isEmpty() ? null : steps.get(steps.size() - 1);
				if (step != null && TSO_BATCH.contains(step[1]) && line.trim().matches("DSN\\b.*"))
					step[2] = "Y";
				continue;
			}
			if (line.startsWith("//*") || !m.matches())
				continue;
			if (firstLine == 0)
				firstLine = i + 1;
			if (m.group(2).equals("JOB") && job == null)
				job = m.group(1);
			else if (m.group(2).equals("EXEC"))
			{
				Matcher p = PGM.matcher(m.group(3));
				String pgm = p.find() ? p.group(1) : "";
				steps.add(new String[] { m.group(1), pgm, "N", pgm.equals("DFSRRC00") ? "Y" : "N" });
			}
		}
		if (job == null)
			return status(8, "00000008") + "<parsermsgblock><parsererror>" + status(8, "00000008")
				+ elem("message", "LINE " + Math.max(1, firstLine) + ": JOB STATEMENT MISSING") + "</parsererror></parsermsgblock>";
		return OK + "<jobdesc>" + elem("jobname", job) + steps.stream().map(st -> "<step>" + elem("stepname", st[0]) + elem("pgm", st[1])
			+ elem("db2", st[2]) + elem("ims", st[3]) + "</step>").collect(Collectors.joining()) + "</jobdesc>";
	}

	/** The stand-in's modules: the host itself and each area class that serves requests. */
	private static void maintlevel(Session s, Element svc) throws IOException
	{
		TreeSet<String> modules = new TreeSet<>();
		for (Handler h : s.getHost().handlers.values())
		{
			String name = h.getClass().getName();
			name = name.substring(0, name.indexOf('$') < 0 ? name.length() : name.indexOf('$'));
			modules.add(name.substring(name.lastIndexOf('.') + 1));
		}
		s.reply("<maintlevel>" + OK + elem("modlevel", "StandInHost " + StandInHost.VERSION + " " + StandInHost.LEVEL)
			+ modules.stream().map(m -> elem("modlevel", m + " " + StandInHost.LEVEL)).collect(Collectors.joining()) + "</maintlevel>");
	}

	private static void tptrace(Session s, Element svc) throws IOException
	{
		Session t = session(s.getHost(), text(first(svc), "tpid"));
		if (t == null)
		{
			s.reply("<tptrace>" + status(8, "00000004") + "</tptrace>"); // no such TP
			return;
		}
		s.reply("<tptrace>" + OK + tpTrace(t).stream().map(e -> "<traceentry>" + elem("traceid", e[0]) + elem("trp1", e[1])
			+ elem("trp2", e[2]) + elem("trchar", e[3]) + "</traceentry>").collect(Collectors.joining()) + "</tptrace>");
	}

	/** Ends a task (tpid and taskid) made by createtask, or a session's logon and enqueues (tpid alone). */
	private static void cease(Session s, Element svc) throws IOException
	{
		Session t = session(s.getHost(), text(svc, "tpid"));
		String task = text(svc, "taskid");
		boolean endSession = t != null && (task == null || task.isBlank());
		boolean ended = endSession || t != null && t.state.remove("task " + task.trim()) != null;
		s.reply("<cease>" + (ended ? OK : status(8, "00000004")) + "</cease>"); // 8: no such TP or task
		if (endSession)
		{
			t.setUserId(null); // logged off: its next request fails (rc 8, reason 0000000A)
			s.getHost().enqueues.releaseAll(t);
		}
	}

	/** The debugger is not rebuilt: rc 0 when the mbf has its required fields, else rc 8. */
	private static void launch(Session s, Element svc) throws IOException
	{
		Element mbf = Xml.children(svc, "mbf").stream().findFirst().orElse(null);
		boolean ok = mbf != null && LAUNCH_FIELDS.stream().noneMatch(f -> blank(text(mbf, f)))
			&& (!blank(text(mbf, "pgm")) || mbf.getElementsByTagName("imspgm").getLength() > 0);
		s.reply("<launch>" + (ok ? OK : status(8, "00000001")) + "</launch>"); // 8: a required field is missing
	}

	private static boolean blank(String text)
	{
		return text == null || text.isBlank();
	}

	/** Appends one tab-separated line per event to ROOT/usage.log. */
	private static void writeroi(Session s, Element svc) throws IOException
	{
		String prefix = String.join("\t", LocalDateTime.now().withNano(0).toString(), s.getUserId(), text(svc, "lmprodname"),
			text(svc, "lmprodcode"), text(svc, "lmprodrel"));
		List<String> lines = Xml.children(svc, "event").stream().map(e -> prefix + "\t" + text(e, "name")).toList();
		synchronized (CommandService.class)
		{
			Files.write(s.getHost().getRoot().resolve("usage.log"), lines, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
		}
		s.reply("<writeroi>" + OK + "</writeroi>");
	}
}
