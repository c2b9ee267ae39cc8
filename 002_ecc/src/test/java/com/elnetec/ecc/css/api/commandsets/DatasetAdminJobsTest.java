/*
 * Covers data set administration through CSSCommandSet against the test host, whose catalog is the
 * file tree under root. Cataloged data sets are files, or directories of member files for a PDS,
 * under datasets/; migrated ones sit under migrated/ and uncataloged ones under uncataloged/.
 * Before each test, css is taken for comm and USER.PDS (members ALPHA and BETA) and USER.SEQ are
 * written. Tests then check return and reason codes, per-name results and files on disk through
 * exists. In the multi-name cases tested, a request answers 4 overall when some names fail and
 * lists one result per name.
 */
package com.elnetec.ecc.css.api.commandsets;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.elnetec.ecc.core.exceptions.EccException;
import com.elnetec.ecc.css.api.services.AllocDs;
import com.elnetec.ecc.css.api.services.AllocVSAM;
import com.elnetec.ecc.css.api.services.Alter;
import com.elnetec.ecc.css.api.services.Catalog;
import com.elnetec.ecc.css.api.services.DeleteDs;
import com.elnetec.ecc.css.api.services.DeleteGdg;
import com.elnetec.ecc.css.api.services.Define;
import com.elnetec.ecc.css.api.services.DsInfo;
import com.elnetec.ecc.css.api.services.LparMoveCopy;
import com.elnetec.ecc.css.api.services.MoveCopy;
import com.elnetec.ecc.css.api.services.RenameDs;
import com.elnetec.ecc.css.api.services.RenameMem;
import com.elnetec.ecc.css.api.services.Uncatalog;
import com.elnetec.ecc.css.api.structures.Dsn;
import com.elnetec.ecc.css.api.structures.EnqOwners;
import com.elnetec.ecc.css.api.structures.Results;

class DatasetAdminJobsTest extends HostTestBase
{
	/**
	 * Reassigned before every test by commandSet.
	 */
	private CSSCommandSet css;

	@BeforeEach
	void commandSet() throws Exception
	{
		css = CommandSetFactory.getCSSCommandSet(comm);
		write("datasets/USER.PDS/ALPHA", "A1", "A2");
		write("datasets/USER.PDS/BETA", "B1");
		write("datasets/USER.SEQ", "S1", "S2");
	}

	/**
	 * Resolves against the host root, so tests can see what a request did on the host side.
	 */
	private boolean exists(String relativePath)
	{
		return Files.exists(root.resolve(relativePath));
	}

	@Test
	void deleteDatasetsGivesOneResultEachAndAMissingOneFails() throws Exception
	{
		// One name exists and one does not, so the overall code is 4 while the per-name codes are
		// 0 and 8.
		DeleteDs resp = css.deleteDatasets(List.of("USER.SEQ", "USER.NONE"));

		assertEquals(4, resp.getReturnCode());
		List<Results> results = resp.getResults();
		assertEquals("USER.SEQ", results.get(0).getName());
		assertEquals(0, results.get(0).getReturnCode());
		assertEquals("USER.NONE", results.get(1).getName());
		assertEquals(8, results.get(1).getReturnCode());
		assertEquals("17080002", results.get(1).getReasonCode());
		assertFalse(exists("datasets/USER.SEQ"));
	}

	@Test
	void deleteDatasetsSentAndAnsweredInSeveralParts() throws Exception
	{
		List<String> names = new ArrayList<>();
		// With 1200 names, the request and its reply are large enough to travel in several parts.
		// write returns the created path, whose file name is the data set name.
		for (int i = 0; i < 1200; i++)
			names.add(write("datasets/USER.D" + i, "X").getFileName().toString());

		DeleteDs resp = css.deleteDatasets(names);

		assertEquals(0, resp.getReturnCode());
		assertEquals(1200, resp.getResults().size());
		// Only the two data sets from setup remain. The listing is sorted because Files.list gives
		// no order.
		assertEquals(List.of("USER.PDS", "USER.SEQ"), Files.list(root.resolve("datasets")).map(p -> p.getFileName().toString()).sorted().toList());
	}

	@Test
	void deletePDSMembersDeletesThemAndAMissingPdsRaises() throws Exception
	{
		assertEquals(0, css.deletePDSMembers("USER.PDS", List.of("ALPHA")).getReturnCode());
		assertFalse(exists("datasets/USER.PDS/ALPHA"));
		assertTrue(exists("datasets/USER.PDS/BETA"));

		// A missing PDS raises an exception instead of returning a result per member.
		EccException e = assertThrows(EccException.class, () -> css.deletePDSMembers("USER.NONE", List.of("ALPHA")));
		assertEquals("Data set USER.NONE was not found.", e.getMessage());
	}

	@Test
	void recallBringsAMigratedDataSetBackAndHDeleteDeletesOne() throws Exception
	{
		// Files under migrated/ count as migrated data sets, which recall moves back to datasets/.
		write("migrated/USER.OLD", "O1");
		write("migrated/USER.GONE", "G1");

		assertEquals(0, css.recall("USER.OLD").getReturnCode());
		assertEquals(List.of("O1"), Files.readAllLines(root.resolve("datasets/USER.OLD")));
		assertFalse(exists("migrated/USER.OLD"));
		assertEquals(0, css.recall("USER.OLD").getReturnCode()); // not migrated: 380/2, taken as done
		assertEquals(0, css.deleteMigratedDataset("USER.GONE").getReturnCode());
		assertFalse(exists("migrated/USER.GONE"));
		// Deleting as migrated a data set that is not migrated throws.
		assertThrows(EccException.class, () -> css.deleteMigratedDataset("USER.SEQ"));
	}

	@Test
	void renameDatasetsRenamesSeveral() throws Exception
	{
		// A TreeMap sorts its keys, so USER.PDS is renamed before USER.SEQ.
		TreeMap<String, String> names = new TreeMap<>();
		names.put("USER.PDS", "USER.LIB");
		names.put("USER.SEQ", "USER.PDS"); // taken until the first rename: renamed in order

		RenameDs resp = css.renameDatasets(names);

		assertEquals(0, resp.getReturnCode());
		// Results are keyed by the old name.
		assertEquals("USER.LIB", resp.getResults().get("USER.PDS").getNewName());
		assertTrue(exists("datasets/USER.LIB/ALPHA"));
		assertEquals(List.of("S1", "S2"), Files.readAllLines(root.resolve("datasets/USER.PDS")));
	}

	@Test
	void renamePDSMembersRenamesSeveralAndRefusesATakenName() throws Exception
	{
		TreeMap<String, String> names = new TreeMap<>();
		names.put("ALPHA", "GAMMA");
		names.put("BETA", "DELTA");
		assertEquals(0, css.renamePDSMembers("USER.PDS", names).getReturnCode());
		assertEquals(List.of("A1", "A2"), Files.readAllLines(root.resolve("datasets/USER.PDS/GAMMA")));
		assertTrue(exists("datasets/USER.PDS/DELTA"));

		// DELTA already exists, so the rename fails with overall code 4, and its reason is found
		// under the old name GAMMA.
		RenameMem taken = css.renamePDSMembers("USER.PDS", new TreeMap<>(Map.of("GAMMA", "DELTA")));
		assertEquals(4, taken.getReturnCode());
		assertEquals("17080004", taken.getResults().get("GAMMA").getReasonCode());
	}

	@Test
	void uncatalogKeepsTheDataSetApartAndCatalogBringsItBack() throws Exception
	{
		// Uncataloging moves the file from datasets/ to uncataloged/.
		Uncatalog resp = css.uncatalogDatasets(new ArrayList<>(List.of("USER.SEQ")));
		assertEquals(0, resp.getReturnCode());
		assertTrue(exists("uncataloged/USER.SEQ"));
		assertFalse(exists("datasets/USER.SEQ"));

		Catalog req = new Catalog();
		req.setDSN("USER.SEQ");
		req.setVolSer("STAND1");
		// Cataloging with a volser moves the file back to datasets/, and cataloging the same name
		// a second time throws.
		assertEquals(0, css.catalogDataset(req).getReturnCode());
		assertTrue(exists("datasets/USER.SEQ"));
		assertThrows(EccException.class, () -> css.catalogDataset(req));
	}

	@Test
	void allocateDatasetShowsInTheListAndInfoWithItsAttributes() throws Exception
	{
		AllocDs seq = new AllocDs();
		seq.setUserDSN("USER.NEWSEQ");
		seq.setRecFM("VB");
		seq.setLRecL(255);
		seq.setBlkSize(27998);
		seq.setSpace("TRACKS");
		seq.setPrimary(5);
		// Setting directory blocks makes this request a PDS (organisation PO), while the one
		// without them is sequential (PS).
		AllocDs pds = new AllocDs();
		pds.setUserDSN("USER.NEWPDS");
		pds.setRecFM("FB");
		pds.setLRecL(80);
		pds.setBlkSize(3120);
		pds.setSpace("CYLINDERS");
		pds.setPrimary(1);
		pds.setDirBlks(10);
		assertEquals(0, css.allocateDataset(seq).getReturnCode());
		assertEquals(0, css.allocateDataset(pds).getReturnCode());

		// The list is sorted by name, so NEWPDS comes before NEWSEQ. Level 1 returns attributes,
		// and numeric attributes come back as strings.
		List<Dsn> list = css.listDs("USER.NEW*", 1).getDatasets();
		assertEquals("USER.NEWPDS", list.get(0).getName());
		assertEquals("PO", list.get(0).getDatasetOrganization());
		assertEquals("3120", list.get(0).getBlockSize());
		assertEquals("PS", list.get(1).getDatasetOrganization());
		assertEquals("255", list.get(1).getLogicalRecordLength());
		DsInfo info = css.getDsInfo("USER.NEWSEQ");
		assertEquals("VB", info.getRecFM());
		assertEquals("TRACKS", info.getAllocType());
		assertEquals("5", info.getFirstExtUnits());
		assertEquals("10", css.getDsInfo("USER.NEWPDS").getMaxDirBlks());
		// Allocating a name that already exists throws.
		assertThrows(EccException.class, () -> css.allocateDataset(seq));
	}

	@Test
	void allocateVSAMShowsItsComponentsInTheInfo() throws Exception
	{
		// Info for the cluster then holds a data and an index component, named after the cluster
		// with .DATA and .INDEX added.
		AllocVSAM vsam = new AllocVSAM();
		vsam.setClusterName("USER.KSDS");
		vsam.setClusterType("KSDS");
		vsam.setDataUnits("TRACKS");
		vsam.setDataPrimary("10");
		vsam.setDataRecSzMax("200");
		vsam.setDataKeyLen("8");
		vsam.setIdxCISz("4096");
		assertEquals(0, css.allocateVSAM(vsam).getReturnCode());

		assertEquals("VS", css.listDs("USER.KSDS", 1).getDatasets().get(0).getDatasetOrganization());
		DsInfo info = css.getDsInfo("USER.KSDS");
		assertEquals("KSDS", info.getCluster().getClusttype());
		assertEquals("USER.KSDS.DATA", info.getDataComp().getName());
		assertEquals("200", info.getDataComp().getRecSizeMax());
		assertEquals("8", info.getDataComp().getKeyLength());
		assertEquals("USER.KSDS.INDEX", info.getIndexComp().getName());
		assertEquals("4096", info.getIndexComp().getCISz());
	}

	@Test
	void gdgDefineAlterAndDeleteWithItsGenerations() throws Exception
	{
		// Limit 2 with scratch set. Each allocation of USER.GDG(+1) creates the next generation,
		// G0001V00, G0002V00 and then G0003V00. The third pushes the count past the limit, so
		// G0001V00 rolls off and its file is deleted.
		Define define = new Define();
		define.setName("USER.GDG");
		define.setLimit(2);
		define.setScratchFlag(true);
		assertEquals(0, css.defineGdg(define).getReturnCode());
		AllocDs generation = new AllocDs();
		generation.setUserDSN("USER.GDG(+1)");
		generation.setSpace("TRACKS");
		generation.setPrimary(1);
		assertEquals("USER.GDG.G0001V00", css.allocateDataset(generation).getGdsName());
		css.allocateDataset(generation);
		assertEquals("USER.GDG.G0003V00", css.allocateDataset(generation).getGdsName());

		DsInfo info = css.getDsInfo("USER.GDG");
		assertEquals("2", info.getGdgGenlimit());
		assertEquals(List.of("USER.GDG.G0002V00", "USER.GDG.G0003V00"), info.getGdgGenList().getGenerations());
		assertFalse(exists("datasets/USER.GDG.G0001V00")); // rolled off and scratched

		Alter alter = new Alter();
		alter.setName("USER.GDG");
		// Lowering the limit to 1 rolls off G0002V00 at once, leaving only G0003V00.
		alter.setLimit(1);
		assertEquals(0, css.alterGdg(alter).getReturnCode());
		info = css.getDsInfo("USER.GDG");
		assertEquals("1", info.getGdgGenlimit());
		assertEquals(List.of("USER.GDG.G0003V00"), info.getGdgGenList().getGenerations());

		DeleteGdg delete = new DeleteGdg();
		delete.setName("USER.GDG");
		// Without the force flag, a GDG that still has generations throws with code 8; with it,
		// the generations are deleted too.
		assertEquals(8, assertThrows(EccException.class, () -> css.deleteGdg(delete)).getReturnCode()); // generations left
		delete.setForceFlag(true);
		assertEquals(0, css.deleteGdg(delete).getReturnCode());
		assertFalse(exists("datasets/USER.GDG.G0003V00"));
		assertThrows(EccException.class, () -> css.getDsInfo("USER.GDG"));
	}

	@Test
	void compressOfAPdsHeldByAnotherSessionGivesTheOwner() throws Exception
	{
		// Compress succeeds while no other session holds the PDS.
		assertEquals(0, css.compressDataset("USER.PDS").getReturnCode());
		// The other session's lock on a member holds the PDS, so the next compress is refused.
		assertNotNull(CommandSetFactory.getCSSCommandSet(connect(OTHER)).lock("USER.PDS", "BETA"));

		EccException e = assertThrows(EccException.class, () -> css.compressDataset("USER.PDS"));

		// The exception data carries the holders under enqownerlist; the first holder's user is
		// OTHER.
		EnqOwners owners = (EnqOwners) e.getExceptionData().get("enqownerlist");
		assertEquals(OTHER, owners.getFirst().getFallbackUserID());
		assertTrue(e.getMessage().startsWith("Data set USER.PDS is in use"), e.getMessage());
	}

	@Test
	void copyAndMoveMembersAndDataSets() throws Exception
	{
		// Copies one member under a new name into USER.NEW, which does not exist beforehand.
		MoveCopy copy = new MoveCopy();
		copy.setFromDSN("USER.PDS");
		copy.setToDSN("USER.NEW");
		copy.setFromMemName("ALPHA");
		copy.setNewMemName("FIRST");
		assertEquals(0, css.moveCopy(copy).getReturnCode());
		assertEquals(List.of("A1", "A2"), Files.readAllLines(root.resolve("datasets/USER.NEW/FIRST")));

		MoveCopy again = new MoveCopy();
		again.setFromDSN("USER.PDS");
		again.setToDSN("USER.NEW");
		again.setMemList(new ArrayList<>(List.of("FIRST", "BETA")));
		// The source now has its own FIRST with different content, while the target already holds
		// FIRST from the copy above.
		write("datasets/USER.PDS/FIRST", "NEW");
		MoveCopy resp = css.moveCopy(again);
		assertEquals(4, resp.getReturnCode()); // FIRST is there and replace is N
		assertEquals(4, resp.getResults().get("FIRST").getReturnCode());
		// The target's FIRST keeps the copied ALPHA lines, while BETA is copied anyway.
		assertEquals(List.of("A1", "A2"), Files.readAllLines(root.resolve("datasets/USER.NEW/FIRST")));
		assertTrue(exists("datasets/USER.NEW/BETA"));

		MoveCopy move = new MoveCopy();
		// A move of a sequential data set deletes the source once the target is written.
		move.setMoveRequestFlag(true);
		move.setFromDSN("USER.SEQ");
		move.setToDSN("USER.SEQ2");
		assertEquals(0, css.moveCopy(move).getReturnCode());
		assertFalse(exists("datasets/USER.SEQ"));
		assertEquals(List.of("S1", "S2"), Files.readAllLines(root.resolve("datasets/USER.SEQ2")));
	}

	@Test
	void copyToAnotherLparCopiesOnThisHostAndRefusesAnother() throws Exception
	{
		// Targeting the port of this same host lets the copy go through.
		LparMoveCopy xcopy = lparCopy(host.getPort());
		assertEquals(0, css.moveCopy(xcopy).getReturnCode());
		assertEquals(List.of("S1", "S2"), Files.readAllLines(root.resolve("datasets/USER.COPY")));

		// The next port up is refused with 8 and a reason code rather than with an exception.
		MoveCopy refused = css.moveCopy(lparCopy(host.getPort() + 1));
		assertEquals(8, refused.getReturnCode());
		assertEquals("1708000A", refused.getReasonCode());
	}

	/**
	 * Builds a cross-host copy of USER.SEQ to USER.COPY that logs in as USER at the given port on
	 * the local address.
	 */
	private LparMoveCopy lparCopy(int port) throws Exception
	{
		LparMoveCopy xcopy = new LparMoveCopy();
		xcopy.setHostip("127.0.0.1");
		xcopy.setPort(String.valueOf(port));
		xcopy.setLogin(login(USER));
		xcopy.setFromDSN("USER.SEQ");
		xcopy.setToDSN("USER.COPY");
		return xcopy;
	}
}
