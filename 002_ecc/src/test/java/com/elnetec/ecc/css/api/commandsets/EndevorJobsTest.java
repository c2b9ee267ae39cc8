/*
 * Sends element requests through CommandSetFactory.getENDEVORCommandSet to the test host, whose
 * inventory is a folder tree endevor/<environment>/<stage>/<system>/<subsystem>/<type>/<element>
 * in the temporary root. Side files next to an element record its state: .signout holds the user
 * the element is signed out to, and .generate holds one line per generate request. Each test
 * starts with three elements over two environments and a started-task connection for USER, which
 * every request uses except where a test checks that a plain session is refused. Replies are read
 * as lists of EndElement text through lines, or through return codes and the results' message and
 * return code.
 */
package com.elnetec.ecc.css.api.commandsets;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.IntStream;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.elnetec.ecc.core.communications.HCICommunication;
import com.elnetec.ecc.core.exceptions.EccException;
import com.elnetec.ecc.css.api.services.IEndevorService;
import com.elnetec.ecc.css.api.structures.EndElement;
import com.elnetec.ecc.css.api.structures.EndRequest;

class EndevorJobsTest extends HostTestBase
{
	/** Endevor requests go over a started-task connection. */
	private HCICommunication task;

	@BeforeEach
	void inventory() throws Exception
	{
		write("endevor/DEV/1/FINANCE/ACCTPAY/COBOL/PAYROLL", "       IDENTIFICATION DIVISION.", "       PROGRAM-ID. PAYROLL.");
		write("endevor/DEV/2/FINANCE/ACCTREC/COPY/INVOICE", "       01 INVOICE.");
		write("endevor/QA/1/SALES/ORDERS/COBOL/ORDERS", "       PROGRAM-ID. ORDERS.");
		// The second argument asks for a started-task connection; connect also records the session
		// so HostTestBase disconnects it after the test.
		task = connect(USER, true);
	}

	/**
	 * Builds a request from the six location fields. A null field is left unset, and the tests
	 * pass "*" where they mean every value.
	 */
	private static EndRequest request(String env, String stage, String system, String subsys, String type, String member)
	{
		EndRequest r = new EndRequest();
		r.setEndEnv(env);
		r.setEndStage(stage);
		r.setEndSystem(system);
		r.setEndSubsys(subsys);
		r.setEndType(type);
		r.setEndMember(member);
		return r;
	}

	private static EndRequest element(String member)
	{
		// Places the element at DEV stage 1 FINANCE ACCTPAY COBOL with override off, version 01
		// and level 00, the form that retrieve, display, generate and sign-in take here.
		EndRequest r = request("DEV", "1", "FINANCE", "ACCTPAY", "COBOL", member);
		r.setEndOverride("N");
		r.setEndVV("01");
		r.setEndLL("00");
		return r;
	}

	private Path inventory(String path)
	{
		// Gives the on-disk path of an inventory file, so a test can check what a request changed.
		return root.resolve("endevor/" + path);
	}

	private IEndevorService run(HCICommunication c, String command, EndRequest r) throws Exception
	{
		// The third argument of processCommand is null in every call here.
		return CommandSetFactory.getENDEVORCommandSet(c).processCommand(r, command, null);
	}

	private static List<String> lines(IEndevorService reply)
	{
		// Each reply object is cast to EndElement and its data text taken, in reply order; an
		// object of any other type would fail the cast.
		return reply.getResults().getObjects().stream().map(o -> ((EndElement) o).getDataInput().toString()).toList();
	}

	@Test
	void listEnvironments() throws Exception
	{
		// An empty request asks for every environment; DEV and QA are the environment folders
		// written in the setup.
		IEndevorService reply = run(task, "listenv", new EndRequest());
		assertEquals(0, reply.getReturnCode());
		assertEquals(List.of("DEV", "QA"), lines(reply));
	}

	@Test
	void listStages() throws Exception
	{
		assertEquals(List.of("1", "2"), lines(run(task, "liststg", request("DEV", null, null, null, null, null))));
	}

	@Test
	void listSystemsOfAllEnvironments() throws Exception
	{
		// Environment "*" gathers systems over DEV and QA, and each system is named once.
		assertEquals(List.of("FINANCE", "SALES"), lines(run(task, "listsys", request("*", null, null, null, null, null))));
	}

	@Test
	void listSubsystems() throws Exception
	{
		assertEquals(List.of("ACCTPAY", "ACCTREC"), lines(run(task, "listsbs", request("DEV", null, "FINANCE", null, null, null))));
	}

	@Test
	void listTypes() throws Exception
	{
		assertEquals(List.of("COBOL", "COPY"), lines(run(task, "listtyp", request("DEV", null, "FINANCE", null, null, null))));
	}

	@Test
	void listElementsInSeveralReplyParts() throws Exception
	{
		// Sixty more elements, PGM100 to PGM159, make the reply come in several parts. The joined
		// result must keep the order from PGM100 to PGM159, and each line holds the six location
		// parts separated by spaces.
		for (int i = 0; i < 60; i++)
			write("endevor/DEV/1/FINANCE/ACCTPAY/COBOL/PGM" + (100 + i), "X");
		List<String> found = lines(run(task, "listelem", request("DEV", "*", "FINANCE", "*", "*", "PGM*")));
		assertEquals(60, found.size());
		assertEquals("DEV 1 FINANCE ACCTPAY COBOL PGM100", found.get(0));
		assertEquals("DEV 1 FINANCE ACCTPAY COBOL PGM159", found.get(59));
	}

	@Test
	void listSignedOutElements() throws Exception
	{
		write("endevor/DEV/1/FINANCE/ACCTPAY/COBOL/PAYROLL.signout", USER);
		write("endevor/DEV/2/FINANCE/ACCTREC/COPY/INVOICE.signout", OTHER);
		// Only the element signed out to the connection's user is listed, with that user appended;
		// INVOICE, signed out to OTHER, is left out.
		IEndevorService reply = run(task, "listsignin", request("DEV", null, "FINANCE", "*", null, null));
		assertEquals(List.of("DEV 1 FINANCE ACCTPAY COBOL PAYROLL IBMUSER"), lines(reply));
	}

	@Test
	void retrieveCopiesTheElementAndSignsItOut() throws Exception
	{
		// Gives USER.SRC a folder and one member before the retrieve writes into it.
		write("datasets/USER.SRC/OLD", "X");
		EndRequest r = element("PAYROLL");
		r.setEndOutdsn("USER.SRC");
		r.setEndReplace("N");
		r.setEndSignout("Y");
		assertEquals(0, run(task, "retrieve", r).getReturnCode());
		// The retrieved copy has the element's lines under the element's name, and the .signout
		// file now holds USER.
		assertEquals(Files.readAllLines(inventory("DEV/1/FINANCE/ACCTPAY/COBOL/PAYROLL")), Files.readAllLines(root.resolve("datasets/USER.SRC/PAYROLL")));
		assertEquals(List.of(USER), Files.readAllLines(inventory("DEV/1/FINANCE/ACCTPAY/COBOL/PAYROLL.signout")));
	}

	@Test
	void displayInSeveralReplyParts() throws Exception
	{
		// Writes 120 lines, enough for several reply parts; the reply still has one element, whose
		// text splits back into the same 120 lines.
		String[] source = IntStream.range(0, 120).mapToObj(i -> "LINE " + i).toArray(String[]::new);
		write("endevor/DEV/1/FINANCE/ACCTPAY/COBOL/BIG", source);
		List<String> shown = lines(run(task, "display", element("BIG")));
		assertEquals(1, shown.size());
		assertEquals(List.of(source), shown.get(0).lines().toList());
	}

	@Test
	void generateIsRecorded() throws Exception
	{
		IEndevorService reply = run(task, "genmembr", element("PAYROLL"));
		assertEquals(0, reply.getReturnCode());
		assertEquals("ELEMENT PAYROLL GENERATED", reply.getResults().getEndMsg());
		assertTrue(Files.exists(inventory("DEV/1/FINANCE/ACCTPAY/COBOL/PAYROLL.generate")));
	}

	@Test
	void addCreatesTheElementAtTheFirstStageAndGeneratesOnlyWhenAsked() throws Exception
	{
		write("datasets/USER.SRC/NEWPGM", "       PROGRAM-ID. NEWPGM.");
		// The add leaves the stage null and the element lands at stage 1; no .generate file
		// appears while generate is unset.
		assertEquals(0, run(task, "addmem", add("NEWPGM")).getReturnCode());
		assertEquals(List.of("       PROGRAM-ID. NEWPGM."), Files.readAllLines(inventory("DEV/1/FINANCE/ACCTPAY/COBOL/NEWPGM")));
		assertFalse(Files.exists(inventory("DEV/1/FINANCE/ACCTPAY/COBOL/NEWPGM.generate")));

		write("datasets/USER.SRC/GENPGM", "       PROGRAM-ID. GENPGM.");
		EndRequest r = add("GENPGM");
		// With generate set to Y, exactly one line is written to the .generate file. It ends with
		// the user, CCID, processor and comment separated by spaces, after a leading part the test
		// does not check.
		r.setEndGenerate("Y");
		r.setEndCCid("CC1");
		r.setEndProcessor("GCOBOL");
		r.setEndComment("FIRST ADD");
		assertEquals(0, run(task, "addmem", r).getReturnCode());
		List<String> generates = Files.readAllLines(inventory("DEV/1/FINANCE/ACCTPAY/COBOL/GENPGM.generate"));
		assertEquals(1, generates.size());
		assertTrue(generates.get(0).endsWith(" IBMUSER CC1 GCOBOL FIRST ADD"), generates.get(0));
	}

	/** An add with the generate option left unset. */
	private static EndRequest add(String member)
	{
		// The stage is null and USER.SRC is the source data set; the member name selects both the
		// source member and the element.
		EndRequest r = request("DEV", null, "FINANCE", "ACCTPAY", "COBOL", member);
		r.setEndOutdsn("USER.SRC");
		return r;
	}

	@Test
	void aRefusedRequestOrAPlainSessionGivesAnEccException() throws Exception
	{
		// An empty element name makes display throw EccException with return code 1788, and
		// message argument 7 names the request. The stage list that follows shows the same
		// connection still works afterwards.
		EccException refused = assertThrows(EccException.class, () -> run(task, "display", element("")));
		assertEquals(1788, refused.getReturnCode());
		assertTrue(refused.getMessageArgs()[7].startsWith("No Endevor response to Endevor display"), refused.getMessageArgs()[7]);
		assertEquals(List.of("1", "2"), lines(run(task, "liststg", request("DEV", null, null, null, null, null))));

		// The same stage list sent over comm, an ordinary session, is refused with the same code,
		// so at least this request depends on the started-task connection.
		EccException plain = assertThrows(EccException.class, () -> run(comm, "liststg", request("DEV", null, null, null, null, null)));
		assertEquals(1788, plain.getReturnCode());
		assertTrue(plain.getMessageArgs()[7].startsWith("No Endevor response to Endevor stage list"), plain.getMessageArgs()[7]);
	}

	@Test
	void signInReleasesTheElement() throws Exception
	{
		write("endevor/DEV/1/FINANCE/ACCTPAY/COBOL/PAYROLL.signout", USER);
		// Sign-in removes the .signout file, so the element is no longer signed out.
		assertEquals(0, run(task, "signmem", element("PAYROLL")).getReturnCode());
		assertFalse(Files.exists(inventory("DEV/1/FINANCE/ACCTPAY/COBOL/PAYROLL.signout")));
	}

	@Test
	void anElementSignedOutToAnotherUserIsUpdatedOnlyWithOverride() throws Exception
	{
		write("datasets/OTHER.SRC/X", "X");
		EndRequest r = element("PAYROLL");
		r.setEndOutdsn("OTHER.SRC");
		r.setEndReplace("Y");
		r.setEndSignout("Y");
		// OTHER retrieves PAYROLL with signout over its own started-task connection, so the
		// element is now signed out to OTHER.
		assertEquals(0, run(connect(OTHER, true), "retrieve", r).getReturnCode());
		write("datasets/USER.SRC/PAYROLL", "CHANGED");
		Path payroll = inventory("DEV/1/FINANCE/ACCTPAY/COBOL/PAYROLL");
		List<String> before = Files.readAllLines(payroll);

		// Unlike the refused display, the refused add returns a reply instead of throwing. The
		// reply carries return code 1788, element return code 0012 and a message naming the owner,
		// and the element file stays unchanged.
		IEndevorService refused = run(task, "addmem", add("PAYROLL"));
		assertEquals(1788, refused.getReturnCode());
		assertEquals("0012", refused.getResults().getEndRC());
		assertTrue(refused.getResults().getEndMsg().contains("SIGNED OUT TO OTHER"));
		assertEquals(before, Files.readAllLines(payroll));

		EndRequest override = add("PAYROLL");
		// With override set to Y, the add replaces the element with USER.SRC/PAYROLL even though
		// OTHER holds the signout.
		override.setEndOverride("Y");
		assertEquals(0, run(task, "addmem", override).getReturnCode());
		assertEquals(List.of("CHANGED"), Files.readAllLines(payroll));
	}
}
