/*
 * Part of the stand-in host (see StandInHost): the data set services, part 1 - listDS, listPDS,
 * verifyDS, copybook, browse (lines; binary, counted or ending in the fast eye catcher; edit and
 * lock), release, save (lines or binary blocks), dsinfo, search, lnklstqry, ssas/listload and
 * import - served from the DatasetStore. Stand-in rules: the link list is the repeatable option
 * --linklist DSN; a load module member's records name its sections ("NAME DATE TIME LANGUAGE");
 * the ISPF table is ROOT/ispf/<TABLE>.properties; binary records are in the session's code page.
 */
package standin.host;

import java.io.ByteArrayOutputStream;
import java.io.Reader;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.w3c.dom.Element;

import com.elnetec.java.utilities.EbcdicConverter;
import com.elnetec.java.utilities.SafeByteBuffer;

import static standin.host.Xml.OK;
import static standin.host.Xml.elem;
import static standin.host.Xml.status;
import static standin.host.Xml.text;

public final class DatasetService
{
	/** A data set that is not there (the client's "data set not found" reason). */
	static final String NOT_FOUND = status(8, "17080002");
	/** A member that is not there. */
	static final String NO_MEMBER = status(664, "00000000");
	/** A request that cannot be served as asked: not a PDS, a PDS without member, an unknown lock key or table. */
	static final String REFUSED = status(8, "0000000C");
	/** Held by another session; the reply adds the holder's enqownerlist. */
	static final String IN_USE = status(604, "00000004");
	private static final List<String> LIST_ATTRIBUTES = List.of("dsorg", "recfm", "lrecl", "blksize");
	private static final List<String> LIST_TYPES = List.of("type", "subtype", "exttype");
	private static final List<String> DSINFO = List.of("volume", "devtype", "dsorg", "recfm", "lrecl", "blksize", "dstype", "created",
		"expires", "mngclass", "stgclass", "allocationtype", "firstextentunits", "secondaryunits", "allocatedunits", "allocatedextents",
		"usedunits", "usedextents", "maxdirblks", "useddirblks", "membercount");
	static final Pattern MEMBER_NAME = Pattern.compile("[A-Z#@$][A-Z0-9#@$]{0,7}");
	private static final Pattern RESOURCE = Pattern.compile("([^()/]+)(?:\\((.+)\\))?");
	private static final byte[] EYE_CATCHER = ByteBuffer.allocate(18).putInt(-1).put("FASTBINARY".getBytes(StandardCharsets.US_ASCII)).putInt(-1).array();

	private DatasetService()
	{
	}

	public static void register(StandInHost host)
	{
		host.handlers.put("listDS", DatasetService::listDs);
		host.handlers.put("listPDS", DatasetService::listPds);
		host.handlers.put("verifyDS", DatasetService::verify);
		host.handlers.put("copybook", DatasetService::copybook);
		host.handlers.put("browse", DatasetService::browse);
		// an unknown key: rc 636 reason 000000FF, which the client takes as released
		host.handlers.put("release", (s, svc) -> s.reply("<release>"
			+ (s.getHost().enqueues.release(text(svc, "lockkey")) ? OK : status(636, "000000FF")) + "</release>"));
		host.handlers.put("save", DatasetService::save);
		host.handlers.put("dsinfo", DatasetService::dsinfo);
		host.handlers.put("search", DatasetService::search);
		host.handlers.put("lnklstqry", DatasetService::linklist);
		host.handlers.put("ssas/listload", DatasetService::listload);
		host.handlers.put("import", DatasetService::importTable);
	}

	private static void listDs(Session s, Element svc) throws Exception
	{
		DatasetStore store = DatasetStore.of(s);
		String level = text(svc, "attributes");
		List<String> items = new ArrayList<>();
		for (String dsn : store.list(text(svc, "dsn")))
		{
			StringBuilder b = new StringBuilder("<dsn>").append(elem("name", dsn));
			if (!"N".equals(level))
			{
				Properties a = store.attributes(dsn);
				List<String> keys = new ArrayList<>(LIST_ATTRIBUTES);
				if (!"Y".equals(level))
					keys.addAll(LIST_TYPES);
				for (String k : keys)
					if (a.getProperty(k) != null)
						b.append(elem(k, a.getProperty(k)));
			}
			items.add(b.append("</dsn>").toString());
		}
		s.replyParts("listDS", items, OK);
	}

	/** The members from the given one on (all without one); files with no valid member name are counted in invmems. */
	private static void listPds(Session s, Element svc) throws Exception
	{
		DatasetStore store = DatasetStore.of(s);
		String dsn = upper(text(svc, "dsn")), from = upper(text(svc, "member"));
		List<String> items = new ArrayList<>();
		int invalid = 0;
		for (String m : store.members(dsn))
		{
			if (!MEMBER_NAME.matcher(m).matches())
				invalid++;
			else if (from == null || m.compareTo(from) >= 0)
				items.add("<member>" + elem("name", m) + statistics(store, dsn, m) + "</member>");
		}
		if (invalid > 0)
			items.add(0, elem("invmems", invalid));
		s.replyParts("listPDS", items, !store.exists(dsn) ? NOT_FOUND : store.isPds(dsn) ? OK : REFUSED);
	}

	private static void verify(Session s, Element svc) throws Exception
	{
		DatasetStore store = DatasetStore.of(s);
		List<String> items = new ArrayList<>();
		for (String dsn : texts(s.items(svc, "dscount", "dsname").get("dsname")))
			items.add("<results>" + elem("name", dsn) + (store.exists(dsn) ? OK : elem("status", "not_found") + NOT_FOUND) + "</results>");
		s.replyParts("verifyDS", items, OK);
	}

	/** Each name in the first library of the concatenation that holds it; names in none come last, under no library, with rc 4. */
	private static void copybook(Session s, Element svc) throws Exception
	{
		DatasetStore store = DatasetStore.of(s);
		Map<String, List<Element>> lists = s.items(svc, "dscount", "dsname", "memcount", "pdsmem");
		Set<String> left = new LinkedHashSet<>();
		texts(lists.get("pdsmem")).forEach(m -> left.add(upper(m)));
		StringBuilder b = new StringBuilder("<copybook>");
		for (String lib : texts(lists.get("dsname")))
		{
			StringBuilder found = new StringBuilder();
			for (Iterator<String> it = left.iterator(); it.hasNext();)
			{
				String m = it.next();
				if (store.isPds(lib) && store.exists(lib, m))
				{
					found.append("<memlist>").append(elem("pdsmem", m)).append(OK).append(statistics(store, lib, m)).append("</memlist>");
					it.remove();
				}
			}
			if (!store.isPds(lib) || found.length() > 0)
				b.append("<dslist>").append(elem("dsname", lib)).append(!store.exists(lib) ? NOT_FOUND : store.isPds(lib) ? OK : REFUSED)
					.append(found).append("</dslist>");
		}
		String rc = left.isEmpty() ? OK : status(4, "00000004");
		if (!left.isEmpty())
		{
			b.append("<dslist>").append(rc);
			left.forEach(m -> b.append("<memlist>").append(elem("pdsmem", m)).append(NO_MEMBER).append("</memlist>"));
			b.append("</dslist>");
		}
		s.reply(b.append(rc).append("<lastrec>true</lastrec></copybook>").toString());
	}

	/** edit N browses, Y edits (a lock key with the records), L only locks; a new member may be edited or locked. */
	private static void browse(Session s, Element svc) throws Exception
	{
		DatasetStore store = DatasetStore.of(s);
		Enqueues enq = s.getHost().enqueues;
		String dsn = upper(text(svc, "dsn")), member = upper(text(svc, "member")), edit = text(svc, "edit"), key = text(svc, "lockkey");
		boolean lock = "Y".equals(edit) || "L".equals(edit);
		String fail = !store.exists(dsn) ? NOT_FOUND : (member != null) != store.isPds(dsn) ? REFUSED
			: member != null && !lock && !store.exists(dsn, member) ? NO_MEMBER : null;
		if (fail != null)
		{
			s.reply("<browse>" + fail + "<lastrec>true</lastrec></browse>");
			return;
		}
		String resource = resource(dsn, member), head = "";
		if (lock)
		{
			if (key == null || !resource.equals(enq.resource(key)))
				key = enq.acquire(resource, s);
			if (key == null)
			{
				s.reply("<browse>" + IN_USE + enq.ownerXml(resource) + "<lastrec>true</lastrec></browse>");
				return;
			}
			head = elem("lockkey", key);
		}
		boolean exists = store.exists(dsn, member);
		if (member != null && exists && !"L".equals(edit))
			head += statistics(store, dsn, member);
		List<String> lines = exists && !"L".equals(edit) ? store.read(dsn, member) : List.of();
		String bintran = text(svc, "bintran");
		if (bintran != null)
		{
			List<byte[]> blocks = blocks(lines, store.attributes(dsn), codePage(s));
			int bytes = blocks.stream().mapToInt(x -> x.length).sum();
			s.reply("<browse>" + OK + head + "<bintran>" + elem("num_bytes", bytes) + elem("num_trans", blocks.size())
				+ "</bintran><lastrec>true</lastrec></browse>");
			for (byte[] block : blocks)
				s.sendRaw(block);
			if ("F".equals(bintran))
				s.sendRaw(EYE_CATCHER);
			return;
		}
		List<String> items = new ArrayList<>(List.of(head));
		lines.forEach(l -> items.add(elem("line", l.isEmpty() ? " " : l)));
		s.replyParts("browse", items, OK);
	}

	/** Under a lock key held by this session, or by name; then the lines (up to lastrec) or num_trans raw blocks. */
	private static void save(Session s, Element svc) throws Exception
	{
		DatasetStore store = DatasetStore.of(s);
		Enqueues enq = s.getHost().enqueues;
		String key = text(svc, "lockkey"), dsn = upper(text(svc, "dsn")), member = upper(text(svc, "member")), fail = null;
		if (key != null)
		{
			String held = enq.resource(key);
			Matcher m = RESOURCE.matcher(held == null ? "" : held);
			if (enq.holder(held) != s || !m.matches())
				fail = REFUSED;
			else
			{
				dsn = m.group(1);
				member = m.group(2);
			}
		}
		if (fail == null)
			fail = !store.exists(dsn) ? NOT_FOUND : (member != null) != store.isPds(dsn) ? REFUSED : null;
		Session holder = fail == null ? enq.holder(resource(dsn, member)) : null;
		if (holder != null && holder != s)
			fail = IN_USE + enq.ownerXml(resource(dsn, member));
		if (fail != null)
		{
			s.reply("<save>" + fail + "</save>");
			return;
		}
		s.reply("<save>" + OK + "</save>");
		List<String> lines;
		Element bin = Xml.children(svc, "bintran").stream().findFirst().orElse(null);
		if (bin != null)
		{
			List<byte[]> blocks = new ArrayList<>();
			for (int i = Integer.parseInt(text(bin, "num_trans").trim()); i > 0; i--)
				blocks.add(s.nextRaw());
			lines = records(blocks, store.attributes(dsn), codePage(s));
		}
		else
			lines = s.lines(s.next()).stream().map(l -> l.equals(" ") ? "" : l).toList();
		store.write(dsn, member, lines, s.getUserId());
		s.reply("<save>" + OK + (key == null ? "" : elem("lockkey", key)) + (member == null ? "" : statistics(store, dsn, member)) + "</save>");
	}

	private static void dsinfo(Session s, Element svc) throws Exception
	{
		DatasetStore store = DatasetStore.of(s);
		String dsn = upper(text(svc, "dsn"));
		if (!store.exists(dsn) && !DatasetAdminService.isGdg(store, dsn))
		{
			s.reply("<dsinfo>" + NOT_FOUND + "</dsinfo>");
			return;
		}
		Properties a = store.attributes(dsn);
		if (store.isPds(dsn))
			a.setProperty("membercount", String.valueOf(store.members(dsn).size()));
		StringBuilder b = new StringBuilder("<dsinfo>").append(OK);
		for (String k : DSINFO)
			if (a.getProperty(k) != null)
				b.append(elem(k, a.getProperty(k)));
		s.reply(b.append(DatasetAdminService.info(store, dsn)).append("</dsinfo>").toString());
	}

	/** The lines holding the pattern in the listed members (all when none are listed), up to limit matches (0: no limit). */
	private static void search(Session s, Element svc) throws Exception
	{
		DatasetStore store = DatasetStore.of(s);
		String dsn = upper(text(svc, "dsn")), pattern = text(svc, "pattern");
		boolean caseSense = "Y".equals(text(svc, "casesense"));
		int limit = Integer.parseInt(text(svc, "limit").trim()), found = 0;
		List<String> members = texts(Xml.descendants(svc, "pdsmem"));
		if (members.isEmpty())
			members = store.members(dsn);
		List<String> items = new ArrayList<>();
		boolean more = false;
		for (Iterator<String> it = members.iterator(); it.hasNext() && !more && store.isPds(dsn) && !pattern.isEmpty();)
		{
			String m = upper(it.next());
			List<String> records = store.exists(dsn, m) ? store.read(dsn, m) : List.of();
			StringBuilder b = new StringBuilder();
			for (int i = 0; i < records.size() && !more; i++)
			{
				int hits = 0;
				String line = caseSense ? records.get(i) : records.get(i).toUpperCase();
				for (int at = line.indexOf(caseSense ? pattern : pattern.toUpperCase()); at >= 0; at = line.indexOf(caseSense ? pattern : pattern.toUpperCase(), at + pattern.length()))
					hits++;
				if (hits > 0 && limit > 0 && found == limit)
					more = true;
				else if (hits > 0)
				{
					found++;
					b.append("<match>").append(elem("line", i + 1)).append(elem("data", records.get(i))).append(elem("hits", hits)).append("</match>");
				}
			}
			if (b.length() > 0)
				items.add("<matchset>" + elem("pdsmem", m) + b + "</matchset>");
		}
		s.replyParts("search", items, (!store.exists(dsn) ? NOT_FOUND : store.isPds(dsn) ? OK : REFUSED) + elem("moreresults", more));
	}

	/** The first library of the link list (option --linklist, in order) holding the module; rc 4 when none does. */
	private static void linklist(Session s, Element svc) throws Exception
	{
		DatasetStore store = DatasetStore.of(s);
		String pgm = upper(text(svc, "pgm"));
		for (String lib : s.getHost().opts("linklist"))
			if (store.isPds(lib) && store.exists(lib, pgm))
			{
				s.reply("<lnklstqry>" + OK + elem("lnklstdsn", lib.toUpperCase()) + "</lnklstqry>");
				return;
			}
		s.reply("<lnklstqry>" + status(4, "00000004") + "</lnklstqry>");
	}

	private static void listload(Session s, Element svc) throws Exception
	{
		DatasetStore store = DatasetStore.of(s);
		Element op = Xml.first(svc);
		String dsn = upper(text(op, "dsn")), member = upper(text(op, "member"));
		String fail = !store.isPds(dsn) ? (store.exists(dsn) ? REFUSED : NOT_FOUND) : !store.exists(dsn, member) ? NO_MEMBER : null;
		List<String> items = new ArrayList<>();
		for (String record : fail == null ? store.read(dsn, member) : List.<String>of())
		{
			String[] f = record.trim().split("\\s+");
			if (f[0].isEmpty())
				continue;
			String[] tags = { "name", "compdate", "comptime", "language" };
			StringBuilder b = new StringBuilder("<section>");
			for (int i = 0; i < Math.min(f.length, tags.length); i++)
				b.append(elem(tags[i], f[i]));
			items.add(b.append("</section>").toString());
		}
		s.replyParts("ssas/listload", items, fail == null ? OK : fail);
	}

	private static void importTable(Session s, Element svc) throws Exception
	{
		Path p = s.getHost().getRoot().resolve("ispf").resolve(text(svc, "table").trim() + ".properties");
		if (!Files.isRegularFile(p))
		{
			s.reply("<import>" + REFUSED + "</import>");
			return;
		}
		Properties vars = new Properties();
		try (Reader r = Files.newBufferedReader(p, StandardCharsets.UTF_8))
		{
			vars.load(r);
		}
		StringBuilder b = new StringBuilder("<import>");
		vars.forEach((k, v) -> b.append("<ispfvar>").append(elem("name", k)).append(elem("value", v)).append("</ispfvar>"));
		s.reply(b.append(OK).append("</import>").toString());
	}

	static List<String> texts(List<Element> elements)
	{
		return elements.stream().map(Element::getTextContent).toList();
	}

	static String statistics(DatasetStore store, String dsn, String member) throws Exception
	{
		Properties st = store.stats(dsn, member);
		return "<statistics>" + elem("stcreated", st.getProperty("created")) + elem("stchanged", st.getProperty("changed"))
			+ elem("stsize", st.getProperty("records")) + elem("stuser", st.getProperty("user")) + "</statistics>";
	}

	static String upper(String value)
	{
		return value == null || value.isBlank() ? null : value.trim().toUpperCase();
	}

	/** The enqueue resource of a data set or member: "DSN" or "DSN(MEMBER)". */
	static String resource(String dsn, String member)
	{
		return member == null ? dsn : dsn + "(" + member + ")";
	}

	/** The code page the session logged in with (1047 when it gave none). */
	static String codePage(Session s)
	{
		return String.valueOf(s.state.getOrDefault("codepage", "1047"));
	}

	/** Records as the blocks of the data set's format (F, FB, V, VB, U), in the code page. */
	static List<byte[]> blocks(List<String> records, Properties a, String codePage) throws Exception
	{
		String recfm = a.getProperty("recfm", "FB");
		int lrecl = Integer.parseInt(a.getProperty("lrecl", "80")), blksize = Integer.parseInt(a.getProperty("blksize", "27920"));
		boolean fixed = recfm.startsWith("F"), variable = recfm.startsWith("V"), blocked = recfm.startsWith("B", 1);
		List<byte[]> blocks = new ArrayList<>();
		ByteArrayOutputStream block = new ByteArrayOutputStream();
		for (String r : records)
		{
			byte[] data = EbcdicConverter.utfToEbcdic(r, codePage), rec;
			if (fixed)
			{
				rec = Arrays.copyOf(data, lrecl);
				Arrays.fill(rec, Math.min(data.length, lrecl), lrecl, (byte) 0x40);
			}
			else if (variable)
			{
				int n = Math.min(data.length, lrecl - 4);
				rec = ByteBuffer.allocate(n + 4).putShort((short) (n + 4)).putShort((short) 0).put(data, 0, n).array();
			}
			else
				rec = Arrays.copyOf(data, Math.min(data.length, blksize));
			if (block.size() > 0 && (!blocked || block.size() + rec.length > (variable ? blksize - 4 : blksize)))
				flush(block, blocks, variable);
			block.write(rec);
		}
		flush(block, blocks, variable);
		return blocks;
	}

	private static void flush(ByteArrayOutputStream block, List<byte[]> blocks, boolean variable)
	{
		if (block.size() == 0)
			return;
		byte[] data = block.toByteArray();
		blocks.add(variable ? ByteBuffer.allocate(data.length + 4).putShort((short) (data.length + 4)).putShort((short) 0).put(data).array() : data);
		block.reset();
	}

	/** The records of blocks in the data set's format; fixed-length records lose their trailing blanks. */
	static List<String> records(List<byte[]> blocks, Properties a, String codePage) throws Exception
	{
		String recfm = a.getProperty("recfm", "FB");
		int lrecl = Integer.parseInt(a.getProperty("lrecl", "80"));
		boolean fixed = recfm.startsWith("F"), variable = recfm.startsWith("V");
		List<String> records = new ArrayList<>();
		for (byte[] block : blocks)
		{
			ByteBuffer b = ByteBuffer.wrap(block);
			if (variable)
				b.position(4);
			while (b.hasRemaining())
			{
				int length = fixed ? Math.min(lrecl, b.remaining()) : variable ? b.getShort() - 4 : b.remaining();
				if (variable)
					b.getShort();
				byte[] rec = new byte[length];
				b.get(rec);
				String text = EbcdicConverter.ebcdicToUtf(SafeByteBuffer.wrap(rec), codePage, false);
				records.add(fixed ? text.replaceAll(" +$", "") : text);
			}
		}
		return records;
	}
}
