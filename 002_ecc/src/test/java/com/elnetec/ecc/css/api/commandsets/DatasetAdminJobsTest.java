package com.elnetec.ecc.css.api.commandsets;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.elnetec.ecc.core.connections.LoginFactory;
import com.elnetec.ecc.core.exceptions.EccException;
import com.elnetec.ecc.css.api.services.DeleteDs;
import com.elnetec.ecc.css.api.services.LparMoveCopy;
import com.elnetec.ecc.css.api.services.MoveCopy;
import com.elnetec.ecc.css.api.services.RenameDs;
import com.elnetec.ecc.css.api.services.RenameMem;
import com.elnetec.ecc.css.api.services.Uncatalog;
import com.elnetec.ecc.css.api.structures.Results;
import com.elnetec.frameworks.hostservices.crypto.CryptoFactory;

class DatasetAdminJobsTest extends HostTestBase
{
	private CSSCommandSet css;

	@BeforeEach
	void commandSet() throws Exception
	{
		css = CommandSetFactory.getCSSCommandSet(comm);
		write("datasets/USER.PDS/ALPHA", "A1", "A2");
		write("datasets/USER.PDS/BETA", "B1");
		write("datasets/USER.SEQ", "S1", "S2");
	}

	private boolean exists(String relativePath)
	{
		return Files.exists(root.resolve(relativePath));
	}

	@Test
	void deleteDatasetsGivesOneResultEachAndAMissingOneFails() throws Exception
	{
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
		for (int i = 0; i < 1200; i++)
			names.add(write("datasets/USER.D" + i, "X").getFileName().toString());

		DeleteDs resp = css.deleteDatasets(names);

		assertEquals(0, resp.getReturnCode());
		assertEquals(1200, resp.getResults().size());
		assertEquals(List.of("USER.PDS", "USER.SEQ"), Files.list(root.resolve("datasets")).map(p -> p.getFileName().toString()).sorted().toList());
	}

	@Test
	void deletePDSMembersDeletesThemAndAMissingPdsRaises() throws Exception
	{
		assertEquals(0, css.deletePDSMembers("USER.PDS", List.of("ALPHA")).getReturnCode());
		assertFalse(exists("datasets/USER.PDS/ALPHA"));
		assertTrue(exists("datasets/USER.PDS/BETA"));

		EccException e = assertThrows(EccException.class, () -> css.deletePDSMembers("USER.NONE", List.of("ALPHA")));
		assertEquals("Data set USER.NONE was not found.", e.getMessage());
	}

	@Test
	void recallBringsAMigratedDataSetBackAndHDeleteDeletesOne() throws Exception
	{
		write("migrated/USER.OLD", "O1");
		write("migrated/USER.GONE", "G1");

		assertEquals(0, css.recall("USER.OLD").getReturnCode());
		assertEquals(List.of("O1"), Files.readAllLines(root.resolve("datasets/USER.OLD")));
		assertFalse(exists("migrated/USER.OLD"));
		assertEquals(0, css.recall("USER.OLD").getReturnCode()); // not migrated: 380/2, taken as done
		assertEquals(0, css.deleteMigratedDataset("USER.GONE").getReturnCode());
		assertFalse(exists("migrated/USER.GONE"));
		assertThrows(EccException.class, () -> css.deleteMigratedDataset("USER.SEQ"));
	}

	@Test
	void renameDatasetsRenamesSeveral() throws Exception
	{
		TreeMap<String, String> names = new TreeMap<>();
		names.put("USER.PDS", "USER.LIB");
		names.put("USER.SEQ", "USER.PDS"); // taken until the first rename: renamed in order

		RenameDs resp = css.renameDatasets(names);

		assertEquals(0, resp.getReturnCode());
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

		RenameMem taken = css.renamePDSMembers("USER.PDS", new TreeMap<>(java.util.Map.of("GAMMA", "DELTA")));
		assertEquals(4, taken.getReturnCode());
		assertEquals("17080004", taken.getResults().get("GAMMA").getReasonCode());
	}

	@Test
	void uncatalogKeepsTheDataSetApartAndCatalogBringsItBack() throws Exception
	{
		Uncatalog resp = css.uncatalogDatasets(new ArrayList<>(List.of("USER.SEQ")));
		assertEquals(0, resp.getReturnCode());
		assertTrue(exists("uncataloged/USER.SEQ"));
		assertFalse(exists("datasets/USER.SEQ"));

		com.elnetec.ecc.css.api.services.Catalog req = new com.elnetec.ecc.css.api.services.Catalog();
		req.setDSN("USER.SEQ");
		req.setVolSer("STAND1");
		assertEquals(0, css.catalogDataset(req).getReturnCode());
		assertTrue(exists("datasets/USER.SEQ"));
		assertThrows(EccException.class, () -> css.catalogDataset(req));
	}

	@Test
	void copyAndMoveMembersAndDataSets() throws Exception
	{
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
		write("datasets/USER.PDS/FIRST", "NEW");
		MoveCopy resp = css.moveCopy(again);
		assertEquals(4, resp.getReturnCode()); // FIRST is there and replace is N
		assertEquals(4, resp.getResults().get("FIRST").getReturnCode());
		assertEquals(List.of("A1", "A2"), Files.readAllLines(root.resolve("datasets/USER.NEW/FIRST")));
		assertTrue(exists("datasets/USER.NEW/BETA"));

		MoveCopy move = new MoveCopy();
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
		LparMoveCopy xcopy = lparCopy(host.getPort());
		assertEquals(0, css.moveCopy(xcopy).getReturnCode());
		assertEquals(List.of("S1", "S2"), Files.readAllLines(root.resolve("datasets/USER.COPY")));

		MoveCopy refused = css.moveCopy(lparCopy(host.getPort() + 1));
		assertEquals(8, refused.getReturnCode());
		assertEquals("1708000A", refused.getReasonCode());
	}

	private LparMoveCopy lparCopy(int port) throws Exception
	{
		LparMoveCopy xcopy = new LparMoveCopy();
		xcopy.setHostip("127.0.0.1");
		xcopy.setPort(String.valueOf(port));
		xcopy.setLogin(LoginFactory.createLoginUseridPassword(USER, CryptoFactory.getInstance(1).encrypt(PASSWORD), "1047"));
		xcopy.setFromDSN("USER.SEQ");
		xcopy.setToDSN("USER.COPY");
		return xcopy;
	}
}
