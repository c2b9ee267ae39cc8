/*
 * Part of the stand-in host (see StandInHost): data set administration on the data set store
 * (DatasetStore) - deleteds, deletemem, hdelete, recall, renameds, renamemem, allocds, allocvsam,
 * catlgds, uncatlgds, compress, copy, move, xcopy and gdg define, alter, deletegdg.
 *   Migrated data sets lie in ROOT/migrated, uncataloged ones in ROOT/uncataloged; a name kept
 *   there is taken until the data set is recalled, cataloged or deleted.
 *   A GDG base has no records, only attributes (genlimit, scratch, empty, fifo, gdgpurge,
 *   extended, gdgowner, altdate); its generations are the data sets BASE.GnnnnV00. Past the limit
 *   the oldest roll off: deleted when scratch is Y, else uncataloged.
 *   A VSAM cluster is a sequential entry (its records) with dsorg VS; the values given for its
 *   cluster, data and index components are kept as attributes "cluster/NAME", "datacomp/NAME"...
 *   xcopy copies on this host when the target named is its own address and port; it refuses
 *   any other target, and target credentials a login would refuse (with the login's error).
 */
package standin.host;

import java.io.IOException;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.w3c.dom.Element;

import static standin.host.DatasetService.NOT_FOUND;
import static standin.host.DatasetService.resource;
import static standin.host.DatasetService.upper;
import static standin.host.Xml.OK;
import static standin.host.Xml.children;
import static standin.host.Xml.elem;
import static standin.host.Xml.first;
import static standin.host.Xml.status;
import static standin.host.Xml.text;

public final class DatasetAdminService
{
	/** Some items of a list failed; each one's result tells why. */
	private static final String SOME_FAILED = status(4, "00000000");
	/** The name is taken by a data set, member or GDG. */
	private static final String EXISTS = status(8, "17080004");
	/** The GDG still has generations and force was not asked. */
	private static final String HAS_GENERATIONS = status(8, "17080006");
	/** Not a valid data set or member name. */
	private static final String INVALID = status(8, "17080008");
	/** xcopy to a host other than this one. */
	private static final String REFUSED = status(8, "1708000A");
	/** Held by another session's enqueue; the enqownerlist follows. */
	private static final String IN_USE = status(540, "00000000");
	private static final Pattern DSN = Pattern.compile("[A-Z#@$][A-Z0-9#@$-]{0,7}(\\.[A-Z#@$][A-Z0-9#@$-]{0,7})*");
	private static final Pattern GDS = Pattern.compile("(.+)\\(\\+1\\)");
	/** The date form of a GDG's altdate. */
	private static final DateTimeFormatter ALTERED = DateTimeFormatter.ofPattern("yyyy MMM dd", Locale.ENGLISH);
	/** Allocation values kept under the names dsinfo gives them. */
	private static final Map<String, String> ALLOCATED_AS = Map.of("space", "allocationtype", "primary", "firstextentunits",
		"secondary", "secondaryunits", "dirblks", "maxdirblks", "expdt", "expires");
	private static final List<String> COMPONENTS = List.of("cluster", "datacomp", "indexcomp");
	private static final List<String> GDG_KEYS = List.of("genlimit", "empty", "scratch", "fifo", "gdgpurge", "extended", "gdgowner", "altdate");

	private DatasetAdminService()
	{
	}

	private interface Item
	{
		/** The results element for one item of a list request. */
		String run(DatasetStore st, Element item) throws Exception;
	}

	public static void register(StandInHost host)
	{
		host.handlers.put("deleteds", (s, svc) -> each(s, svc, "dscount", "dsname", false, (st, e) ->
		{
			String dsn = upper(e.getTextContent()), owner;
			if (!valid(dsn) || !st.exists(dsn))
				return result(dsn, null, "not_found", NOT_FOUND);
			if (!(owner = held(s, st, dsn, null)).isEmpty())
				return result(dsn, null, "in_use", IN_USE + owner);
			st.delete(dsn, null);
			return result(dsn, null, "deleted", OK);
		}));
		host.handlers.put("deletemem", (s, svc) ->
		{
			String dsn = upper(text(svc, "dsn"));
			each(s, svc, "memcount", "pdsmem", true, (st, e) ->
			{
				String m = upper(e.getTextContent()), owner;
				if (!validMember(m) || !st.exists(dsn, m))
					return result(m, null, "not_found", NOT_FOUND);
				if (!(owner = held(s, st, dsn, m)).isEmpty())
					return result(m, null, "in_use", IN_USE + owner);
				st.delete(dsn, m);
				return result(m, null, "deleted", OK);
			});
		});
		host.handlers.put("renameds", (s, svc) -> each(s, svc, "rencount", "renamelist", false, (st, e) ->
		{
			String old = upper(text(e, "oldname")), name = upper(text(e, "newname")), owner;
			if (!valid(old) || !st.exists(old))
				return result(old, name, "not_found", NOT_FOUND);
			if (!valid(name))
				return result(old, name, "invalid", INVALID);
			if (taken(st, name))
				return result(old, name, "exists", EXISTS);
			if (!(owner = held(s, st, old, null)).isEmpty())
				return result(old, name, "in_use", IN_USE + owner);
			st.rename(old, name);
			return result(old, name, "renamed", OK);
		}));
		host.handlers.put("renamemem", (s, svc) ->
		{
			String dsn = upper(text(svc, "dsn"));
			each(s, svc, "rencount", "renamelist", true, (st, e) ->
			{
				String old = upper(text(e, "oldname")), name = upper(text(e, "newname")), owner;
				if (!validMember(old) || !st.exists(dsn, old))
					return result(old, name, "not_found", NOT_FOUND);
				if (!validMember(name))
					return result(old, name, "invalid", INVALID);
				if (st.exists(dsn, name))
					return result(old, name, "exists", EXISTS);
				if (!(owner = held(s, st, dsn, old)).isEmpty())
					return result(old, name, "in_use", IN_USE + owner);
				st.copy(dsn, old, dsn, name, true);
				return result(old, name, "renamed", OK);
			});
		});
		host.handlers.put("uncatlgds", (s, svc) -> each(s, svc, "dscount", "dsname", false, (st, e) ->
		{
			String dsn = upper(e.getTextContent());
			if (!valid(dsn) || !st.exists(dsn))
				return result(dsn, null, "not_found", NOT_FOUND);
			if (Files.exists(st.apart(DatasetStore.UNCATALOGED, dsn)))
				return result(dsn, null, "exists", EXISTS);
			st.move(st.path(dsn), st.apart(DatasetStore.UNCATALOGED, dsn));
			return result(dsn, null, "uncataloged", OK);
		}));
		host.handlers.put("hdelete", (s, svc) -> one(s, svc, DatasetAdminService::hdelete));
		host.handlers.put("recall", (s, svc) -> one(s, svc, DatasetAdminService::recall));
		host.handlers.put("catlgds", (s, svc) -> one(s, svc, DatasetAdminService::catalog));
		host.handlers.put("compress", (s, svc) -> one(s, svc, DatasetAdminService::compress));
		host.handlers.put("allocds", (s, svc) -> one(s, svc, DatasetAdminService::allocate));
		host.handlers.put("allocvsam", (s, svc) -> one(s, svc, DatasetAdminService::allocateVsam));
		for (String op : List.of("define", "alter", "deletegdg"))
			host.handlers.put("gdg/" + op, (s, svc) -> s.reply("<gdg><" + op + ">" + gdg(s, first(svc)) + "</" + op + "></gdg>"));
		for (String op : List.of("copy", "move", "xcopy"))
			host.handlers.put(op, DatasetAdminService::moveCopy);
	}

	private interface One
	{
		/** The status, and what else the reply carries, of a request on one data set. */
		String run(Session s, DatasetStore st, Element svc, String dsn) throws Exception;
	}

	private static void one(Session s, Element svc, One op) throws Exception
	{
		s.reply("<" + svc.getTagName() + ">" + op.run(s, DatasetStore.of(s), svc, upper(text(svc, "dsn"))) + "</" + svc.getTagName() + ">");
	}

	/** A list request (count in the first part, items over all parts), one result an item; with inPds the dsn must be a PDS. */
	private static void each(Session s, Element svc, String countTag, String itemTag, boolean inPds, Item item) throws Exception
	{
		DatasetStore st = DatasetStore.of(s);
		String dsn = upper(text(svc, "dsn"));
		List<String> results = new ArrayList<>();
		for (Element e : s.items(svc, countTag, itemTag).get(itemTag))
			if (!inPds || valid(dsn) && st.isPds(dsn))
				results.add(item.run(st, e));
		if (inPds && results.isEmpty())
			s.replyParts(svc.getTagName(), results, NOT_FOUND);
		else
			s.replyParts(svc.getTagName(), results, results.stream().allMatch(r -> r.contains(OK)) ? OK : SOME_FAILED);
	}

	private static String result(String name, String newName, String state, String status)
	{
		return "<results>" + elem("name", name) + (newName == null ? "" : elem("newname", newName)) + elem("status", state) + status + "</results>";
	}

	private static String hdelete(Session s, DatasetStore st, Element svc, String dsn) throws IOException
	{
		if (!valid(dsn) || !Files.exists(st.apart(DatasetStore.MIGRATED, dsn)))
			return NOT_FOUND;
		st.deleteApart(DatasetStore.MIGRATED, dsn);
		return OK;
	}

	/** Brings a migrated data set back; one that is not migrated gets 380/2, which the client takes as done. */
	private static String recall(Session s, DatasetStore st, Element svc, String dsn) throws IOException
	{
		if (valid(dsn) && Files.exists(st.apart(DatasetStore.MIGRATED, dsn)))
		{
			st.move(st.apart(DatasetStore.MIGRATED, dsn), st.path(dsn));
			return OK;
		}
		return valid(dsn) && st.exists(dsn) ? status(380, "00000002") : NOT_FOUND;
	}

	/** Catalogs an uncataloged data set found on the volume given. */
	private static String catalog(Session s, DatasetStore st, Element svc, String dsn) throws IOException
	{
		if (!valid(dsn) || !Files.exists(st.apart(DatasetStore.UNCATALOGED, dsn))
			|| !st.attributes(dsn).getProperty("volume").equalsIgnoreCase(String.valueOf(text(svc, "volser")).trim()))
			return NOT_FOUND;
		if (st.exists(dsn) || isGdg(st, dsn) || Files.exists(st.apart(DatasetStore.MIGRATED, dsn)))
			return EXISTS;
		st.move(st.apart(DatasetStore.UNCATALOGED, dsn), st.path(dsn));
		return OK;
	}

	private static String compress(Session s, DatasetStore st, Element svc, String dsn) throws IOException
	{
		if (!valid(dsn) || !st.isPds(dsn))
			return NOT_FOUND;
		String owner = held(s, st, dsn, null);
		return owner.isEmpty() ? OK : IN_USE + owner;
	}

	/** A sequential or partitioned data set (PO with directory blocks or type PDS, LIBRARY), or the next generation of BASE(+1). */
	private static String allocate(Session s, DatasetStore st, Element svc, String ignored) throws IOException
	{
		Element w = (Element) svc.getElementsByTagName("workfile").item(0);
		String dsn = upper(text(w, "userdsn")), base = null;
		Matcher gds = GDS.matcher(String.valueOf(dsn));
		if (gds.matches())
		{
			base = gds.group(1);
			if (!valid(base) || !isGdg(st, base))
				return NOT_FOUND;
			List<String> gens = generations(st, base);
			int last = gens.isEmpty() ? 0 : Integer.parseInt(gens.get(gens.size() - 1).substring(base.length() + 2, base.length() + 6));
			dsn = String.format("%s.G%04dV00", base, last % 9999 + 1);
		}
		if (!valid(dsn))
			return INVALID;
		if (taken(st, dsn))
			return EXISTS;
		Map<String, String> a = new HashMap<>();
		for (Element e : children(w, null))
			if (!e.getTagName().equals("userdsn") && !e.getTextContent().isBlank())
				a.put(ALLOCATED_AS.getOrDefault(e.getTagName(), e.getTagName()), e.getTextContent().trim().toUpperCase());
		boolean pds = Integer.parseInt(a.getOrDefault("maxdirblks", "0")) > 0 || a.getOrDefault("dstype", "").matches("PDS|PDSE|LIBRARY");
		a.put("dsorg", pds ? "PO" : "PS");
		if (pds)
			Files.createDirectories(st.path(dsn));
		else
			st.write(dsn, null, List.of(), s.getUserId());
		st.setAttributes(dsn, a);
		if (base == null)
			return OK;
		rollOff(st, base);
		return OK + elem("gdsn", dsn);
	}

	/** A VSAM cluster: an empty sequential entry, dsorg VS, its components' values kept. */
	private static String allocateVsam(Session s, DatasetStore st, Element svc, String ignored) throws IOException
	{
		Element cluster = children(svc, "cluster").get(0);
		String name = upper(text(cluster, "name"));
		if (!valid(name))
			return INVALID;
		if (taken(st, name))
			return EXISTS;
		Map<String, String> a = new HashMap<>(Map.of("dsorg", "VS", "datacomp/name", name + ".DATA"));
		for (String comp : COMPONENTS)
			for (Element c : children(svc, comp))
				for (Element e : children(c, null))
					if (!e.getTextContent().isBlank())
						a.put(comp + "/" + e.getTagName(), e.getTextContent().trim().toUpperCase());
		if (a.keySet().stream().anyMatch(k -> k.startsWith("indexcomp/")) || a.getOrDefault("cluster/clusttype", "").matches("KSDS|INDEXED"))
			a.putIfAbsent("indexcomp/name", name + ".INDEX");
		st.write(name, null, List.of(), s.getUserId());
		st.setAttributes(name, a);
		return OK;
	}

	/** Define, alter or delete a GDG base; the status to reply. */
	private static String gdg(Session s, Element op) throws IOException
	{
		DatasetStore st = DatasetStore.of(s);
		String name = upper(text(op, "gdgname"));
		boolean define = op.getTagName().equals("define");
		if (!valid(name))
			return define ? INVALID : NOT_FOUND;
		if (define && taken(st, name))
			return EXISTS;
		if (!define && !isGdg(st, name))
			return NOT_FOUND;
		if (op.getTagName().equals("deletegdg"))
		{
			List<String> gens = generations(st, name);
			if (!gens.isEmpty() && !"Y".equals(text(op, "force")))
				return HAS_GENERATIONS;
			for (String g : gens)
				st.delete(g, null);
			st.delete(name, null);
			return OK;
		}
		Map<String, String> a = new HashMap<>();
		for (String k : List.of("empty", "scratch", "fifo", "gdgpurge", "extended", "gdgowner"))
			if (text(op, k) != null)
				a.put(k, text(op, k).trim().toUpperCase());
		a.put("genlimit", text(op, "gdglim").trim());
		a.put(define ? "created" : "altdate", LocalDate.now().format(define ? DatasetStore.DATE : ALTERED).toUpperCase());
		st.setAttributes(name, a);
		rollOff(st, name);
		return OK;
	}

	/** The generations of a GDG, oldest first. */
	static List<String> generations(DatasetStore st, String base) throws IOException
	{
		return st.list(base + ".G%%%%V%%");
	}

	/** Past the limit the oldest generations go (all but the newest when empty is Y): deleted with scratch Y, else uncataloged. */
	private static void rollOff(DatasetStore st, String base) throws IOException
	{
		Properties a = st.attributes(base);
		List<String> gens = generations(st, base);
		int limit = Integer.parseInt(a.getProperty("genlimit"));
		for (int i = 0; gens.size() > limit && i < gens.size() - ("Y".equals(a.getProperty("empty")) ? 1 : limit); i++)
			if ("Y".equals(a.getProperty("scratch")) || Files.exists(st.apart(DatasetStore.UNCATALOGED, gens.get(i))))
				st.delete(gens.get(i), null);
			else
				st.move(st.path(gens.get(i)), st.apart(DatasetStore.UNCATALOGED, gens.get(i)));
	}

	/** copy and move within this host; xcopy to the host named, which must be this one. */
	private static void moveCopy(Session s, Element svc) throws Exception
	{
		String op = svc.getTagName();
		List<Element> mems = s.items(svc, "memcount", "pdsmem").get("pdsmem");
		if (op.equals("xcopy") && !(String.valueOf(text(svc, "hostip")).trim().matches("127\\.0\\.0\\.1|localhost")
			&& String.valueOf(s.getHost().getPort()).equals(String.valueOf(text(svc, "port")).trim())))
		{
			s.replyParts(op, List.of(), REFUSED);
			return;
		}
		if (op.equals("xcopy") && CoreService.user(s.getHost(), svc) == null)
		{
			s.replyParts(op, List.of(), CoreService.WRONG_LOGIN);
			return;
		}
		DatasetStore st = DatasetStore.of(s);
		String from = upper(text(svc, "dsn")), to = upper(text(svc, "todsn")), member = upper(text(svc, "member")), newMember = upper(text(svc, "newmember"));
		boolean move = op.equals("move"), replace = "Y".equals(text(svc, "replace")), append = "Y".equals(text(svc, "append"));
		if (!valid(from) || !st.exists(from))
		{
			s.replyParts(op, List.of(), status(957, "17080002"));
			return;
		}
		if (!valid(to) || newMember != null && !validMember(newMember) || from.equals(to) && (member == null || newMember == null))
		{
			s.replyParts(op, List.of(), INVALID);
			return;
		}
		boolean isNew = !st.exists(to);
		List<String> results = new ArrayList<>();
		if (st.isPds(from))
		{
			List<String> names = mems.stream().map(e -> upper(e.getTextContent())).toList();
			if (names.isEmpty())
				names = member != null ? List.of(member) : st.members(from);
			boolean toSeq = !isNew && !st.isPds(to);
			if (isNew)
				Files.createDirectories(st.path(to));
			for (String m : names)
			{
				String tm = toSeq ? null : newMember != null && names.size() == 1 ? newMember : m;
				if (!validMember(m) || !st.exists(from, m))
					results.add(result(m, tm, "not_found", NOT_FOUND));
				else if (tm != null && st.exists(to, tm) && !replace)
					results.add(result(m, tm, "exists", status(4, "17080004")));
				else
				{
					st.copy(from, m, to, tm, move);
					results.add(result(m, tm, move ? "moved" : "copied", OK));
				}
			}
			if (move && member == null && mems.isEmpty())
				st.delete(from, null);
		}
		else if (st.isPds(to) && newMember == null)
			results.add(result(from, null, "invalid", INVALID));
		else if (st.exists(to, newMember) && !replace && !append)
			results.add(result(from, newMember, "exists", status(4, "17080004")));
		else
		{
			if (append && st.exists(to, newMember))
				st.write(to, newMember, Stream.concat(st.read(to, newMember).stream(), st.read(from, null).stream()).toList(), s.getUserId());
			else
				st.copy(from, null, to, newMember, false);
			if (move)
				st.delete(from, null);
			results.add(result(from, newMember, move ? "moved" : "copied", OK));
		}
		if (isNew && st.exists(to))
		{
			Properties a = st.attributes(from);
			st.setAttributes(to, Map.of("recfm", a.getProperty("recfm"), "lrecl", a.getProperty("lrecl"), "blksize", a.getProperty("blksize")));
		}
		s.replyParts(op, results, results.stream().allMatch(r -> r.contains(OK)) ? OK : SOME_FAILED);
	}

	/** What dsinfo adds for a VSAM cluster (its components) or a GDG base (limit, flags, generations). */
	static String info(DatasetStore st, String dsn) throws IOException
	{
		Properties a = st.attributes(dsn);
		StringBuilder b = new StringBuilder();
		for (String comp : COMPONENTS)
		{
			StringBuilder c = new StringBuilder();
			for (String k : new TreeSet<>(a.stringPropertyNames()))
				if (k.startsWith(comp + "/"))
					c.append(elem(k.substring(comp.length() + 1), a.getProperty(k)));
			if (c.length() > 0)
				b.append('<').append(comp).append('>').append(c).append("</").append(comp).append('>');
		}
		if (isGdg(st, dsn))
		{
			for (String k : GDG_KEYS)
				if (a.getProperty(k) != null)
					b.append(elem(k, a.getProperty(k)));
			b.append("<genlist>");
			for (String g : generations(st, dsn))
				b.append(elem("name", g));
			b.append("</genlist>");
		}
		return b.toString();
	}

	/** A GDG base: no records, a generation limit kept. */
	static boolean isGdg(DatasetStore st, String dsn) throws IOException
	{
		return !st.exists(dsn) && st.attributes(dsn).getProperty("genlimit") != null;
	}

	/** The name is cataloged (data set or GDG base), migrated or kept uncataloged. */
	private static boolean taken(DatasetStore st, String dsn) throws IOException
	{
		return st.exists(dsn) || isGdg(st, dsn) || Files.exists(st.apart(DatasetStore.MIGRATED, dsn))
			|| Files.exists(st.apart(DatasetStore.UNCATALOGED, dsn));
	}

	/** The enqownerlist of another session's enqueue on the member, or (member null) on the data set or any member; "" when free. */
	private static String held(Session s, DatasetStore st, String dsn, String member) throws IOException
	{
		List<String> resources = new ArrayList<>();
		if (member == null)
		{
			resources.add(dsn);
			st.members(dsn).forEach(m -> resources.add(resource(dsn, m)));
		}
		else
			resources.add(resource(dsn, member));
		Enqueues q = s.getHost().enqueues;
		for (String r : resources)
		{
			Session h = q.holder(r);
			if (h != null && h != s)
				return q.ownerXml(r);
		}
		return "";
	}

	static boolean valid(String dsn)
	{
		return dsn != null && dsn.length() <= 44 && DSN.matcher(dsn).matches();
	}

	private static boolean validMember(String m)
	{
		return m != null && DatasetService.MEMBER_NAME.matcher(m).matches();
	}
}
