/*
 * Exercises ZFSCommandSet against the test host, whose file tree lives under zfs in the temporary
 * root; disk maps a host path to its file there, and put or write place files directly. Tests
 * create, list, rename, retag and delete files and folders. They read and write text, translated
 * between code page 1047 with newline ends and UTF-8 with carriage-return ends, and binary data,
 * and they check edit locks between the USER session and a second session for OTHER. Entries found
 * through entry show owner, size, permissions and CCSID tag, and failures arrive as EccException
 * with a return code and message key.
 */
package com.elnetec.ecc.css.api.commandsets;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Random;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.elnetec.ecc.core.exceptions.EccException;
import com.elnetec.ecc.css.api.services.ZFSListPath;
import com.elnetec.ecc.css.api.services.ZFSReadFile;
import com.elnetec.ecc.css.api.structures.ZFSDirEntry;
import com.elnetec.ecc.css.api.structures.ZFSReadFileResult;
import com.elnetec.ecc.css.api.structures.ZFSWritefileBinary;

/** The zFS jobs through ZFSCommandSet against the stand-in host, which serves ROOT/zfs. */
class ZfsJobsTest extends HostTestBase
{
	private static final String HOME = "/u/" + USER;
	/**
	 * Java's charset for code page 1047, used to build and check the bytes the host stores for
	 * text tagged 1047.
	 */
	private static final Charset EBCDIC = Charset.forName("IBM1047");
	private ZFSCommandSet zfs;

	@BeforeEach
	void commandSet()
	{
		// Set before each test, for the USER session.
		zfs = CommandSetFactory.getZFSCommandSet(comm);
	}

	private Path disk(String path)
	{
		// Host paths start with a slash, so HOME, /u/IBMUSER, maps to root/zfs/u/IBMUSER.
		return root.resolve("zfs" + path);
	}

	private Path put(String path, byte[] data) throws Exception
	{
		// Writes raw bytes, unlike write, which stores lines of text.
		Files.createDirectories(disk(path).getParent());
		return Files.write(disk(path), data);
	}

	/** The entry of a path in the listing of its folder. */
	private ZFSDirEntry entry(String path) throws Exception
	{
		// Splits at the last slash: for /u/IBMUSER/a.cbl it lists /u/IBMUSER and picks the entry
		// a.cbl. The path must contain a slash, and get throws when no entry has that name.
		int slash = path.lastIndexOf('/');
		return ((ZFSListPath) zfs.listPath(path.substring(0, slash))).getDirEntries().stream()
				.filter(e -> e.getFileName().equals(path.substring(slash + 1))).findFirst().get();
	}

	@Test
	void homePathIsMadeAtFirstUse() throws Exception
	{
		// The first getHomePath call creates the home folder, owned by USER.
		assertEquals(HOME, zfs.getHomePath());
		assertTrue(Files.isDirectory(disk(HOME)));
		assertEquals(USER, entry(HOME).getFileOwner());
	}

	@Test
	void listPathGivesEveryEntryOfALongDirectory() throws Exception
	{
		for (int i = 0; i < 60; i++)
			write("zfs" + HOME + "/many/f" + i, "line " + i);
		zfs.createDirectory(HOME + "/many/sub");
		List<ZFSDirEntry> entries = ((ZFSListPath) zfs.listPath(HOME + "/many")).getDirEntries();
		assertEquals(61, entries.size());
		ZFSDirEntry file = entries.stream().filter(e -> e.getFileName().equals("f7")).findFirst().get();
		assertEquals("file", file.getFileType());
		assertEquals(7, file.getFileSize());
		assertEquals("rw", file.getOwnerPermissions());
		assertFalse(file.getDateModified().isEmpty());
		ZFSDirEntry sub = entries.stream().filter(e -> e.getFileName().equals("sub")).findFirst().get();
		assertEquals("dir", sub.getFileType());
		assertEquals(USER, sub.getFileOwner());
	}

	@Test
	void createDirectoryMakesItOnce() throws Exception
	{
		zfs.createDirectory(HOME + "/src");
		assertTrue(Files.isDirectory(disk(HOME + "/src")));
		// A second create of the same folder throws with return code 2059 and key 00000075.
		EccException e = assertThrows(EccException.class, () -> zfs.createDirectory(HOME + "/src"));
		assertEquals(2059, e.getReturnCode());
		assertEquals("00000075", e.getMessageKey());
	}

	@Test
	void deleteDirectoryRemovesOnlyAnEmptyOne() throws Exception
	{
		write("zfs" + HOME + "/full/a", "x");
		Files.createDirectories(disk(HOME + "/empty"));
		zfs.deleteDirectory(HOME + "/empty");
		assertFalse(Files.exists(disk(HOME + "/empty")));
		// A non-empty folder is refused with key 00000088 and is left in place.
		assertEquals("00000088", assertThrows(EccException.class, () -> zfs.deleteDirectory(HOME + "/full")).getMessageKey());
	}

	@Test
	void createFileTagsItWithItsCcsid() throws Exception
	{
		// The CCSID is passed as a string and lists as a number; the new file is empty and owned
		// by the caller.
		zfs.createFile(HOME + "/a.cbl", "1047");
		ZFSDirEntry e = entry(HOME + "/a.cbl");
		assertEquals(1047, e.getCcsid());
		assertEquals(0, e.getFileSize());
		assertEquals(USER, e.getFileOwner());
	}

	@Test
	void deleteFileRemovesIt() throws Exception
	{
		write("zfs" + HOME + "/a.txt", "x");
		zfs.deleteFile(HOME + "/a.txt");
		assertFalse(Files.exists(disk(HOME + "/a.txt")));
	}

	@Test
	void renameMovesTheFileWithItsTag() throws Exception
	{
		zfs.createFile(HOME + "/old.txt", "819");
		// The rename keeps the 819 tag on the new name.
		zfs.renameResource(HOME + "/old.txt", HOME + "/new.txt");
		assertFalse(Files.exists(disk(HOME + "/old.txt")));
		assertEquals(819, entry(HOME + "/new.txt").getCcsid());
	}

	@Test
	void changePermissionsShowsInTheNextListing() throws Exception
	{
		write("zfs" + HOME + "/run.sh", "echo");
		// Each permission class is a string of letters; an empty string clears the class and reads
		// back as empty.
		zfs.changePermissions(HOME + "/run.sh", "rwx", "rx", "");
		ZFSDirEntry e = entry(HOME + "/run.sh");
		assertEquals("rwx", e.getOwnerPermissions());
		assertEquals("rx", e.getGroupPermissions());
		assertEquals("", e.getOtherPermissions());
	}

	@Test
	void fileExistsTellsBothCases() throws Exception
	{
		write("zfs" + HOME + "/a.txt", "x");
		assertTrue(zfs.fileExists(HOME + "/a.txt"));
		assertFalse(zfs.fileExists(HOME + "/b.txt"));
	}

	@Test
	void changeEncodingRetagsTheFile() throws Exception
	{
		zfs.createFile(HOME + "/a.txt", "1047");
		zfs.changeEncoding(HOME + "/a.txt", "819");
		assertEquals(819, entry(HOME + "/a.txt").getCcsid());
	}

	@Test
	void readFileTranslatesTaggedText() throws Exception
	{
		// The bytes are already code page 1047 with newline ends. Tagging them 1047 makes the
		// text-mode read translate them to UTF-8 with carriage returns and report translate Y. No
		// lock key is given, because edit mode is off.
		put(HOME + "/a.cbl", "LINE1\nLINE2\n".getBytes(EBCDIC));
		zfs.changeEncoding(HOME + "/a.cbl", "1047");
		ZFSReadFileResult r = zfs.readFile(HOME + "/a.cbl", ZFSReadFile.EDIT_MODE_N, true, null);
		assertEquals("LINE1\rLINE2\r", new String(r.getResp2(), UTF_8));
		assertTrue(r.isTextData());
		assertEquals("Y", r.getResp1().getMultiBlock().getTranslate());
		assertNull(r.getResp1().getLockKey());
	}

	@Test
	void readFileGivesBinaryDataUnchanged() throws Exception
	{
		// Fills 70000 bytes from a fixed seed, so the data is the same on each run; with text mode
		// off they read back byte for byte.
		byte[] data = new byte[70000];
		new Random(1).nextBytes(data);
		put(HOME + "/a.bin", data);
		ZFSReadFileResult r = zfs.readFile(HOME + "/a.bin", ZFSReadFile.EDIT_MODE_N, false, null);
		assertArrayEquals(data, r.getResp2());
		assertFalse(r.isTextData());
	}

	@Test
	void readFileForEditLocksItAndAnotherSessionGetsTheOwner() throws Exception
	{
		write("zfs" + HOME + "/a.txt", "x");
		// An edit-mode read locks the file and returns a key. OTHER's edit-mode read is then
		// refused with 920 and key 00000004_user, and the message names USER.
		assertNotNull(zfs.readFile(HOME + "/a.txt", ZFSReadFile.EDIT_MODE_Y, true, null).getResp1().getLockKey());
		ZFSCommandSet other = CommandSetFactory.getZFSCommandSet(connect(OTHER));
		EccException e = assertThrows(EccException.class, () -> other.readFile(HOME + "/a.txt", ZFSReadFile.EDIT_MODE_Y, true, null));
		assertEquals(920, e.getReturnCode());
		assertEquals("00000004_user", e.getMessageKey());
		assertTrue(e.getMessage().contains(USER), e.getMessage());
	}

	@Test
	void unlockFileLetsAnotherSessionEdit() throws Exception
	{
		write("zfs" + HOME + "/a.txt", "x");
		String key = zfs.readFile(HOME + "/a.txt", ZFSReadFile.EDIT_MODE_Y, true, null).getResp1().getLockKey();
		// After the unlock OTHER can take the lock, and unlocking again with the released key
		// throws.
		zfs.unlockFile(key);
		ZFSCommandSet other = CommandSetFactory.getZFSCommandSet(connect(OTHER));
		assertNotNull(other.readFile(HOME + "/a.txt", ZFSReadFile.EDIT_MODE_Y, true, null).getResp1().getLockKey());
		assertThrows(EccException.class, () -> zfs.unlockFile(key));
	}

	@Test
	void writeFileTranslatesTextIntoTheCodePage() throws Exception
	{
		// Creates the home folder, which the host makes on the first getHomePath, before the file
		// is written into it.
		zfs.getHomePath();
		// Text in UTF-8 with carriage returns is stored as code page 1047 with newlines, and the
		// file is tagged 1047.
		zfs.writeFile(HOME + "/a.cbl", null, "A\rB\r".getBytes(UTF_8), true, "1047");
		assertArrayEquals("A\nB\n".getBytes(EBCDIC), Files.readAllBytes(disk(HOME + "/a.cbl")));
		assertEquals(1047, entry(HOME + "/a.cbl").getCcsid());
	}

	@Test
	void writeFileStoresBinaryDataUnderTheLockKey() throws Exception
	{
		write("zfs" + HOME + "/a.bin", "old");
		String key = zfs.readFile(HOME + "/a.bin", ZFSReadFile.EDIT_MODE_Y, false, null).getResp1().getLockKey();
		byte[] data = new byte[70000];
		new Random(2).nextBytes(data);
		// The binary write passes the key from the edit-mode read; the file then holds the exact
		// bytes and is tagged 65535.
		zfs.writeFile(HOME + "/a.bin", key, new ZFSWritefileBinary(new ByteArrayInputStream(data)));
		assertArrayEquals(data, Files.readAllBytes(disk(HOME + "/a.bin")));
		assertEquals(65535, entry(HOME + "/a.bin").getCcsid());
		// The lock is still held after the write, so OTHER's write without a key is refused with
		// 920.
		ZFSCommandSet other = CommandSetFactory.getZFSCommandSet(connect(OTHER));
		assertEquals(920, assertThrows(EccException.class,
				() -> other.writeFile(HOME + "/a.bin", null, "x".getBytes(UTF_8), true, null)).getReturnCode());
	}

	@Test
	void aMissingPathIsNotFound() throws Exception
	{
		// A missing path makes readFile throw with 2059 and key 00000081, while listPath reports
		// 2059 as its return code without throwing.
		EccException e = assertThrows(EccException.class, () -> zfs.readFile(HOME + "/none", ZFSReadFile.EDIT_MODE_N, true, null));
		assertEquals(2059, e.getReturnCode());
		assertEquals("00000081", e.getMessageKey());
		assertEquals(2059, zfs.listPath(HOME + "/none").getReturnCode());
	}
}
