/*
 * Part of the stand-in host (see StandInHost): the DDIO services under "ssas" - ddiobrowse,
 * ddiolist, ddiodelete, ddiolock, ddiounlock, ddiocreate - on DDIO files (compile listings) kept
 * under the root:
 *   ROOT/ddio/<DSN>/<MEMBER>     one listing, one line per listing line; a line "S|text" is a
 *                                source line, a line "##NAME" starts section NAME (up to the next
 *                                "##" line); browses show lines without these marks
 *   ROOT/ddio/<DSN>.properties   dbdsn (from create) and per member MEMBER.memnum, MEMBER.memrc,
 *                                MEMBER.language, MEMBER.memflag, MEMBER.compdate, MEMBER.comptime;
 *                                a member without a number gets the next free one when first
 *                                listed; date and time default to the file's, memsize is its lines
 * Errors: rc 8 with reason 17080002 no such DDIO file, 00000003 no such listing, member or
 * section, 00000004 the member is locked by another session (with its enqownerlist), 00000005
 * the DDIO file exists, 00000006 the member is not locked by this session. A member that fails
 * gives rc 4 overall with its reason.
 */
package standin.host;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.stream.Stream;

import org.w3c.dom.Element;

import static standin.host.DatasetService.NOT_FOUND;
import static standin.host.Xml.OK;
import static standin.host.Xml.elem;
import static standin.host.Xml.status;
import static standin.host.Xml.text;

public final class DdioService
{
	private static final String[] KEPT = { "memflag", "compdate", "comptime", "memrc", "language" };

	private DdioService()
	{
	}

	public static void register(StandInHost host)
	{
		put(host, "ddiobrowse", DdioService::browse);
		put(host, "ddiolist", DdioService::list);
		put(host, "ddiodelete", DdioService::delete);
		put(host, "ddiolock", DdioService::lock);
		put(host, "ddiounlock", DdioService::unlock);
		put(host, "ddiocreate", DdioService::create);
	}

	/** One DDIO file at a time: requests of several sessions do not interleave on the store. */
	private static void put(StandInHost host, String op, Handler h)
	{
		host.handlers.put("ssas/" + op, (s, svc) ->
		{
			synchronized (DdioService.class)
			{
				h.handle(s, Xml.first(svc));
			}
		});
	}

	/** A DDIO file: its folder and properties, its members by number. */
	private record Ddio(String dsn, Path dir, Path propsFile, Properties props, TreeMap<Integer, Path> members)
	{
		String get(Path member, String key)
		{
			return props.getProperty(member.getFileName() + "." + key);
		}

		String resource(int num)
		{
			return "DDIO " + dsn + "(" + num + ")";
		}
	}

	/** The DDIO file named in the request, or null when it does not exist. */
	private static Ddio open(Session s, Element op) throws IOException
	{
		String dsn = text(op, "dsn").trim().toUpperCase();
		Path ddio = s.getHost().getRoot().resolve("ddio");
		Path dir = ddio.resolve(dsn);
		if (!Files.isDirectory(dir))
			return null;
		Ddio d = new Ddio(dsn, dir, ddio.resolve(dsn + ".properties"), new Properties(), new TreeMap<>());
		if (Files.exists(d.propsFile))
			try (Reader r = Files.newBufferedReader(d.propsFile))
			{
				d.props.load(r);
			}
		List<Path> files;
		try (Stream<Path> list = Files.list(dir))
		{
			files = list.filter(Files::isRegularFile).sorted().toList();
		}
		int next = files.stream().map(f -> d.get(f, "memnum")).filter(n -> n != null).mapToInt(Integer::parseInt).max().orElse(0);
		boolean numbered = false;
		for (Path f : files)
		{
			if (d.get(f, "memnum") == null)
			{
				d.props.setProperty(f.getFileName() + ".memnum", String.valueOf(++next));
				numbered = true;
			}
			d.members.put(Integer.parseInt(d.get(f, "memnum")), f);
		}
		if (numbered)
			save(d);
		return d;
	}

	private static void save(Ddio d) throws IOException
	{
		try (Writer w = Files.newBufferedWriter(d.propsFile))
		{
			d.props.store(w, "DDIO file " + d.dsn);
		}
	}

	/** A listing by number (all of it, or its source lines), or a member's section by name. */
	private static void browse(Session s, Element op) throws Exception
	{
		Ddio d = open(s, op);
		String num = text(op, "listnum");
		Path member = d == null ? null : num != null ? d.members.get(Integer.parseInt(num.trim()))
				: d.members.values().stream().filter(f -> f.getFileName().toString().equals(text(op, "member").trim().toUpperCase()))
						.findFirst().orElse(null);
		if (member == null)
		{
			s.replyParts("ssas/ddiobrowse", List.of(), d == null ? NOT_FOUND : status(8, "00000003"));
			return;
		}
		boolean sourceOnly = "Y".equals(text(op, "sourceonly"));
		String section = num == null ? text(op, "section").trim() : null;
		boolean inSection = false, found = section == null;
		List<String> lines = new ArrayList<>();
		for (String line : Files.readAllLines(member))
		{
			if (line.startsWith("##"))
			{
				inSection = line.substring(2).trim().equals(section);
				found |= inSection;
				continue;
			}
			boolean source = line.startsWith("S|");
			if ((section == null || inSection) && (source || !sourceOnly))
				lines.add(elem("line", source ? line.substring(2) : line));
		}
		s.replyParts("ssas/ddiobrowse", lines, found ? OK : status(8, "00000003"));
	}

	private static void list(Session s, Element op) throws Exception
	{
		Ddio d = open(s, op);
		List<String> items = new ArrayList<>();
		if (d != null)
			for (Map.Entry<Integer, Path> e : d.members.entrySet())
			{
				Path f = e.getValue();
				String t = DatasetStore.date(Files.getLastModifiedTime(f), DatasetStore.TIME);
				Map<String, String> derived = Map.of("compdate", t.substring(0, 10), "comptime", t.substring(11));
				StringBuilder b = new StringBuilder("<ddiomem>").append(elem("name", f.getFileName())).append(elem("memnum", e.getKey()));
				for (String k : KEPT)
					if (d.get(f, k) != null || derived.containsKey(k))
						b.append(elem(k, d.get(f, k) != null ? d.get(f, k) : derived.get(k)));
				b.append(elem("memsize", Files.readAllLines(f).size()));
				if (d.props.getProperty("dbdsn") != null)
					b.append(elem("dbdsn", d.props.getProperty("dbdsn")));
				items.add(b.append("</ddiomem>").toString());
			}
		s.replyParts("ssas/ddiolist", items, d == null ? NOT_FOUND : OK);
	}

	private interface Action
	{
		/** The result's rc and reason (and enqownerlist) for one member. */
		String apply(Ddio d, int num, Path member) throws Exception;
	}

	/** Acts on each member of a member list request, reading its further messages up to ddmemcount. */
	private static void members(Session s, Element op, Action action) throws Exception
	{
		String svc = "ssas/" + op.getTagName();
		List<Element> mems = s.items(op, "ddmemcount", "ddmemlist").get("ddmemlist");
		Ddio d = open(s, op);
		if (d == null)
		{
			s.replyParts(svc, List.of(), NOT_FOUND);
			return;
		}
		List<String> results = new ArrayList<>();
		String overall = OK;
		for (Element m : mems)
		{
			int num = Integer.parseInt(text(m, "ddmemnum").trim());
			Path member = d.members.get(num);
			String result = member == null ? status(8, "00000003") : action.apply(d, num, member);
			if (!result.equals(OK) && overall == OK)
				overall = status(4, result.substring(result.indexOf("<reason>") + 8, result.indexOf("</reason>")));
			results.add("<results>" + elem("memnum", num) + result + "</results>");
		}
		s.replyParts(svc, results, overall);
	}

	/** Where a session keeps its lock key of a member (in Session.state). */
	private static String lockKey(String resource)
	{
		return "ddiolock " + resource;
	}

	/** A member locked by another session: rc 8 with its holder, else null. */
	private static String inUse(Session s, String resource)
	{
		Enqueues enq = s.getHost().enqueues;
		Session holder = enq.holder(resource);
		return holder == null || holder == s ? null : status(8, "00000004") + enq.ownerXml(resource);
	}

	private static void delete(Session s, Element op) throws Exception
	{
		members(s, op, (d, num, member) ->
		{
			String busy = inUse(s, d.resource(num));
			if (busy != null)
				return busy;
			Files.delete(member);
			String name = member.getFileName() + ".";
			d.props.keySet().removeIf(k -> k.toString().startsWith(name));
			save(d);
			Object key = s.state.remove(lockKey(d.resource(num)));
			if (key != null)
				s.getHost().enqueues.release(key.toString());
			return OK;
		});
	}

	private static void lock(Session s, Element op) throws Exception
	{
		members(s, op, (d, num, member) ->
		{
			String busy = inUse(s, d.resource(num));
			if (busy != null)
				return busy;
			if (!s.state.containsKey(lockKey(d.resource(num))))
				s.state.put(lockKey(d.resource(num)), s.getHost().enqueues.acquire(d.resource(num), s));
			return OK;
		});
	}

	private static void unlock(Session s, Element op) throws Exception
	{
		members(s, op, (d, num, member) ->
		{
			Object key = s.state.remove(lockKey(d.resource(num)));
			if (key == null)
				return status(8, "00000006");
			s.getHost().enqueues.release(key.toString());
			return OK;
		});
	}

	/** Creates the DDIO file (sd) as an empty folder; its database data set name (db) is kept as dbdsn. */
	private static void create(Session s, Element op) throws Exception
	{
		String dsn = text(Xml.children(op, "sd").get(0), "ddiofile").trim().toUpperCase();
		Path ddio = s.getHost().getRoot().resolve("ddio");
		String result = OK;
		if (Files.exists(ddio.resolve(dsn)))
			result = status(8, "00000005");
		else
		{
			Files.createDirectories(ddio.resolve(dsn));
			Properties p = new Properties();
			p.setProperty("dbdsn", text(Xml.children(op, "db").get(0), "ddiofile").trim().toUpperCase());
			save(new Ddio(dsn, ddio.resolve(dsn), ddio.resolve(dsn + ".properties"), p, null));
		}
		s.reply("<ssas><ddiocreate>" + result + "</ddiocreate></ssas>");
	}
}
