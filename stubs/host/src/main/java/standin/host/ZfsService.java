/*
 * Part of the stand-in host (see StandInHost): the zFS services under <zfs> - homepath, listpath,
 * dircreate, dirdelete, filecreate, filedelete, rename, changeperm, exist, chencoding, readfile,
 * writefile, unlockfile. ROOT/zfs is the file system root; a user's home /u/<userid> is made at
 * first use. File tags (ccsid), the owners of what the host made, and permissions the file system
 * cannot hold are kept in ROOT/zfs.attributes. A file tagged with a code page holds its bytes in
 * that code page (1047: EBCDIC, lines ending in x'15'); text goes on the wire as UTF-8, where the
 * line end is U+0085; untagged and binary (65535) files go as they are. File data moves in SDW
 * segments (a 2-byte length including the SDW, a flag 1 on the last segment, a zero byte, data).
 */
package standin.host;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.Charset;
import java.nio.file.AccessDeniedException;
import java.nio.file.DirectoryNotEmptyException;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.NotDirectoryException;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;
import java.nio.file.attribute.PosixFileAttributes;
import java.nio.file.attribute.PosixFilePermissions;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.stream.Stream;

import org.w3c.dom.Element;

import static java.nio.charset.StandardCharsets.UTF_8;
import static standin.host.Xml.OK;
import static standin.host.Xml.elem;
import static standin.host.Xml.first;
import static standin.host.Xml.status;
import static standin.host.Xml.text;

public final class ZfsService
{
	/** A failed file system call: rc 2059, the reason the z/OS errno in hex. */
	private static final int FAILED = 2059;
	private static final String EACCES = "0000006F", EEXIST = "00000075", EINVAL = "00000079", EIO = "0000007A",
		EISDIR = "0000007B", ENOENT = "00000081", ENOTDIR = "00000087", ENOTEMPTY = "00000088";
	/** The enqueue resource of a file open for edit: this prefix and its path. */
	private static final String LOCK = "ZFS:";
	/** Data bytes per segment (SegmentTransport.MAX_DATA_SIZE). */
	private static final int SEGMENT_DATA = 31995;
	private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(ZoneId.systemDefault());

	private final StandInHost host;
	private final Path root;
	private final Path attributesFile;
	/** "ccsid:PATH", "owner:PATH", "mode:PATH" (rwxr-x---) to their values. */
	private final Properties attributes = new Properties();

	/** A failed operation: its status, and the XML that goes with it. */
	private static final class Failure extends Exception
	{
		final String status;
		final String xml;

		Failure(int rc, String reason, String xml)
		{
			super(reason);
			this.status = status(rc, reason);
			this.xml = xml;
		}

		Failure(String errno)
		{
			this(FAILED, errno, "");
		}
	}

	/** One operation: the XML after its OK status. */
	private interface Op
	{
		String run(Session s, Element op, Path p) throws Exception;
	}

	private ZfsService(StandInHost host) throws IOException
	{
		this.host = host;
		root = Files.createDirectories(host.getRoot().resolve("zfs")).toRealPath();
		attributesFile = host.getRoot().resolve("zfs.attributes");
		if (Files.exists(attributesFile))
			try (Reader r = Files.newBufferedReader(attributesFile, UTF_8))
			{
				attributes.load(r);
			}
	}

	public static void register(StandInHost host) throws IOException
	{
		ZfsService z = new ZfsService(host);
		z.put("homepath", (s, op, p) -> elem("home", z.home(s)));
		z.put("exist", (s, op, p) ->
		{
			if (!Files.exists(p))
				throw new Failure(ENOENT);
			return "";
		});
		z.put("dircreate", (s, op, p) -> z.made(Files.createDirectory(p), s));
		z.put("dirdelete", (s, op, p) ->
		{
			if (!Files.isDirectory(p))
				throw new Failure(Files.exists(p) ? ENOTDIR : ENOENT);
			return z.delete(p);
		});
		z.put("filecreate", (s, op, p) ->
		{
			z.made(Files.createFile(p), s);
			return z.tag(p, text(op, "ccsid"));
		});
		z.put("filedelete", (s, op, p) ->
		{
			if (Files.isDirectory(p))
				throw new Failure(EISDIR);
			return z.delete(p);
		});
		z.put("rename", (s, op, p) ->
		{
			Path to = z.file(text(op, "newpath"));
			Files.move(p, to);
			z.move(p, to);
			return "";
		});
		z.put("changeperm", (s, op, p) ->
		{
			String mode = perm(text(op, "ownerp")) + perm(text(op, "groupp")) + perm(text(op, "otherp"));
			try
			{
				Files.setPosixFilePermissions(p, PosixFilePermissions.fromString(mode));
			}
			catch (UnsupportedOperationException e)
			{
				z.attr("mode", p, mode);
			}
			return "";
		});
		z.put("chencoding", (s, op, p) ->
		{
			if (!Files.exists(p))
				throw new Failure(ENOENT);
			return z.tag(p, text(op, "ccsid"));
		});
		z.put("unlockfile", (s, op, p) ->
		{
			String key = text(op, "lockkey");
			String resource = host.enqueues.resource(key);
			if (resource == null || !resource.startsWith(LOCK) || host.enqueues.holder(resource) != s)
				throw new Failure(EINVAL);
			host.enqueues.release(key);
			return "";
		});
		host.handlers.put("zfs/listpath", z::listpath);
		host.handlers.put("zfs/readfile", z::readfile);
		host.handlers.put("zfs/writefile", z::writefile);
	}

	/** A single-reply operation; p is its path, or null when it has none. */
	private void put(String name, Op op)
	{
		host.handlers.put("zfs/" + name, (s, svc) ->
		{
			Element e = first(svc);
			String body;
			try
			{
				home(s);
				String path = text(e, "path");
				body = OK + op.run(s, e, path == null ? null : file(path));
			}
			catch (Exception x)
			{
				Failure f = failure(x);
				body = f.status + f.xml;
			}
			s.reply(zfs(name, body));
		});
	}

	private static String zfs(String op, String body)
	{
		return "<zfs>" + OK + "<" + op + ">" + body + "</" + op + "></zfs>";
	}

	private static Failure failure(Exception x) throws Exception
	{
		if (x instanceof Failure f)
			return f;
		if (!(x instanceof IOException))
			throw x;
		return new Failure(x instanceof NoSuchFileException ? ENOENT : x instanceof FileAlreadyExistsException ? EEXIST
			: x instanceof DirectoryNotEmptyException ? ENOTEMPTY : x instanceof NotDirectoryException ? ENOTDIR
			: x instanceof AccessDeniedException ? EACCES : EIO);
	}

	/** The user's home, made at first use. */
	private String home(Session s) throws IOException
	{
		String home = "/u/" + s.getUserId();
		Path p = root.resolve(home.substring(1));
		if (!Files.isDirectory(p))
			made(Files.createDirectories(p), s);
		return home;
	}

	/** The file under ROOT/zfs for an absolute path. */
	private Path file(String path) throws Failure
	{
		if (path == null || !path.startsWith("/"))
			throw new Failure(EINVAL);
		Path p = root.resolve(path.replaceAll("^/+", "")).normalize();
		if (!p.startsWith(root))
			throw new Failure(EINVAL);
		return p;
	}

	/** The path as the host names it: "/u/IBMUSER/a.txt". */
	private String name(Path p)
	{
		return "/" + root.relativize(p).toString().replace(p.getFileSystem().getSeparator(), "/");
	}

	private synchronized String attr(String kind, Path p)
	{
		return attributes.getProperty(kind + ":" + name(p));
	}

	/** Sets an attribute, or removes it when value is null, and saves them all. */
	private synchronized void attr(String kind, Path p, Object value) throws IOException
	{
		if (value == null)
			attributes.remove(kind + ":" + name(p));
		else
			attributes.setProperty(kind + ":" + name(p), value.toString());
		save();
	}

	private void save() throws IOException
	{
		try (Writer w = Files.newBufferedWriter(attributesFile, UTF_8))
		{
			attributes.store(w, "zFS attributes of the stand-in host: ccsid, owner, mode by path");
		}
	}

	/** Moves the attributes of a path and of all below it to another path, or drops them when to is null. */
	private synchronized void move(Path from, Path to) throws IOException
	{
		String f = name(from);
		for (String k : attributes.stringPropertyNames())
		{
			String kind = k.substring(0, k.indexOf(':') + 1), path = k.substring(kind.length());
			if (path.equals(f) || path.startsWith(f + "/"))
			{
				Object value = attributes.remove(k);
				if (to != null)
					attributes.put(kind + name(to) + path.substring(f.length()), value);
			}
		}
		save();
	}

	private String made(Path p, Session s) throws IOException
	{
		attr("owner", p, s.getUserId());
		return "";
	}

	private String delete(Path p) throws IOException
	{
		Files.delete(p);
		move(p, null);
		return "";
	}

	/** Tags a file with a ccsid ("01047"); a blank or zero one takes the tag away. */
	private String tag(Path p, String ccsid) throws IOException
	{
		if (ccsid != null && !ccsid.isBlank())
			attr("ccsid", p, Integer.parseInt(ccsid.trim()) == 0 ? null : Integer.parseInt(ccsid.trim()));
		return "";
	}

	/** The ccsid asked for, else the file's tag, else 0 (untagged). */
	private int ccsid(String asked, Path p)
	{
		String tag = asked == null || asked.isBlank() ? attr("ccsid", p) : asked.trim();
		return tag == null ? 0 : Integer.parseInt(tag);
	}

	/** The code page of a ccsid, or null for untagged, binary (65535) and unknown ones: no conversion. */
	private static Charset charset(int ccsid)
	{
		if (ccsid == 1208)
			return UTF_8;
		try
		{
			return ccsid <= 0 || ccsid == 65535 ? null : Charset.forName(String.format("Cp%03d", ccsid));
		}
		catch (IllegalArgumentException e)
		{
			return null;
		}
	}

	/** Java's IBM-1047 pairs x'15' with U+000A, z/OS with the line end U+0085: swaps the two for such tables. */
	private static String lineEnds(String text, Charset cs)
	{
		if ("\n".getBytes(cs)[0] != 0x15)
			return text;
		StringBuilder b = new StringBuilder(text);
		for (int i = 0; i < b.length(); i++)
			b.setCharAt(i, b.charAt(i) == '\n' ? '\u0085' : b.charAt(i) == '\u0085' ? '\n' : b.charAt(i));
		return b.toString();
	}

	private static String perm(String rwx)
	{
		String v = rwx == null ? "" : rwx.toLowerCase();
		return (v.contains("r") ? "r" : "-") + (v.contains("w") ? "w" : "-") + (v.contains("x") ? "x" : "-");
	}

	private String entry(Path p) throws IOException
	{
		BasicFileAttributes a = Files.readAttributes(p, BasicFileAttributes.class);
		String mode = attr("mode", p);
		String group = "";
		try
		{
			PosixFileAttributes px = Files.readAttributes(p, PosixFileAttributes.class);
			group = px.group().getName();
			mode = mode == null ? PosixFilePermissions.toString(px.permissions()) : mode;
		}
		catch (UnsupportedOperationException e)
		{
			mode = mode == null ? a.isDirectory() ? "rwxr-xr-x" : "rw-r--r--" : mode;
		}
		String owner = attr("owner", p);
		return "<direntry>" + elem("filename", p.getFileName()) + elem("filetype", a.isDirectory() ? "dir" : "file")
			+ elem("permissions", (a.isDirectory() ? "d" : "-") + mode) + elem("fileowner", owner == null ? Files.getOwner(p).getName() : owner)
			+ elem("group", group) + elem("filesize", a.size()) + elem("created", TIME.format(a.creationTime().toInstant()))
			+ elem("accessed", TIME.format(a.lastAccessTime().toInstant())) + elem("modified", TIME.format(a.lastModifiedTime().toInstant()))
			+ elem("ccsid", ccsid(null, p)) + "</direntry>";
	}

	/** A directory's entries (a file's own entry), in parts. */
	private void listpath(Session s, Element svc) throws Exception
	{
		List<String> items = new ArrayList<>();
		String st = OK;
		try
		{
			home(s);
			Path p = file(text(first(svc), "path"));
			try (Stream<Path> list = Files.isDirectory(p) ? Files.list(p) : Stream.of(p))
			{
				for (Path c : list.sorted().toList())
					items.add(entry(c));
			}
		}
		catch (Exception x)
		{
			st = failure(x).status;
		}
		s.replyParts("zfs/listpath", items, st);
	}

	/** Reply 1 (multiblock, lock key, entry), the data in segments, reply 2; or one error reply. */
	private void readfile(Session s, Element svc) throws Exception
	{
		Element op = first(svc);
		Path p;
		byte[] data;
		boolean translated, utf8;
		String key = null;
		try
		{
			home(s);
			p = file(text(op, "path"));
			if (Files.isDirectory(p))
				throw new Failure(EISDIR);
			byte[] bytes = Files.readAllBytes(p);
			int ccsid = ccsid(text(op, "ccsid"), p);
			Charset cs = charset(ccsid);
			translated = cs != null;
			utf8 = translated || ccsid == 0; // the client decodes untagged text as UTF-8 too
			data = translated ? lineEnds(new String(bytes, cs), cs).getBytes(UTF_8) : bytes;
			String edit = text(op, "edit");
			if (("Y".equals(edit) || "L".equals(edit)) && (key = host.enqueues.acquire(LOCK + name(p), s)) == null)
				throw new Failure(920, "00000004", host.enqueues.ownerXml(LOCK + name(p)));
		}
		catch (Exception x)
		{
			Failure f = failure(x);
			s.reply(zfs("readfile", f.status + f.xml));
			return;
		}
		List<byte[]> segments = new ArrayList<>();
		int off = 0;
		do
		{
			int n = Math.min(SEGMENT_DATA, data.length - off);
			while (utf8 && n > SEGMENT_DATA - 3 && off + n < data.length && (data[off + n] & 0xC0) == 0x80)
				n--; // a UTF-8 character stays in one segment
			byte[] segment = new byte[n + 4];
			segment[0] = (byte) ((n + 4) >> 8);
			segment[1] = (byte) (n + 4);
			segment[2] = (byte) (off + n == data.length ? 1 : 0);
			System.arraycopy(data, off, segment, 4, n);
			segments.add(segment);
			off += n;
		}
		while (off < data.length);
		s.reply(zfs("readfile", OK + "<multiblock>" + elem("segments", segments.size()) + elem("translate", translated ? "Y" : "N")
			+ "</multiblock>" + (key == null ? "" : elem("lockkey", key)) + entry(p)));
		for (byte[] segment : segments)
			s.sendRaw(segment);
		s.reply(zfs("readfile", OK));
	}

	/** Takes the segments that follow the request, then writes the file and replies once. */
	private void writefile(Session s, Element svc) throws Exception
	{
		Element op = first(svc);
		ByteArrayOutputStream in = new ByteArrayOutputStream();
		byte[] segment;
		do
		{
			segment = s.nextRaw();
			in.write(segment, 4, (((segment[0] & 0xFF) << 8) | (segment[1] & 0xFF)) - 4);
		}
		while (segment[2] != 1);
		String body;
		try
		{
			home(s);
			Path p = file(text(op, "path"));
			if (Files.isDirectory(p))
				throw new Failure(EISDIR);
			String key = text(op, "lockkey"), resource = LOCK + name(p);
			if (key != null && !resource.equals(host.enqueues.resource(key)))
				throw new Failure(EINVAL);
			Session holder = host.enqueues.holder(resource);
			if (holder != null && holder != s)
				throw new Failure(920, "00000004", host.enqueues.ownerXml(resource));
			String ccsid = text(op, "ccsid");
			Charset cs = "N".equals(text(Xml.children(op, "multiblock").get(0), "translate")) ? null : charset(ccsid(ccsid, p));
			boolean created = !Files.exists(p);
			Files.write(p, cs == null ? in.toByteArray() : lineEnds(in.toString(UTF_8), cs).getBytes(cs));
			if (created)
				made(p, s);
			tag(p, ccsid);
			body = OK + (key == null ? "" : elem("lockkey", key)) + entry(p);
		}
		catch (Exception x)
		{
			Failure f = failure(x);
			body = f.status + f.xml;
		}
		s.reply(zfs("writefile", body));
	}
}
