/*
 * Part of the stand-in host (see StandInHost): the JES services - submit, spool (joblist, ddlist,
 * view, jobstatus, errorinfo), sdsb/sj, the job commands cmd/purge, cancel, holdjob and
 * releasejob, and runuser (a user task, queued as a job) - over a plain job queue kept in memory
 * per host. No program is run: a submitted job ends at once in the output queue, its spool written
 * from its JCL, its compile diagnostics read from the compiler messages in its in-stream data
 * (MESSAGE below).
 */
package standin.host;

import java.io.IOException;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.w3c.dom.Element;

import static standin.host.DatasetService.NOT_FOUND;
import static standin.host.Xml.OK;
import static standin.host.Xml.elem;
import static standin.host.Xml.status;
import static standin.host.Xml.text;

public final class JesService
{
	/** A JCL whose first statement is not a JOB statement. */
	private static final String NO_JOB_STATEMENT = status(8, "00000020");
	/** No such job (name and id), DD, data set or member. */
	private static final String JOB_NOT_FOUND = status(8, "00000024");
	private static final Pattern JOB = Pattern.compile("//([A-Z$#@][A-Z0-9$#@]{0,7})\\s+JOB(\\s.*)?");
	private static final Pattern EXEC = Pattern.compile("//(\\S*)\\s+EXEC(\\s.*)?");
	private static final Pattern IN_STREAM = Pattern.compile("//(\\S*)\\s+DD\\s+(\\*|DATA)([,\\s].*)?");
	/** A compiler message: an optional source record number, a message id ending in its severity (I W E S U), the text. */
	private static final Pattern MESSAGE = Pattern.compile("\\s*(?:(\\d+)\\s+)?([A-Z]{3}[A-Z0-9]*\\d-?([IWESU]))\\s+(.*)");
	private static final DateTimeFormatter LOG_TIME = DateTimeFormatter.ofPattern("HH.mm.ss"), TIME = DateTimeFormatter.ofPattern("HH:mm:ss");

	private record Diagnostic(String dsid, String xml)
	{
	}

	/** A spool data set: the JES ones have dsids 2, 3, 4, the in-stream ones 101, 102, ... */
	private record SpoolDataSet(String dd, String step, int dsid, List<String> lines)
	{
	}

	private static final class Job
	{
		String name, id, owner, jobClass, msgClass;
		List<String> jcl;
		LocalDateTime at = LocalDateTime.now();
		int cc;
		volatile boolean held;
		final List<SpoolDataSet> spool = new ArrayList<>();
		final List<Diagnostic> diagnostics = new ArrayList<>();
	}

	private final StandInHost host;
	/** The queue by job id; ids grow, so this is submission order. */
	private final Map<String, Job> queue = new ConcurrentSkipListMap<>();

	private JesService(StandInHost host)
	{
		this.host = host;
	}

	public static void register(StandInHost host)
	{
		JesService jes = new JesService(host);
		host.handlers.put("submit", jes::submit);
		host.handlers.put("spool/joblist", jes::jobList);
		host.handlers.put("spool/ddlist", jes::ddList);
		host.handlers.put("spool/view", jes::view);
		host.handlers.put("spool/jobstatus", jes::jobStatus);
		host.handlers.put("spool/errorinfo", jes::errorInfo);
		host.handlers.put("sdsb/sj", jes::jcl);
		for (String op : List.of("purge", "cancel", "holdjob", "releasejob"))
			host.handlers.put("cmd/" + op, jes::command);
		host.handlers.put("runuser", jes::runUser);
	}

	/** A user task: a job named after the procedure, one step running the program. */
	private void runUser(Session s, Element svc) throws Exception
	{
		Job j = run(List.of("//" + String.valueOf(text(svc, "proc")).trim().toUpperCase() + " JOB",
			"//STEP1    EXEC PGM=" + String.valueOf(text(svc, "pgm")).trim().toUpperCase()), s.getUserId());
		s.reply("<runuser>" + (j == null ? NO_JOB_STATEMENT : OK + elem("jobid", j.id)) + "</runuser>");
	}

	/** JCL from a data set (member), or as lines in one or more messages up to lastrec TRUE. */
	private void submit(Session s, Element svc) throws Exception
	{
		List<String> jcl = new ArrayList<>();
		String dsn = text(svc, "dsn"), member = text(svc, "member");
		if (dsn != null)
		{
			DatasetStore store = DatasetStore.of(s);
			if (!store.exists(dsn, member))
			{
				s.reply("<submit>" + NOT_FOUND + "</submit>");
				return;
			}
			jcl.addAll(store.read(dsn, member));
		}
		else
			jcl.addAll(s.lines(svc));
		Job j = run(jcl, s.getUserId());
		s.reply("<submit>" + (j == null ? NO_JOB_STATEMENT : OK + elem("jobname", j.name) + elem("jobid", j.id)) + "</submit>");
	}

	/** Queues the job and writes its spool and diagnostics; null when the JCL has no JOB statement. */
	private Job run(List<String> jcl, String owner)
	{
		Matcher m = JOB.matcher(jcl.stream().filter(l -> l.startsWith("//") && !l.startsWith("//*")).findFirst().orElse(""));
		if (!m.matches())
			return null;
		Job j = new Job();
		j.name = m.group(1);
		j.id = String.format("JOB%05d", host.nextNumber());
		j.owner = owner;
		j.jcl = jcl;
		j.jobClass = parameter(m.group(2), "CLASS");
		j.msgClass = parameter(m.group(2), "MSGCLASS");
		List<String> numbered = new ArrayList<>(), steps = new ArrayList<>();
		List<Integer> codes = new ArrayList<>();
		List<SpoolDataSet> inStream = new ArrayList<>();
		boolean inData = false, star = false;
		int dsid = 100, record = 0;
		for (int i = 0; i < jcl.size(); i++)
		{
			String l = jcl.get(i);
			if (inData && !l.startsWith("/*") && !(star && l.startsWith("//")))
			{
				record++;
				inStream.get(inStream.size() - 1).lines().add(l);
				Matcher d = MESSAGE.matcher(l);
				if (d.matches())
				{
					int rc = "IWESU".indexOf(d.group(3)) * 4;
					j.cc = Math.max(j.cc, rc);
					if (!codes.isEmpty())
						codes.set(codes.size() - 1, Math.max(rc, codes.get(codes.size() - 1)));
					j.diagnostics.add(new Diagnostic(String.valueOf(dsid), "<diagnostics>" + (d.group(1) == null ? "" : elem("record", d.group(1)))
						+ elem("jesline", i + 1) + elem("listingfile", dsid) + elem("listingline", record) + elem("severity", d.group(3))
						+ elem("message", d.group(2) + " " + d.group(4)) + "</diagnostics>"));
				}
				continue;
			}
			inData = false;
			if (!l.startsWith("//"))
				continue;
			numbered.add(String.format("%10d %s", numbered.size() + 1, l));
			Matcher e = EXEC.matcher(l);
			if (e.matches())
			{
				steps.add(e.group(1));
				codes.add(0);
			}
			Matcher d = IN_STREAM.matcher(l);
			if (d.matches())
			{
				inData = true;
				star = d.group(2).equals("*");
				dsid++;
				record = 0;
				inStream.add(new SpoolDataSet(d.group(1), steps.isEmpty() ? "" : steps.get(steps.size() - 1), dsid, new ArrayList<>()));
			}
		}
		String time = j.at.format(LOG_TIME);
		j.spool.add(new SpoolDataSet("JESMSGLG", "JES2", 2, List.of(
			String.format(" %s %s  $HASP373 %-8s STARTED - CLASS %s - SYS %s", time, j.id, j.name, j.jobClass, host.getSysid()),
			String.format(" %s %s  $HASP395 %-8s ENDED - RC=%04d", time, j.id, j.name, j.cc))));
		j.spool.add(new SpoolDataSet("JESJCL", "JES2", 3, numbered));
		List<String> messages = new ArrayList<>();
		for (int i = 0; i < steps.size(); i++)
			messages.add(String.format("IEF142I %s %s - STEP WAS EXECUTED - COND CODE %04d", j.name, steps.get(i), codes.get(i)));
		j.spool.add(new SpoolDataSet("JESYSMSG", "JES2", 4, messages));
		j.spool.addAll(inStream);
		queue.put(j.id, j);
		return j;
	}

	/** A one-character JOB statement parameter (CLASS=, MSGCLASS=), A when not given. */
	private static String parameter(String operands, String name)
	{
		Matcher m = Pattern.compile("[\\s,]" + name + "=([A-Z0-9$#@])").matcher(operands == null ? "" : operands);
		return m.find() ? m.group(1) : "A";
	}

	/** The job with the request's jobid and (when given) jobname, or null. */
	private Job find(Element request)
	{
		Job j = queue.get(String.valueOf(text(request, "jobid")).trim().toUpperCase());
		String name = text(request, "jobname");
		return j == null || name == null || j.name.equalsIgnoreCase(name.trim()) ? j : null;
	}

	private static String state(Job j)
	{
		return j.held ? "HELD" : "OUTPUT";
	}

	/** Jobs by name and owner patterns (* any characters, % or ? one; none matches all) and job id. */
	private void jobList(Session s, Element svc) throws Exception
	{
		Element r = Xml.first(svc);
		Pattern prefix = pattern(text(r, "prefix")), owner = pattern(text(r, "owner"));
		String id = text(r, "jobid");
		List<String> items = new ArrayList<>();
		for (Job j : queue.values())
		{
			if (!prefix.matcher(j.name).matches() || !owner.matcher(j.owner).matches() || (id != null && !id.isBlank() && !id.trim().equalsIgnoreCase(j.id)))
				continue;
			String date = "<date>" + j.at.format(DatasetStore.DATE) + "</date><time>" + j.at.format(TIME) + "</time>";
			items.add("<job>" + elem("jobname", j.name) + elem("jobid", j.id) + elem("jobowner", j.owner) + elem("jobclass", j.jobClass)
				+ elem("status", state(j)) + elem("jobrc", String.format("CC %04d", j.cc)) + elem("jobcmpcd", j.cc)
				+ elem("executionsystem", host.getSysid()) + "<timestamps><input>" + date + "</input><start>" + date + "</start><end>"
				+ date + "</end></timestamps></job>");
		}
		parts(s, "spool", "joblist", items);
	}

	/** A name filter, any case: * any characters, % or ? one; blank or null matches all. */
	static Pattern pattern(String p)
	{
		StringBuilder b = new StringBuilder();
		for (char c : (p == null || p.isBlank() ? "*" : p.trim()).toCharArray())
			b.append(c == '*' ? ".*" : c == '%' || c == '?' ? "." : Pattern.quote(String.valueOf(c)));
		return Pattern.compile(b.toString(), Pattern.CASE_INSENSITIVE);
	}

	private void ddList(Session s, Element svc) throws Exception
	{
		Job j = find(Xml.first(svc));
		if (j == null)
		{
			error(s, JOB_NOT_FOUND);
			return;
		}
		List<String> items = new ArrayList<>();
		for (SpoolDataSet d : j.spool)
			items.add("<dd>" + elem("ddname", d.dd()) + elem("stepname", d.step()) + elem("class", j.msgClass)
				+ elem("lines", d.lines().size()) + elem("dsid", d.dsid()) + "</dd>");
		parts(s, "spool", "ddlist", items);
	}

	/**
	 * The whole spool, or the data set of dsid (jesrefresh/jesdsid when paging), else the DDs named jesdd, from
	 * line jescount (0 first) for numLines lines, in parts; totalrecs the lines of the selection.
	 */
	private void view(Session s, Element svc) throws Exception
	{
		Element v = Xml.first(svc);
		Job j = find(v);
		Element refresh = Xml.children(v, "jesrefresh").stream().findFirst().orElse(null);
		String dd = text(v, "jesdd"), dsid = refresh == null ? text(v, "dsid") : text(refresh, "jesdsid");
		dsid = dsid == null || dsid.equals("null") ? null : dsid.trim();
		List<String> lines = null;
		for (SpoolDataSet d : j == null ? List.<SpoolDataSet>of() : j.spool)
			if (dsid != null ? String.valueOf(d.dsid()).equals(dsid) : dd == null || d.dd().equals(dd))
			{
				lines = lines == null ? new ArrayList<>() : lines;
				lines.addAll(d.lines());
			}
		if (lines == null)
		{
			error(s, JOB_NOT_FOUND);
			return;
		}
		String count = text(v, "numLines");
		int end = count == null ? lines.size() : Math.min(lines.size(), Integer.parseInt(count.trim()) + start(refresh));
		List<String> items = new ArrayList<>(List.of(elem("totalrecs", lines.size())));
		lines.subList(Math.min(start(refresh), end), end).forEach(l -> items.add(elem("line", l)));
		parts(s, "spool", "view", items);
	}

	private static int start(Element refresh)
	{
		return refresh == null ? 0 : Integer.parseInt(text(refresh, "jescount").trim());
	}

	private void jobStatus(Session s, Element svc) throws Exception
	{
		Job j = find(Xml.first(svc));
		s.reply("<spool>" + (j == null ? JOB_NOT_FOUND : elem("jobinfo", String.format("%s CC %04d", state(j), j.cc)) + OK) + "</spool>");
	}

	/** The job's diagnostics, those of one in-stream data set when dsid is given. */
	private void errorInfo(Session s, Element svc) throws Exception
	{
		Element r = Xml.first(svc);
		Job j = find(r);
		String dsid = text(r, "dsid");
		if (j == null)
			error(s, JOB_NOT_FOUND);
		else
			parts(s, "spool", "errorinfo", j.diagnostics.stream().filter(d -> dsid == null || d.dsid().equals(dsid.trim())).map(Diagnostic::xml).toList());
	}

	/** The JCL as submitted, in parts. */
	private void jcl(Session s, Element svc) throws Exception
	{
		Job j = find(Xml.first(svc));
		if (j == null)
			s.reply("<sdsb>" + JOB_NOT_FOUND + "<lastrec>true</lastrec></sdsb>");
		else
			parts(s, "sdsb", "sj", j.jcl.stream().map(l -> elem("line", l)).toList());
	}

	/** Hold and release set the job's state; cancel and purge take it off the queue. */
	private void command(Session s, Element svc) throws Exception
	{
		Element op = Xml.first(svc);
		Job j = find(op);
		if (j != null)
		{
			switch (op.getTagName())
			{
				case "holdjob" -> j.held = true;
				case "releasejob" -> j.held = false;
				default -> queue.remove(j.id);
			}
		}
		s.reply("<cmd>" + (j == null ? JOB_NOT_FOUND : OK) + "</cmd>");
	}

	private static void error(Session s, String status) throws IOException
	{
		s.reply("<spool>" + status + "<lastrec>true</lastrec></spool>");
	}

	/** A reply in parts of Session.PART items: {@code <svc><op>items</op>status lastrec</svc>}. */
	private static void parts(Session s, String svc, String op, List<String> items) throws IOException
	{
		s.replyParts(items, (part, last) -> "<" + svc + "><" + op + ">" + part + "</" + op + ">" + OK + elem("lastrec", last) + "</" + svc + ">");
	}
}
