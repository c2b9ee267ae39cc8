/*
 * Covers reading, listing and saving data sets through CSSCommandSet against the test host, whose
 * data sets are files under root. Files under attributes/ set record format, length and block
 * size. FB80 describes fixed-blocked 80-byte records in code page 1047, and binary transfers are
 * decoded and encoded with it through MainframeStreamReader and the readers and writers of Browse
 * and Save. css() takes a command set for the shared connection comm at each call. Locking tests
 * open a second session as OTHER through connect. Search is run with PostingSearch as the caller's
 * reply class, which records every search event it posts.
 */
package com.elnetec.ecc.css.api.commandsets;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.elnetec.ecc.core.exceptions.EccException;
import com.elnetec.ecc.css.api.io.DataSetMetaData;
import com.elnetec.ecc.css.api.io.MainframeStreamReader;
import com.elnetec.ecc.css.api.services.Browse;
import com.elnetec.ecc.css.api.services.Copybook;
import com.elnetec.ecc.css.api.services.DsInfo;
import com.elnetec.ecc.css.api.services.ISearchService;
import com.elnetec.ecc.css.api.services.ListDs;
import com.elnetec.ecc.css.api.services.ListLoad;
import com.elnetec.ecc.css.api.services.ListPds;
import com.elnetec.ecc.css.api.services.Save;
import com.elnetec.ecc.css.api.services.Search;
import com.elnetec.ecc.css.api.services.VerifyDS;
import com.elnetec.ecc.css.api.structures.DSList;
import com.elnetec.ecc.css.api.structures.Match;
import com.elnetec.frameworks.hostservices.common.api.IHostURI;

public class DatasetJobsTest extends HostTestBase
{
	private static final String PDS = "datasets/USER.COBOL/";
	/**
	 * 80-byte records in 800-byte blocks give ten records per block.
	 */
	private static final DataSetMetaData FB80 = new DataSetMetaData().setFormat(DataSetMetaData.RECORD_FORMAT.FIXED_BLOCKED)
			.setRecordLength(80).setBlockSize(800).setCodePage("1047");

	/**
	 * A new command set on each call; the tests keep no state in it.
	 */
	private CSSCommandSet css()
	{
		return CommandSetFactory.getCSSCommandSet(comm);
	}

	/**
	 * Copies the whole reader into a string.
	 */
	private static String read(Reader reader) throws Exception
	{
		StringWriter w = new StringWriter();
		reader.transferTo(w);
		return w.toString();
	}

	@Test
	void listDsGathersAllPartsWithAttributes() throws Exception
	{
		// The 60 data sets plus USER.COBOL give 61 matches for USER.*, while OTHER.DATA does not
		// match.
		for (int i = 0; i < 60; i++)
			write("datasets/USER.DS" + i, "X");
		write(PDS + "PROG1", "A");
		write("datasets/OTHER.DATA", "B");

		ListDs list = css().listDs("USER.*", 1);

		assertEquals(61, list.getDatasets().size());
		// USER.COBOL sorts before USER.DS0 because C comes before D.
		assertEquals("USER.COBOL", list.getDatasets().get(0).getName());
		assertEquals("PO", list.getDatasets().get(0).getDatasetOrganization());
		assertEquals("PS", list.getDatasets().get(1).getDatasetOrganization());
		// Level 0 returns no attributes, so the record format is null.
		assertNull(css().listDs("USER.**", 0).getDatasets().get(0).getRecordFormat());
	}

	@Test
	void listPdsGivesMembersWithStatisticsFromAGivenMemberOn() throws Exception
	{
		write(PDS + "ALPHA", "1", "2", "3");
		write(PDS + "BETA", "1");
		// A lower-case file name is not a valid member: it is counted in the invalid count and
		// left out of the list.
		write(PDS + "lower.txt", "not a member");

		ListPds all = css().listPds("USER.COBOL");
		assertEquals(List.of("ALPHA", "BETA"), all.getMembers().stream().map(m -> m.getName()).toList());
		// The current size is the line count, 3 for ALPHA.
		assertEquals(3, all.getMembers().get(0).getStatistics().getCurrentSize());
		assertEquals(1, all.getInvalidMemCount());
		// A start member of B begins the list at BETA.
		assertEquals("BETA", css().listPds("USER.COBOL", "B").getMembers().get(0).getName());
	}

	@Test
	void verifyDatasetsTellsWhichExist() throws Exception
	{
		write("datasets/USER.DATA", "X");

		// Results follow request order; the missing name gets status not_found instead of an
		// exception.
		VerifyDS v = css().verifyDatasets(new ArrayList<>(List.of("USER.DATA", "USER.NONE")));

		assertEquals(0, v.getResults().get(0).getReturnCode());
		assertEquals("USER.NONE", v.getResults().get(1).getName());
		assertEquals("not_found", v.getResults().get(1).getStatus());
	}

	@Test
	void locateCopybooksFindsEachInTheFirstLibraryHoldingIt() throws Exception
	{
		write("datasets/USER.COPY1/CB1", "01 A.");
		write("datasets/USER.COPY2/CB1", "01 B.");
		write("datasets/USER.COPY2/CB2", "01 C.");

		// Libraries are searched in the given order. CB1, held by both, is reported for
		// USER.COPY1; CB2 only for USER.COPY2; CB9, found nowhere, lands in a third entry. The
		// missing copybook makes the overall code 4.
		Copybook c = css().locateCopybooks(List.of("USER.COPY1", "USER.COPY2"), new ArrayList<>(List.of("CB2", "CB1", "CB9")));

		List<DSList> libs = c.getDSLists();
		assertEquals("USER.COPY1", libs.get(0).getDSName());
		assertEquals(List.of("CB1"), libs.get(0).getMemLists().stream().map(m -> m.getPDSMem()).toList());
		assertEquals(List.of("CB2"), libs.get(1).getMemLists().stream().map(m -> m.getPDSMem()).toList());
		assertEquals("CB9", libs.get(2).getMemLists().get(0).getPDSMem());
		assertEquals(4, c.getReturnCode());

		// a further part that holds only a status, as an error does, keeps the lists and gives its code
		Copybook error = new Copybook();
		error.accept("rc", "8");
		error.accept("reason", "00000008");
		c.append(error);
		// The three lists remain, while the code and reason come from the appended part.
		assertEquals(3, c.getDSLists().size());
		assertEquals(8, c.getReturnCode());
		assertEquals("00000008", c.getReasonCode());
	}

	@Test
	void browseGivesTheRecordsAsLinesAndToAWriter() throws Exception
	{
		// An empty line and the characters < and & must survive the round trip through the reply.
		write(PDS + "PROG1", "       ID DIVISION.", "", "  A < B & C");

		Browse b = css().browse("USER.COBOL", "PROG1", 'N', null, 0, false);
		// Line endings are normalised because the data input may use CRLF.
		assertEquals("       ID DIVISION.\n\n  A < B & C", b.getDataInput().toString().replace("\r\n", "\n"));
		assertEquals(3, b.getStatistics().getCurrentSize());

		List<String> lines = new ArrayList<>();
		for (int i = 0; i < 120; i++)
			lines.add("LINE " + i);
		write(PDS + "LONG", lines.toArray(new String[0]));
		Browse req = new Browse();
		req.setDsn("USER.COBOL");
		req.setMember("LONG");
		StringWriter w = new StringWriter();
		css().browse(req, w);
		assertEquals(lines, w.toString().lines().toList());
	}

	@Test
	void binaryBrowseFastAndCountedDecodeThroughTheIoClasses() throws Exception
	{
		List<String> lines = new ArrayList<>();
		for (int i = 0; i < 25; i++)
			lines.add("RECORD " + i + " ÄÖ");
		write(PDS + "BIG", lines.toArray(new String[0]));
		// With blksize 800 and 80-byte records, 25 records need 2000 bytes; 2000 / 800 rounded up
		// gives 3 block transfers, as checked below.
		write("attributes/USER.COBOL.properties", "blksize=800");

		Browse fast = css().browse("USER.COBOL", "BIG", 'N', null, 0, false, true);
		assertEquals(3, fast.getBinaryTransfer().getNumTrans());
		assertEquals(lines, read(fast.createReader(FB80)).lines().toList());

		Browse counted = new Browse();
		counted.setDsn("USER.COBOL");
		counted.setMember("BIG");
		counted.setBinaryTransferFlag(true);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		css().binaryBrowse(counted, out);
		// The counted stream holds every record padded to its full length: 25 × 80 = 2000 bytes.
		assertEquals(25 * 80, out.size());
		assertEquals(lines, read(new MainframeStreamReader(new ByteArrayInputStream(out.toByteArray()), FB80)).lines().toList());
	}

	@Test
	void editAndLockGiveLockKeysThatReleaseFrees() throws Exception
	{
		write(PDS + "PROG1", "A");

		// 'Y' opens the member for edit, which also returns a lock key.
		Browse edit = css().browse("USER.COBOL", "PROG1", 'Y', null, 0, false);
		assertEquals("A", edit.getDataInput().toString());
		// A lock on a member that does not exist yet gets its own key.
		String key = css().lock("USER.COBOL", "NEWMEM");

		assertNotNull(edit.getLockKey());
		assertNotEquals(edit.getLockKey(), key);
		assertEquals(0, css().release(edit.getLockKey()).getReturnCode());
		assertEquals(0, css().release(key).getReturnCode());
		// Once both keys are released, another session can lock PROG1.
		assertNotNull(CommandSetFactory.getCSSCommandSet(connect(OTHER)).lock("USER.COBOL", "PROG1"));
	}

	@Test
	void editOfAMemberLockedByAnotherSessionNamesTheHolder() throws Exception
	{
		write(PDS + "PROG1", "A");
		// USER now holds PROG1, so an edit from OTHER's session throws.
		css().lock("USER.COBOL", "PROG1");
		CSSCommandSet other = CommandSetFactory.getCSSCommandSet(connect(OTHER));

		EccException e = assertThrows(EccException.class, () -> other.browse("USER.COBOL", "PROG1", 'Y', null, 0, false));
		assertTrue(e.getMessage().contains(USER), e.getMessage());
		// The exception data also carries the holder's tcbaddress.
		assertNotNull(e.getExceptionData().get("tcbaddress"));
	}

	@Test
	void saveWritesLinesUnderALockKeyAndBinaryBlocksByName() throws Exception
	{
		write(PDS + "PROG1", "OLD");

		Save text = new Save();
		// The text save names its target through the lock key alone, not through data set and
		// member.
		text.setInUseKey(css().lock("USER.COBOL", "PROG1"));
		// false writes text, one record per line, empty line included.
		text.setData(new StringReader("NEW 1\n\nNEW 3"), FB80, false);
		assertEquals(3, css().save(text).getStatistics().getCurrentSize());
		assertEquals(List.of("NEW 1", "", "NEW 3"), Files.readAllLines(root.resolve(PDS + "PROG1")));

		Save binary = new Save();
		binary.setDsn("USER.COBOL");
		binary.setMember("BIN");
		// true makes a binary save; the record is written as ÄB without its trailing blanks, as
		// the file check below shows.
		binary.setData(new StringReader("ÄB  \nC"), FB80, true);
		assertTrue(binary.isBinary());
		// The statistics record the session's user as the one who saved.
		assertEquals(USER, css().save(binary).getStatistics().getUserID());
		assertEquals(List.of("ÄB", "C"), Files.readAllLines(root.resolve(PDS + "BIN")));
	}

	@Test
	void dsInfoGivesTheAttributesAndUnitsAndLength() throws Exception
	{
		write("datasets/USER.VB", "X");
		write("attributes/USER.VB.properties", "recfm=VB", "lrecl=84", "blksize=27998");

		DsInfo info = css().getDsInfo("USER.VB");

		assertEquals("PS", info.getDsOrg());
		assertEquals("27998", info.getBlkSize());
		// Element 1 is the data length: the VB lrecl of 84 less the four bytes of the record
		// descriptor word gives 80.
		assertEquals("80", css().getUnitsAndLength("USER.VB")[1]);
	}

	/**
	 * Used as the reply class for search, so the search's postSearchEvent calls can be seen from
	 * the test.
	 */
	public static class PostingSearch extends Search implements ISearchService
	{
		/**
		 * Static and never cleared, so it gathers users across every test in the JVM.
		 */
		static final List<String> POSTED = new ArrayList<>();

		@Override
		public void postSearchEvent(String userId, IHostURI uri)
		{
			POSTED.add(userId);
		}
	}

	@Test
	void searchThroughTheCallersParserFindsMemberLineAndText() throws Exception
	{
		write(PDS + "PROG1", "MOVE A TO B", "DISPLAY A");
		write(PDS + "PROG2", "move x to a");
		Search req = new Search();
		req.setDatasetName("USER.COBOL");
		req.setPattern("move");
		req.setCaseSensitive("false");

		// The case-insensitive pattern matches in both members; PROG2's match is its first line,
		// as stored.
		PostingSearch result = (PostingSearch) css().search(req, parser("search", PostingSearch.class));

		assertEquals(List.of("PROG1", "PROG2"), result.getMatchSets().stream().map(m -> m.getMemberName()).toList());
		Match m = result.getMatchSets().get(1).getMatches().get(0);
		assertEquals(1, m.getLineNumber());
		assertEquals("move x to a", m.getData());
		assertTrue(PostingSearch.POSTED.contains(USER));
	}

	@Test
	void searchLinklistNamesTheLibraryHoldingTheModule() throws Exception
	{
		write("datasets/SYS1.LINKLIB/IEFBR14", "x");
		write("datasets/USER.LOAD/MYPGM", "x");
		// Libraries are searched in the order added: SYS1.LINKLIB first, then USER.LOAD.
		host.add("linklist", "SYS1.LINKLIB");
		host.add("linklist", "USER.LOAD");

		assertEquals("USER.LOAD", css().searchLinklist("MYPGM").getLinkListDsn());
		// A module found in no library gives an empty name, not null or an exception.
		assertEquals("", css().searchLinklist("NOPGM").getLinkListDsn());
	}

	@Test
	void listLoadModuleSectionsListsTheMembersSections() throws Exception
	{
		// Each line is one section: name, date, time and language.
		write("datasets/USER.LOAD/MYPGM", "MYPGM 2024/01/02 10:11:12 COBOL", "CEESTART 2023/05/06 08:00:00 ASM");

		ListLoad l = (ListLoad) css().listLoadModuleSections("USER.LOAD", "MYPGM");

		assertEquals("CEESTART", l.getSections().get(1).getName());
		assertEquals("COBOL", l.getSections().get(0).getLanguage());
	}

	@Test
	void importLibrariesReadsTheIspfTable() throws Exception
	{
		// The ISPF table is a properties file whose keys become the keys of the returned map.
		write("ispf/ISPFCMPF.properties", "ZCOBLIB=USER.COBOL", "ZLOADLIB=USER.LOAD");

		assertEquals("USER.LOAD", css().importLibraries().getHashMap().get("ZLOADLIB"));
	}

	@Test
	void aMissingDataSetOrMemberRaisesAReadableError() throws Exception
	{
		write(PDS + "PROG1", "A");

		// The messages name only the data set when it is missing, and data set plus member when
		// only the member is missing.
		EccException e = assertThrows(EccException.class, () -> css().browse("USER.NONE", "PROG1", 'N', null, 0, false));
		assertEquals("Data set USER.NONE was not found.", e.getMessage());
		e = assertThrows(EccException.class, () -> css().getDsInfo("USER.NONE"));
		assertEquals("Data set USER.NONE was not found.", e.getMessage());
		e = assertThrows(EccException.class, () -> css().browse("USER.COBOL", "PROG9", 'N', null, 0, false));
		assertEquals("Data set USER.COBOL(PROG9) was not found.", e.getMessage());
	}
}
