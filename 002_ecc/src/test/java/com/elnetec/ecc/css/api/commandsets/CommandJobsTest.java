/*
 * Exercises the TSO and CSS command sets against the test host from HostTestBase. Tests write data
 * sets as files under root, take a command set for the shared connection comm from
 * CommandSetFactory, send one request and check return codes, reply fields or files the host
 * writes. Tests that wait for notifications register listener with HostServicesEventManager, which
 * pushes every event into the events queue. nextEvent drains that queue until an event of the
 * wanted type turns up, and removeListener detaches the listener after each test. TsoReply is
 * handed to the caller's parser as the reply class, so a TSO answer sent in several parts ends up
 * as one list of lines.
 */
package com.elnetec.ecc.css.api.commandsets;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.elnetec.ecc.core.communications.HCICommunication;
import com.elnetec.ecc.core.configuration.HCIConfiguration;
import com.elnetec.ecc.core.configuration.HCIConfigurationProperties;
import com.elnetec.ecc.core.connections.Login;
import com.elnetec.ecc.core.exceptions.EccException;
import com.elnetec.ecc.core.util.IJCLParserStep;
import com.elnetec.ecc.core.util.XMLMultiRespService;
import com.elnetec.ecc.css.api.services.Cease;
import com.elnetec.ecc.css.api.services.JCLParser;
import com.elnetec.ecc.css.api.structures.CodeCovr;
import com.elnetec.ecc.css.api.structures.Event;
import com.elnetec.ecc.css.api.structures.Log;
import com.elnetec.ecc.css.api.structures.MBF;
import com.elnetec.ecc.css.api.structures.TSOCancelSystemCommand;
import com.elnetec.ecc.css.api.structures.TSOSystemCommand;
import com.elnetec.ecc.css.api.structures.TraceEntry;
import com.elnetec.ecc.css.api.structures.Tsocmd;
import com.elnetec.ecc.css.api.structures.Workfile;
import com.elnetec.ecc.css.api.structures.ZOSSystemCommand;
import com.elnetec.ecc.internal.css.api.structures.Syscmd;
import com.elnetec.ecc.notification.processing.CSSNotificationProcessor;
import com.elnetec.frameworks.hostservices.common.eventing.HostServicesEvent;
import com.elnetec.frameworks.hostservices.common.eventing.HostServicesEventListener;
import com.elnetec.frameworks.hostservices.common.eventing.HostServicesEventManager;

public class CommandJobsTest extends HostTestBase
{
	/** The caller's reply class for CSSCommandSet.tsoCommand, which needs a multi-part response. */
	public static class TsoReply extends XMLMultiRespService
	{
		/**
		 * Holds the tsoline values of this part, followed by those of every part appended to it.
		 */
		final List<String> lines = new ArrayList<String>();

		@Override
		public void accept(String name, Object obj)
		{
			// Only tsoline elements are kept here; every other element goes to the base class
			// unchanged.
			if ("tsoline".equals(name))
				lines.add(obj.toString());
			else
				super.accept(name, obj);
		}

		@Override
		public void append(XMLMultiRespService next)
		{
			// Puts the next part's lines after this part's own, so the merged list keeps part
			// order; the cast throws ClassCastException if next is another reply type.
			lines.addAll(((TsoReply) next).lines);
		}
	}

	/**
	 * Receives every event posted while listener is registered; the queue has no practical bound,
	 * so add does not block the thread that posts.
	 */
	private final LinkedBlockingQueue<HostServicesEvent> events = new LinkedBlockingQueue<HostServicesEvent>();
	/**
	 * Kept in a field so the same object can be removed after the test; a fresh events::add would
	 * be a different object.
	 */
	private final HostServicesEventListener listener = events::add;

	@AfterEach
	void removeListener()
	{
		// Runs even after a failed test, so a listener added by one test does not keep collecting
		// events in the next.
		HostServicesEventManager.getInstance().removeListener(listener);
	}

	private HostServicesEvent nextEvent(String type) throws InterruptedException
	{
		// Each poll waits up to ten seconds and returns null on timeout, which ends the loop.
		// Events of other types are dropped, and each one restarts the wait.
		for (HostServicesEvent e; (e = events.poll(10, TimeUnit.SECONDS)) != null;)
			if (e.getType().equals(type))
				return e;
		// fail always throws; its generic return type only lets the method compile.
		return fail("no " + type);
	}

	@Test
	void tsoCommandListsTheCatalogAtALevelAndRejectsUnknownCommands() throws Exception
	{
		// Only IBMUSER.JCL (a directory holding member MYJOB) and IBMUSER.DATA lie under level
		// IBMUSER. The expected list has them sorted by name, with OTHER.DATA left out.
		write("datasets/IBMUSER.JCL/MYJOB", "//MYJOB JOB");
		write("datasets/IBMUSER.DATA", "x");
		write("datasets/OTHER.DATA", "y");
		TSOCommandSet tso = CommandSetFactory.getTSOCommandSet(comm);

		Tsocmd listcat = tso.submitTsoCommand(new TSOSystemCommand("LISTCAT LEVEL(IBMUSER)"));
		assertEquals(List.of("NONVSAM ------- IBMUSER.DATA", "NONVSAM ------- IBMUSER.JCL"), listcat.getTsoLines());
		assertEquals(0, listcat.getReturnCode());

		Tsocmd unknown = tso.submitTsoCommand(new TSOSystemCommand("FROB X"));
		// An unknown command answers 12, and the first line of output names it.
		assertEquals(12, unknown.getReturnCode());
		assertTrue(unknown.getTsoLines().get(0).contains("FROB NOT FOUND"));
	}

	@Test
	void tsoCommandCancelEndsTheCommandsOfTheHostJobOnly() throws Exception
	{
		TSOCommandSet tso = CommandSetFactory.getTSOCommandSet(comm);
		// Cancelling with the connection's own job id and name answers 0; an id and name that
		// match no host job answer 8.
		assertEquals(0, tso.submitTsoCommand(new TSOCancelSystemCommand(comm.getHCIJobID(), comm.getHCIJobName())).getReturnCode());
		assertEquals(8, tso.submitTsoCommand(new TSOCancelSystemCommand("JOB00001", "NOSUCH")).getReturnCode());
	}

	@Test
	void tsoSendThroughTheCallersParserNotifiesTheOtherUser() throws Exception
	{
		// The hello asks for notifications only where a host configuration says the host has them.
		HCIConfiguration config = HCIConfigurationProperties.createHCIConfiguration("127.0.0.1", host.getPort(), "stand-in");
		// Added only for the connect below and removed right after it, so later connections in
		// this JVM do not pick it up.
		HCIConfigurationProperties.addTemporaryHCIConfiguration(config);
		Login notified = login(OTHER);
		notified.setNotify(true);
		assertEquals(0, new HCICommunication().connectWithSecurity("127.0.0.1", host.getPort(), notified, false));
		HCIConfigurationProperties.removeTemporaryHCIConfiguration(config);
		HostServicesEventManager.getInstance().addListener(listener);

		// The doubled quote inside the TSO string stands for one quote in the message, which is
		// why the event data below reads It's done.
		TsoReply reply = (TsoReply) CommandSetFactory.getCSSCommandSet(comm).tsoCommand(
				new TSOSystemCommand("SEND 'It''s done' USER(OTHER)"), parser("tsocmd", TsoReply.class), comm);
		assertEquals(0, reply.getReturnCode());

		// The notification reaches the other session asynchronously, so the test blocks in
		// nextEvent rather than checking right after the reply.
		HostServicesEvent event = nextEvent("HCI_NOTIFY_EVENT");
		assertEquals(OTHER, event.getUserId());
		assertEquals(List.of("It's done"), event.getProperty("EVENT_DATA"));
	}

	@Test
	void zosCommandOutputArrivesAsASyscmdEventWithTheCommandId() throws Exception
	{
		// A second session is opened first, so the D A,L output has three lines: the second names
		// USER and the third names OTHER.
		connect(OTHER);
		HostServicesEventManager.getInstance().addListener(listener);
		CSSCommandSet css = CommandSetFactory.getCSSCommandSet(comm);

		Syscmd reply = (Syscmd) css.zosCommand(new ZOSSystemCommand("D A,L"), parser("cmd", Syscmd.class));
		HostServicesEvent event = nextEvent("HCI_SYSCMD_EVENT");
		// The command id in the reply ties the event to the command that caused it.
		assertEquals(reply.getCmdId(), event.getProperty("EVENT_CMDID"));
		List<?> lines = (List<?>) event.getProperty("EVENT_DATA");
		assertEquals(3, lines.size());
		assertTrue(lines.get(1).toString().contains(USER) && lines.get(2).toString().contains(OTHER), lines.toString());

		// An invalid command is also answered through an event, whose data mentions INVALID.
		css.zosCommand(new ZOSSystemCommand("D NOSUCH"), parser("cmd", Syscmd.class));
		assertTrue(nextEvent("HCI_SYSCMD_EVENT").getProperty("EVENT_DATA").toString().contains("INVALID"));

		// output that arrives in two parts is posted once, with the lines of both
		CSSNotificationProcessor processor = new CSSNotificationProcessor();
		// Both parts carry cmdid 7. lastrec false on the first makes the processor hold its line,
		// and lastrec true on the second posts a single event holding FIRST and SECOND.
		for (String part : List.of("<line>FIRST</line><cmdid>7</cmdid></syscmd><lastrec>false</lastrec>",
				"<line>SECOND</line><cmdid>7</cmdid></syscmd><lastrec>true</lastrec>"))
			processor.processNotification(comm, ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><CSS><ntfy><syscmd>" + part + "</ntfy></CSS>")
					.getBytes(StandardCharsets.UTF_8));
		assertEquals(List.of("FIRST", "SECOND"), nextEvent("HCI_SYSCMD_EVENT").getProperty("EVENT_DATA"));
	}

	@Test
	void parseJclGivesTheJobAndItsStepsOrTheMissingJobStatement() throws Exception
	{
		// The job card is followed by a comment and three EXEC steps. RUNDB2 has in-stream DSN
		// SYSTEM input and RUNIMS runs DFSRRC00, which the flags checked below tell apart.
		write("datasets/USER.JCL/MYJOB", "//MYJOB    JOB (ACCT),'ME',CLASS=A", "//* a comment", "//CLEAN    EXEC PGM=IEFBR14",
				"//RUNDB2   EXEC PGM=IKJEFT01", "//SYSTSIN  DD *", "  DSN SYSTEM(DB2P)", "/*", "//RUNIMS   EXEC PGM=DFSRRC00,PARM='BMP'");
		write("datasets/USER.JCL/NOJOB", "//* no job card", "//STEP1 EXEC PGM=IEFBR14");
		CSSCommandSet css = CommandSetFactory.getCSSCommandSet(comm);

		JCLParser parsed = css.parseJCL("USER.JCL", "MYJOB", null, null);
		assertEquals("MYJOB", parsed.getJobName());
		List<IJCLParserStep> steps = parsed.getSteps();
		assertEquals(List.of("CLEAN", "RUNDB2", "RUNIMS"), steps.stream().map(IJCLParserStep::getStepName).toList());
		assertEquals(List.of("IEFBR14", "IKJEFT01", "DFSRRC00"), steps.stream().map(IJCLParserStep::getProgramName).toList());
		assertEquals(List.of(false, true, false), steps.stream().map(IJCLParserStep::isDB2).toList());
		assertEquals(List.of(false, false, true), steps.stream().map(IJCLParserStep::isIMS).toList());

		JCLParser error = css.parseJCL("USER.JCL", "NOJOB", null, null);
		assertTrue(error.hasError());
		assertTrue(error.getParserMessage().contains("LINE 2"), error.getParserMessage());
	}

	@Test
	void maintenanceLevelNamesTheStandInsModules() throws Exception
	{
		List<String> modules = CommandSetFactory.getCSSCommandSet(comm).getMaintLevel().getModLevelEntries();
		// Each entry is one string holding a module name and its level.
		assertTrue(modules.contains("CoreService SH090000") && modules.contains("CommandService SH090000"), modules.toString());
	}

	@Test
	void tpTraceHasAnEntryForEachRequestOfTheSession() throws Exception
	{
		CSSCommandSet css = CommandSetFactory.getCSSCommandSet(comm);
		css.getMaintLevel();
		List<TraceEntry> entries = css.getTpTrace(comm.getTpId()).getTraceEntries();
		// The trace has the session's requests in order: the hello sent at connect, the maintlevel
		// call and the tptrace request itself.
		assertEquals(List.of("hello", "admin/maintlevel", "admin/tptrace"), entries.stream().map(TraceEntry::getTrp1).toList());
		// A TP id with no session answers 8 instead of throwing.
		assertEquals(8, css.getTpTrace(9999).getReturnCode());
	}

	@Test
	void extendedTraceJournalsTheRequestsBetweenStartAndStop() throws Exception
	{
		CSSCommandSet css = CommandSetFactory.getCSSCommandSet(comm);
		// Only the maintlevel call between start and stop and the stop request itself are
		// journaled; the maintlevel after stop is not, so two entries are expected.
		css.startTpExtTrace();
		css.getMaintLevel();
		css.stopTpExtTrace();
		css.getMaintLevel();

		List<String> journal = css.captureTpExtTrace().getJournals();
		assertEquals(2, journal.size(), journal.toString());
		// %04d pads the TP id to four digits; for example, id 3 gives TP0003, followed by the user
		// and the request path.
		assertTrue(journal.get(0).endsWith(String.format("TP%04d %s admin/maintlevel", comm.getTpId(), USER)), journal.get(0));
		assertTrue(journal.get(1).endsWith("exttrace/trstop"), journal.get(1));
	}

	@Test
	void ceaseEndsATaskOrASession() throws Exception
	{
		CSSCommandSet css = CommandSetFactory.getCSSCommandSet(comm);
		// A Cease holding both a TP id and a task id ends just that task. A second cease of the
		// same task throws.
		Cease task = new Cease();
		task.setTpID(String.valueOf(comm.getTpId()));
		task.setTaskID(comm.createTask("MYPGM"));
		assertEquals(0, css.cease(task).getReturnCode());
		assertThrows(EccException.class, () -> css.cease(task));

		HCICommunication other = connect(OTHER);
		// A Cease holding only a TP id ends the whole session, so any later request on that
		// connection throws.
		Cease session = new Cease();
		session.setTpID(String.valueOf(other.getTpId()));
		assertEquals(0, css.cease(session).getReturnCode());
		assertThrows(EccException.class, () -> CommandSetFactory.getCSSCommandSet(other).getMaintLevel());
	}

	@Test
	void launchAnswersZeroForACompleteRequestAndEightWithoutAProgram() throws Exception
	{
		// The request sets every count to zero and every list to empty, plus minimal log and work
		// file space.
		MBF mbf = new MBF();
		mbf.setIPAddress("127.0.0.1");
		mbf.setPort(4000);
		mbf.setUserID(USER);
		mbf.setProgram("MYPGM");
		mbf.setDelete("N");
		mbf.setLoadCount(0);
		mbf.setDDIOCount(0);
		mbf.setInclCount(0);
		mbf.setLogCount(0);
		mbf.setWorkCount(0);
		mbf.setLoadLibs(new ArrayList<String>());
		mbf.setDDIO(new ArrayList<String>());
		mbf.setIncludes(new ArrayList<String>());
		Log log = new Log();
		log.setSpace("TRK");
		log.setPrimary(1);
		log.setSecondary(1);
		mbf.setLog(log);
		Workfile work = new Workfile();
		work.setSpace("TRK");
		mbf.setWorkFile(work);
		mbf.setCodeCoverageOptions(new CodeCovr());
		CSSCommandSet css = CommandSetFactory.getCSSCommandSet(comm);
		assertEquals(0, css.launch(mbf).getReturnCode());

		// Without a program, launch answers 8 even when an IMS program name is given.
		mbf.setProgram(null);
		mbf.setIMSProgNames(new ArrayList<String>(List.of("IMSPGM")));
		assertEquals(8, css.launch(mbf).getReturnCode());
	}

	@Test
	void usageRecordAppendsEachEventToTheLog() throws Exception
	{
		// Each event becomes one tab-separated line in usage.log. Only the line endings are
		// compared, since the fields before the user are not checked.
		CommandSetFactory.getCSSCommandSet(comm).sendWriteRoiRequest(
				List.of(new Event("EDITOR", "ED1", "1.0", "OPEN"), new Event("EDITOR", "ED1", "1.0", "SAVE")));
		List<String> log = Files.readAllLines(root.resolve("usage.log"));
		assertEquals(2, log.size());
		assertTrue(log.get(0).endsWith("\tIBMUSER\tEDITOR\tED1\t1.0\tOPEN") && log.get(1).endsWith("\tSAVE"), log.toString());
	}
}
