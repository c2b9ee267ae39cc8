/*
 * Drives DDIOCommandSet against the host started by HostTestBase, which reads listings from files
 * under ddio/<dataset> in the temporary root and takes each member's number, return code and
 * language from a <dataset>.properties file. Before each test the data set holds only PROG1, whose
 * listing has a ##SOURCE section of S|-prefixed lines and a ##XREF section. The tests browse a
 * member by number and by section, list members sent in several reply parts, lock and delete a
 * member across two sessions, and create a new pair of data sets.
 */
package com.elnetec.ecc.css.api.commandsets;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.elnetec.ecc.core.communications.HCICommunication;
import com.elnetec.ecc.core.exceptions.EccException;
import com.elnetec.ecc.css.api.services.DDIOCreate;
import com.elnetec.ecc.css.api.services.DDIODelete;
import com.elnetec.ecc.css.api.services.DDIOList;
import com.elnetec.ecc.css.api.structures.DDIOMem;
import com.elnetec.ecc.css.api.structures.Results;
import com.elnetec.java.utilities.IOUtilities;

class DdioJobsTest extends HostTestBase
{
	private static final String DSN = "IBMUSER.DDIO";

	@BeforeEach
	void listing() throws Exception
	{
		// PROG1 gets number 7, return code 0004 and language COBOL from the properties file; its
		// listing has five lines, the size the list test expects.
		write("ddio/" + DSN + "/PROG1", "##SOURCE", "S|       IDENTIFICATION DIVISION.", "S|       PROGRAM-ID. PROG1.", "##XREF", "PROG1  2");
		write("ddio/" + DSN + ".properties", "PROG1.memnum=7", "PROG1.memrc=0004", "PROG1.language=COBOL");
	}

	private static String lines(String... lines)
	{
		return String.join(IOUtilities.LINE_DELIMITER, lines);
	}

	/**
	 * Maps the ddiolist reply element to DDIOList through HostTestBase.parser, so the command set
	 * returns that class and the cast holds.
	 */
	private static DDIOList list(HCICommunication c, String dsn) throws Exception
	{
		return (DDIOList) CommandSetFactory.getDDIOCommandSet(c).listDDIO(dsn, parser("ddiolist", DDIOList.class));
	}

	/**
	 * Gives the members of the shared data set, or null rather than an empty list when it has
	 * none, as the delete and create tests show.
	 */
	private static List<DDIOMem> list(HCICommunication c) throws Exception
	{
		return list(c, DSN).getMembers();
	}

	/**
	 * Builds a one-element list naming a member by number only, the form the lock, unlock and
	 * delete calls take here; each call gets its own mutable list.
	 */
	private static ArrayList<DDIOMem> member(int number)
	{
		DDIOMem m = new DDIOMem();
		m.setNumber(number);
		return new ArrayList<>(List.of(m));
	}

	@Test
	void browseSourceOnlyThenTheWholeListing() throws Exception
	{
		DDIOCommandSet ddio = CommandSetFactory.getDDIOCommandSet(comm);
		// browseDDIOSource gives only the ##SOURCE lines with their S| prefix removed, while
		// browseDDIO adds the cross-reference line and drops the ## markers; member 8 has no
		// listing, so browsing it throws.
		assertEquals(lines("       IDENTIFICATION DIVISION.", "       PROGRAM-ID. PROG1."),
				ddio.browseDDIOSource(DSN, 7).getDataInput().toString());
		assertEquals(lines("       IDENTIFICATION DIVISION.", "       PROGRAM-ID. PROG1.", "PROG1  2"),
				ddio.browseDDIO(DSN, 7).getDataInput().toString());
		assertThrows(EccException.class, () -> ddio.browseDDIO(DSN, 8));
	}

	@Test
	void browseASectionByName() throws Exception
	{
		DDIOCommandSet ddio = CommandSetFactory.getDDIOCommandSet(comm);
		// Section names are given without the ## marker; a section the listing lacks, such as
		// DMAP, throws.
		assertEquals("PROG1  2", ddio.browseDDIO(DSN, "PROG1", "XREF").getDataInput().toString());
		assertThrows(EccException.class, () -> ddio.browseDDIO(DSN, "PROG1", "DMAP"));
	}

	@Test
	void listInPartsNumbersNewMembers() throws Exception
	{
		// PROG10 to PROG69 have no properties entry, so the host numbers them after the highest
		// known number: with PROG1 at 7 they get 8 to 67, and together with PROG1 that makes 61
		// members.
		for (int i = 10; i < 70; i++)
			write("ddio/" + DSN + "/PROG" + i, "line");
		List<DDIOMem> members = list(comm);
		assertEquals(61, members.size());
		DDIOMem first = members.get(0);
		assertEquals("PROG1", first.getName());
		assertEquals(7, first.getNumber());
		assertEquals("0004", first.getReturnCode());
		assertEquals("COBOL", first.getLanguage());
		assertEquals(5, first.getSize());
		// Members come back sorted by name, so PROG10 follows PROG1 and index 60 is PROG69,
		// numbered 8 + 59 = 67.
		assertEquals("PROG10", members.get(1).getName());
		assertEquals(8, members.get(1).getNumber());
		assertEquals(67, members.get(60).getNumber());
	}

	@Test
	void deleteRefusesAMemberLockedByAnotherSessionUntilUnlocked() throws Exception
	{
		DDIOCommandSet ddio = CommandSetFactory.getDDIOCommandSet(comm);
		assertEquals(0, ddio.lockDDIOMembers(DSN, member(7)).getReturnCode());
		// A second session logged in as OTHER tries to delete the member that the USER session has
		// just locked.
		HCICommunication other = connect(OTHER);
		DDIODelete refused = CommandSetFactory.getDDIOCommandSet(other).deleteDDIOMembers(DSN, member(7));
		Results result = refused.getResults().get(0);
		// The refusal comes back in the per-member Results, with return code 8 and the lock
		// owner's user, and no exception is thrown; the member stays listed.
		assertEquals(8, result.getReturnCode());
		assertEquals(USER, result.getEnqOwners().getFirst().getFallbackUserID());
		assertEquals(1, list(other).size());

		// After the unlock the same delete succeeds and no members are left, so the list call
		// gives null.
		assertEquals(0, ddio.unlockDDIOMembers(DSN, member(7)).getReturnCode());
		assertEquals(0, CommandSetFactory.getDDIOCommandSet(other).deleteDDIOMembers(DSN, member(7)).getReturnCode());
		assertNull(list(other));
	}

	@Test
	void createThenListTheEmptyFile() throws Exception
	{
		// Both the data set and its DB data set need a name, a space unit and a primary amount;
		// the new data set then lists with return code 0 and null members.
		DDIOCreate create = new DDIOCreate();
		create.setSDDSN("IBMUSER.NEW.DDIO");
		create.setSDSpaceUnits("CYL");
		create.setSDPrimary(1);
		create.setDBDSN("IBMUSER.NEW.DDIODB");
		create.setDBSpaceUnits("CYL");
		create.setDBPrimary(1);
		assertEquals(0, CommandSetFactory.getDDIOCommandSet(comm).createDDIODatasets(create).getReturnCode());
		DDIOList list = list(comm, "IBMUSER.NEW.DDIO");
		assertEquals(0, list.getReturnCode());
		assertNull(list.getMembers());
	}
}
