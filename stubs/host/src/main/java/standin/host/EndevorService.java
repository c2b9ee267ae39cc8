/*
 * Part of the stand-in host (see StandInHost): the Endevor requests (<endevor><op>). The
 * source-management system is a host program that is not rebuilt; this plain stand-in keeps an
 * inventory under the root and answers from it:
 *   ROOT/endevor/<ENV>/<STAGE>/<SYSTEM>/<SUBSYS>/<TYPE>/<ELEMENT>   an element, one line a record
 *   .../<ELEMENT>.signout    the user the element is signed out to
 *   .../<ELEMENT>.generate   one line per generate (time, user, ccid, processor, comment)
 * Names are upper case; in list filters * matches any run of characters, % or ? one, empty or
 * left out all.
 * A failed action answers rc 1788 with reason endrc + endrsn, and endresults carry the same.
 */
package standin.host;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.TreeSet;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.w3c.dom.Element;

import static standin.host.Xml.elem;
import static standin.host.Xml.text;

public final class EndevorService
{
	private static final String[] LEVELS = { "env", "stage", "system", "subsys", "type", "member" };

	/** A refused action: endrc, endrsn and message. */
	private static final class Refused extends Exception
	{
		final String endrc, endrsn;

		Refused(String endrc, String endrsn, String message)
		{
			super(message);
			this.endrc = endrc;
			this.endrsn = endrsn;
		}
	}

	@FunctionalInterface
	private interface Action
	{
		/** Does the action and gives its messages (or lines); the first is the reply's endmsg. */
		List<String> run(Session s, Element op) throws Exception;
	}

	private EndevorService()
	{
	}

	public static void register(StandInHost host)
	{
		list(host, "listenv", "ENVIRONMENT", "env");
		list(host, "liststg", "STAGE", "env", "stage");
		list(host, "listsys", "SYSTEM", "env", "stage", "system");
		list(host, "listsbs", "SUBSYSTEM", "env", "stage", "system", "subsys");
		list(host, "listtyp", "TYPE", "env", "stage", "system", null, "type");
		list(host, "listelem", "ELEMENT", LEVELS);
		list(host, "listsignin", "ELEMENT", LEVELS);
		put(host, "display", EndevorService::display);
		put(host, "retrieve", EndevorService::retrieve);
		put(host, "addmem", EndevorService::addmem);
		put(host, "signmem", EndevorService::signmem);
		put(host, "genmembr", EndevorService::generate);
	}

	/**
	 * A list: the names found at the last level asked for, each once and sorted, or for elements
	 * one line each "ENV STAGE SYSTEM SUBSYS TYPE ELEMENT [SIGNED-OUT-TO]"; listsignin keeps those
	 * signed out to the request's userid, else to the user.
	 */
	private static void list(StandInHost host, String name, String what, String... fields)
	{
		host.handlers.put("endevor/" + name, (s, svc) ->
		{
			Element op = Xml.first(svc);
			boolean elements = fields.length == 6;
			String signedTo = !name.equals("listsignin") ? null : upper(text(op, "userid")).isEmpty() ? s.getUserId() : upper(text(op, "userid"));
			Path base = s.getHost().getRoot().resolve("endevor");
			Collection<String> lines = elements ? new ArrayList<>() : new TreeSet<>();
			for (Path p : find(base, op, fields))
			{
				String holder = elements ? holder(p) : "";
				if (signedTo == null || holder.equals(signedTo))
					lines.add(elements ? base.relativize(p).toString().replace(File.separatorChar, ' ') + (holder.isEmpty() ? "" : " " + holder)
						: p.getFileName().toString());
			}
			List<String> items = lines.stream().map(l -> "<endelement>" + elem("line", l) + "</endelement>").toList();
			reply(s, name, items, 0, "0000", "0000", items.size() + " " + what + "(S) FOUND");
		});
	}

	/** The paths that match the request's fields, level by level; a null field matches all. */
	private static List<Path> find(Path base, Element op, String... fields) throws Exception
	{
		List<Path> found = List.of(base);
		for (int i = 0; i < fields.length; i++)
		{
			String f = fields[i] == null ? "" : upper(text(op, fields[i]));
			Pattern p = JesService.pattern(f);
			boolean element = i == 5;
			List<Path> next = new ArrayList<>();
			for (Path d : found)
				if (Files.isDirectory(d))
					try (Stream<Path> st = Files.list(d))
					{
						st.filter(x -> element ? Files.isRegularFile(x) && !x.getFileName().toString().contains(".") : Files.isDirectory(x))
							.filter(x -> p.matcher(x.getFileName().toString()).matches()).sorted().forEach(next::add);
					}
			found = next;
		}
		return found;
	}

	/** An action on one element: display answers its lines, the others their messages. */
	private static void put(StandInHost host, String name, Action action)
	{
		host.handlers.put("endevor/" + name, (s, svc) ->
		{
			try
			{
				List<String> lines = action.run(s, Xml.first(svc));
				if (name.equals("display"))
					reply(s, name, lines, 0, "0000", "0000", lines.size() + " LINE(S)");
				else
					reply(s, name, List.of("<endelement>" + lines.stream().map(l -> elem("line", l)).collect(Collectors.joining()) + "</endelement>"), 0,
						"0000", "0000", lines.get(0));
			}
			catch (Refused r)
			{
				reply(s, name, List.of(), 1788, r.endrc, r.endrsn, r.getMessage());
			}
		});
	}

	/**
	 * Sends items (endelement XML; for display, lines) in parts of Session.PART, each part with its
	 * endresults; display's lines go in one endelement a part.
	 */
	private static void reply(Session s, String op, List<String> items, int rc, String endrc, String endrsn, String msg) throws Exception
	{
		boolean lines = op.equals("display");
		s.replyParts(lines ? items.stream().map(i -> elem("line", i)).toList() : items, (part, last) -> "<endevor><" + op + "><endresults>"
			+ elem("endrc", endrc) + elem("endrsn", endrsn) + elem("endmsg", msg) + (lines ? "<endelement>" + part + "</endelement>" : part)
			+ "</endresults>" + Xml.status(rc, endrc + endrsn) + elem("lastrec", last) + "</" + op + "></endevor>");
	}

	/** The element the request names (env, stage, system, subsys, type, member). */
	private static Path element(Session s, Element op, String stage) throws Refused
	{
		Path p = s.getHost().getRoot().resolve("endevor");
		for (String f : LEVELS)
		{
			String v = upper(f.equals("stage") && stage != null ? stage : text(op, f));
			if (v.isEmpty() || v.contains("*") || v.contains("/") || v.contains("\\") || v.contains("."))
				throw new Refused("0008", "0001", "INVALID " + f.toUpperCase() + " '" + v + "'");
			p = p.resolve(v);
		}
		return p;
	}

	private static Path existing(Session s, Element op) throws Refused
	{
		Path p = element(s, op, null);
		if (!Files.isRegularFile(p))
			throw new Refused("0008", "0002", "ELEMENT " + p.getFileName() + " NOT FOUND");
		return p;
	}

	private static Path beside(Path element, String suffix)
	{
		return element.resolveSibling(element.getFileName() + suffix);
	}

	/** The user the element is signed out to, or "". */
	private static String holder(Path element) throws Exception
	{
		Path p = beside(element, ".signout");
		return Files.exists(p) ? Files.readString(p, StandardCharsets.UTF_8).trim() : "";
	}

	/** Refuses an element signed out to another user unless the request says override Y. */
	private static void checkSignout(Session s, Element op, Path element) throws Exception
	{
		String holder = holder(element);
		if (!holder.isEmpty() && !holder.equals(s.getUserId()) && !"Y".equalsIgnoreCase(text(op, "override")))
			throw new Refused("0012", "0003", "ELEMENT " + element.getFileName() + " IS SIGNED OUT TO " + holder);
	}

	private static void signOut(Path element, String user) throws Exception
	{
		if (user.isEmpty())
			Files.deleteIfExists(beside(element, ".signout"));
		else
			Files.writeString(beside(element, ".signout"), user + "\n", StandardCharsets.UTF_8);
	}

	private static String upper(String v)
	{
		return v == null ? "" : v.trim().toUpperCase();
	}

	private static List<String> display(Session s, Element op) throws Exception
	{
		return Files.readAllLines(existing(s, op), StandardCharsets.UTF_8);
	}

	/** Copies the element to outdsn(tomember, else the element's name); signs it out unless signout N. */
	private static List<String> retrieve(Session s, Element op) throws Exception
	{
		Path p = existing(s, op);
		DatasetStore store = DatasetStore.of(s);
		String dsn = upper(text(op, "outdsn"));
		String member = upper(text(op, "tomember")).isEmpty() ? p.getFileName().toString() : upper(text(op, "tomember"));
		if (!store.isPds(dsn))
			throw new Refused("0008", "0004", "OUTPUT DATA SET " + dsn + " NOT FOUND");
		if (store.exists(dsn, member) && "N".equalsIgnoreCase(text(op, "replace")))
			throw new Refused("0008", "0005", "MEMBER " + dsn + "(" + member + ") EXISTS");
		boolean signout = !"N".equalsIgnoreCase(text(op, "signout"));
		if (signout)
			checkSignout(s, op, p);
		store.write(dsn, member, Files.readAllLines(p, StandardCharsets.UTF_8), s.getUserId());
		if (signout)
			signOut(p, s.getUserId());
		return List.of("ELEMENT " + p.getFileName() + " RETRIEVED TO " + dsn + "(" + member + ")");
	}

	/**
	 * Adds or updates the element at the environment's first stage from outdsn(member); with
	 * generate Y records a generate as genmembr does.
	 */
	private static List<String> addmem(Session s, Element op) throws Exception
	{
		Path env = s.getHost().getRoot().resolve("endevor").resolve(upper(text(op, "env")));
		String stage = null;
		if (Files.isDirectory(env))
			try (Stream<Path> st = Files.list(env))
			{
				stage = st.filter(Files::isDirectory).map(x -> x.getFileName().toString()).sorted().findFirst().orElse(null);
			}
		if (stage == null)
			throw new Refused("0008", "0006", "ENVIRONMENT " + env.getFileName() + " NOT DEFINED");
		Path p = element(s, op, stage);
		if (!Files.isDirectory(p.getParent()))
			throw new Refused("0008", "0006", "LOCATION " + env.getParent().relativize(p.getParent()).toString().replace(File.separatorChar, '/') + " NOT DEFINED");
		DatasetStore store = DatasetStore.of(s);
		String dsn = upper(text(op, "outdsn"));
		String member = p.getFileName().toString();
		if (!store.exists(dsn, member))
			throw new Refused("0008", "0007", "MEMBER " + dsn + "(" + member + ") NOT FOUND");
		checkSignout(s, op, p);
		boolean exists = Files.exists(p);
		Files.write(p, store.read(dsn, member), StandardCharsets.UTF_8);
		if ("Y".equalsIgnoreCase(text(op, "generate")))
			record(s, op, p);
		return List.of("ELEMENT " + member + (exists ? " UPDATED" : " ADDED") + " AT STAGE " + stage);
	}

	/** Signs the element in, or over to touserid when one is given. */
	private static List<String> signmem(Session s, Element op) throws Exception
	{
		Path p = existing(s, op);
		checkSignout(s, op, p);
		String to = upper(text(op, "touserid"));
		signOut(p, to);
		return List.of("ELEMENT " + p.getFileName() + (to.isEmpty() ? " SIGNED IN" : " SIGNED OUT TO " + to));
	}

	private static List<String> generate(Session s, Element op) throws Exception
	{
		Path p = existing(s, op);
		checkSignout(s, op, p);
		return record(s, op, p);
	}

	/** Records a generate beside the element and answers its messages (no processor runs). */
	private static List<String> record(Session s, Element op, Path p) throws Exception
	{
		String time = LocalDateTime.now().format(DatasetStore.TIME);
		String record = String.join(" ", time, s.getUserId(), upper(text(op, "ccid")), upper(text(op, "processor")), Objects.toString(text(op, "comment"), ""));
		Files.writeString(beside(p, ".generate"), record.strip() + "\n", StandardCharsets.UTF_8, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
		return List.of("ELEMENT " + p.getFileName() + " GENERATED", "GENERATED " + time + " BY " + s.getUserId());
	}
}
