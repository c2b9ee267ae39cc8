/*
 * Part of the stand-in host (see StandInHost): the data set store under the host's root.
 *   ROOT/datasets/<DSN>            a file is a sequential data set, one record per line;
 *                                  a folder is a partitioned data set, one file per member
 *   ROOT/attributes/<DSN>.properties  attributes given at allocation (dsorg, recfm, lrecl, blksize,
 *                                  volume, created...) and member statistics ("MEMBER.changed"...);
 *                                  what is not kept there is derived from the file
 *   ROOT/migrated/<DSN>, ROOT/uncataloged/<DSN>  data sets kept out of the catalog (migrated,
 *                                  uncataloged), each as under datasets; attributes stay as above
 * Names are upper case. Filters take the usual qualifiers: % one character, * within a
 * qualifier, ** any number of qualifiers.
 */
package standin.host;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.BasicFileAttributes;
import java.nio.file.attribute.FileTime;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Pattern;
import java.util.stream.Stream;

public class DatasetStore
{
	public static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy/MM/dd");
	public static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy/MM/dd HH:mm:ss");
	/** Member statistics keys: created, changed (DATE, TIME), user, records. */
	public static final List<String> STATS = List.of("created", "changed", "user", "records");

	private final Path datasets;
	private final Path attributes;

	public DatasetStore(Path root)
	{
		datasets = root.resolve("datasets");
		attributes = root.resolve("attributes");
	}

	public static DatasetStore of(Session s)
	{
		return new DatasetStore(s.getHost().getRoot());
	}

	/** The path of a data set (its name upper-cased). */
	public Path path(String dsn)
	{
		return datasets.resolve(dsn.trim().toUpperCase());
	}

	/** The path of a member, or of the sequential data set when member is null or empty. */
	public Path path(String dsn, String member)
	{
		return member == null || member.isBlank() ? path(dsn) : path(dsn).resolve(member.trim().toUpperCase());
	}

	public boolean exists(String dsn)
	{
		return Files.exists(path(dsn));
	}

	public boolean isPds(String dsn)
	{
		return Files.isDirectory(path(dsn));
	}

	/** True when the member (or, member null, the data set) exists as records. */
	public boolean exists(String dsn, String member)
	{
		return Files.isRegularFile(path(dsn, member));
	}

	/** The data sets matching a filter, sorted. */
	public List<String> list(String filter) throws IOException
	{
		if (!Files.isDirectory(datasets))
			return List.of();
		Pattern p = Pattern.compile(filterRegex(filter.trim().toUpperCase()));
		try (Stream<Path> s = Files.list(datasets))
		{
			return s.map(f -> f.getFileName().toString()).filter(n -> p.matcher(n).matches()).sorted().toList();
		}
	}

	private static String filterRegex(String filter)
	{
		if (filter.equals("**"))
			return ".+";
		StringBuilder b = new StringBuilder();
		String[] q = filter.split("\\.");
		for (int i = 0; i < q.length; i++)
		{
			if (q[i].equals("**"))
			{
				b.append(i == 0 ? "([^.]+\\.)*" : "(\\.[^.]+)*");
				continue;
			}
			if (i > 0 && !(i == 1 && q[0].equals("**")))
				b.append("\\.");
			for (char c : q[i].toCharArray())
				b.append(c == '*' ? "[^.]*" : c == '%' ? "[^.]" : Pattern.quote(String.valueOf(c)));
		}
		if (q.length == 1 && !filter.contains("*") && !filter.contains("%"))
			b.append("(\\.[^.]+)*"); // a bare high-level qualifier lists all under it
		return b.toString();
	}

	/** The members of a PDS, sorted; empty when it is not one. */
	public List<String> members(String dsn) throws IOException
	{
		if (!isPds(dsn))
			return List.of();
		try (Stream<Path> s = Files.list(path(dsn)))
		{
			return s.filter(Files::isRegularFile).map(f -> f.getFileName().toString()).sorted().toList();
		}
	}

	/** The records of a member (or sequential data set when member is null). */
	public List<String> read(String dsn, String member) throws IOException
	{
		return Files.readAllLines(path(dsn, member), StandardCharsets.UTF_8);
	}

	/** Writes the records; a member's statistics get the user, changed time and record count. */
	public void write(String dsn, String member, List<String> lines, String user) throws IOException
	{
		Path p = path(dsn, member);
		Files.createDirectories(p.getParent());
		boolean isNew = !Files.exists(p);
		Files.write(p, lines, StandardCharsets.UTF_8);
		if (member != null && !member.isBlank())
		{
			String m = member.trim().toUpperCase();
			Properties a = load(dsn);
			String now = LocalDateTime.now().format(TIME);
			if (isNew || a.getProperty(m + ".created") == null)
				a.setProperty(m + ".created", now.substring(0, 10));
			a.setProperty(m + ".changed", now);
			a.setProperty(m + ".user", user == null ? "" : user);
			a.setProperty(m + ".records", String.valueOf(lines.size()));
			store(dsn, a);
		}
	}

	/**
	 * The attributes of a data set: those kept, else derived from the file - dsorg PO or PS,
	 * recfm FB, lrecl 80, blksize 27920, volume, created and referenced dates.
	 */
	public Properties attributes(String dsn) throws IOException
	{
		Properties a = new Properties();
		Path p = path(dsn);
		a.setProperty("dsorg", Files.isDirectory(p) ? "PO" : "PS");
		a.setProperty("recfm", "FB");
		a.setProperty("lrecl", "80");
		a.setProperty("blksize", "27920");
		a.setProperty("volume", "STAND1");
		if (Files.exists(p))
		{
			a.setProperty("created", date(Files.readAttributes(p, BasicFileAttributes.class).creationTime(), DATE));
			a.setProperty("referenced", date(Files.getLastModifiedTime(p), DATE));
		}
		load(dsn).forEach((k, v) -> {
			if (!k.toString().contains("."))
				a.put(k, v);
		});
		return a;
	}

	/** Keeps the given attributes of a data set (added to those kept). */
	public void setAttributes(String dsn, Map<String, String> values) throws IOException
	{
		Properties a = load(dsn);
		a.putAll(values);
		store(dsn, a);
	}

	/** A member's statistics (STATS keys): those kept, else derived from its file. */
	public Properties stats(String dsn, String member) throws IOException
	{
		String m = member.trim().toUpperCase();
		Path p = path(dsn, m);
		FileTime t = Files.getLastModifiedTime(p);
		Properties st = new Properties();
		st.setProperty("created", date(t, DATE));
		st.setProperty("changed", date(t, TIME));
		st.setProperty("user", "");
		try (Stream<String> lines = Files.lines(p, StandardCharsets.UTF_8))
		{
			st.setProperty("records", String.valueOf(lines.count()));
		}
		Properties kept = load(dsn);
		for (String k : STATS)
			if (kept.getProperty(m + "." + k) != null)
				st.setProperty(k, kept.getProperty(m + "." + k));
		return st;
	}

	/** Deletes a member (with its statistics), or, member null, the whole data set with its attributes. */
	public void delete(String dsn, String member) throws IOException
	{
		if (member != null && !member.isBlank())
		{
			String m = member.trim().toUpperCase();
			Files.deleteIfExists(path(dsn, m));
			Properties a = load(dsn);
			if (a.keySet().removeIf(k -> k.toString().startsWith(m + ".")))
				store(dsn, a);
			return;
		}
		Path p = path(dsn);
		if (Files.isDirectory(p))
			try (Stream<Path> s = Files.walk(p))
			{
				for (Path f : s.sorted(Comparator.reverseOrder()).toList())
					Files.delete(f);
			}
		Files.deleteIfExists(p);
		Files.deleteIfExists(propertiesPath(dsn));
	}

	/** Folders under the root, beside datasets, that keep data sets out of the catalog. */
	public static final String MIGRATED = "migrated", UNCATALOGED = "uncataloged";

	/** The path of a data set kept out of the catalog: ROOT/folder/DSN (folder MIGRATED or UNCATALOGED). */
	public Path apart(String folder, String dsn)
	{
		return datasets.resolveSibling(folder).resolve(dsn.trim().toUpperCase());
	}

	/** Moves a data set (file or folder) between the catalog and a folder apart; its attributes stay. */
	public void move(Path from, Path to) throws IOException
	{
		Files.createDirectories(to.getParent());
		Files.move(from, to);
	}

	/** Renames a data set with its attributes and member statistics. */
	public void rename(String dsn, String newDsn) throws IOException
	{
		move(path(dsn), path(newDsn));
		if (Files.exists(propertiesPath(dsn)))
			Files.move(propertiesPath(dsn), propertiesPath(newDsn), StandardCopyOption.REPLACE_EXISTING);
	}

	/** Deletes a data set kept apart (file or folder) with its attributes. */
	public void deleteApart(String folder, String dsn) throws IOException
	{
		try (Stream<Path> s = Files.walk(apart(folder, dsn)))
		{
			for (Path f : s.sorted(Comparator.reverseOrder()).toList())
				Files.delete(f);
		}
		Files.deleteIfExists(propertiesPath(dsn));
	}

	/**
	 * Copies, or moves when move is true, a member (or, member null, a sequential data set) to a
	 * member of another or the same PDS (or, toMember null, a sequential data set), replacing it;
	 * a member's statistics go with it.
	 */
	public void copy(String dsn, String member, String toDsn, String toMember, boolean move) throws IOException
	{
		Path to = path(toDsn, toMember);
		Files.createDirectories(to.getParent());
		if (move)
			Files.move(path(dsn, member), to, StandardCopyOption.REPLACE_EXISTING);
		else
			Files.copy(path(dsn, member), to, StandardCopyOption.REPLACE_EXISTING);
		String m = member == null ? null : member.trim().toUpperCase(), n = toMember == null ? null : toMember.trim().toUpperCase();
		if (m == null && n == null)
			return;
		boolean same = dsn.trim().equalsIgnoreCase(toDsn.trim());
		Properties a = load(dsn), b = same ? a : load(toDsn);
		for (String k : STATS)
		{
			Object v = m == null ? null : move ? a.remove(m + "." + k) : a.get(m + "." + k);
			if (n != null && v != null)
				b.put(n + "." + k, v);
			else if (n != null)
				b.remove(n + "." + k);
		}
		if (m != null || same)
			store(dsn, a);
		if (n != null && !same)
			store(toDsn, b);
	}

	private Path propertiesPath(String dsn)
	{
		return attributes.resolve(dsn.trim().toUpperCase() + ".properties");
	}

	private Properties load(String dsn) throws IOException
	{
		Properties a = new Properties();
		Path p = propertiesPath(dsn);
		if (Files.exists(p))
			try (Reader r = Files.newBufferedReader(p, StandardCharsets.UTF_8))
			{
				a.load(r);
			}
		return a;
	}

	private void store(String dsn, Properties a) throws IOException
	{
		Files.createDirectories(attributes);
		try (Writer w = Files.newBufferedWriter(propertiesPath(dsn), StandardCharsets.UTF_8))
		{
			a.store(w, null);
		}
	}

	static String date(FileTime t, DateTimeFormatter f)
	{
		return LocalDateTime.ofInstant(t.toInstant(), ZoneId.systemDefault()).format(f);
	}
}
