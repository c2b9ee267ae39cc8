/*
 * Submits jobs through JESCommandSet on the USER session and checks the host's job queue, spool
 * and compile diagnostics. Most tests submit the fixed JCL, whose COMPILE step carries two
 * in-stream SYSIN lines and is followed by a GO step; the second SYSIN line is shaped like a
 * compiler message with record number 12 and severity S. The job then shows as OUTPUT with
 * completion code 12, and its spool holds ten lines in four data sets. The listing, DD, spool-view
 * and compile-info tests read these back by job name, job ID, DD name or DSID.
 */
package com.elnetec.ecc.css.api.commandsets;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.elnetec.ecc.core.exceptions.EccException;
import com.elnetec.ecc.css.api.Spool;
import com.elnetec.ecc.css.api.compile.structures.Diagnostic;
import com.elnetec.ecc.css.api.structures.DD;
import com.elnetec.ecc.css.api.structures.Job;

class JesJobsTest extends HostTestBase
{
	private static final List<String> JCL = List.of(
		"//MYJOB    JOB (ACCT),'ME',CLASS=B,MSGCLASS=X",
		"//COMPILE  EXEC PGM=IGYCRCTL",
		"//SYSIN    DD *",
		"       IDENTIFICATION DIVISION.",
		"    12  IGYPS2121-S   \"WS-X\" WAS NOT DEFINED AS A DATA-NAME.",
		"/*",
		"//GO       EXEC PGM=IEFBR14");

	private JESCommandSet jes()
	{
		return CommandSetFactory.getJESCommandSet(comm);
	}

	private String submit() throws Exception
	{
		return jes().submitJCL(JCL).getJobID();
	}

	private List<Job> jobs(String prefix, String owner, String jobId) throws Exception
	{
		// The reply's job list is null when nothing matches, so the helper turns it into an empty
		// list and callers can count without a null check.
		List<Job> jobs = jes().getJobList(prefix, owner, jobId, null).getJobList().getJobs();
		return jobs == null ? List.of() : jobs;
	}

	private static List<String> lines(Spool spool) throws Exception
	{
		// A spool view arrives in a temporary data file, and its lines are the view's records.
		return Files.readAllLines(spool.getTemporaryDataFile().toPath());
	}

	@Test
	void submitJobQueuesTheMembersJclUnderItsJobName() throws Exception
	{
		// Stores the JCL as member MYJOB of USER.JCL for submitJob to read. The queued job's name
		// and class match the JOB statement: MYJOB and CLASS=B.
		write("datasets/USER.JCL/MYJOB", JCL.toArray(String[]::new));

		String id = jes().submitJob("USER.JCL", "MYJOB").getJobID();

		Job job = jobs(null, null, id).get(0);
		assertEquals("MYJOB", job.getName());
		assertEquals(USER, job.getOwner());
		assertEquals("B", job.getJobClass());
		assertEquals("OUTPUT", job.getStatus());
		assertEquals(12, job.getCompCode());
		assertThrows(EccException.class, () -> jes().submitJob("USER.JCL", "NOSUCH"));
	}

	@Test
	void jclTextSentInSeveralMessagesIsExtractedWhole() throws Exception
	{
		List<String> jcl = new ArrayList<>(JCL);
		// Each of the 400 comment lines carries 60 spaces followed by the XML-special characters
		// <&>. Extraction must keep both the spacing and those characters, or the lists would not
		// compare equal.
		for (int i = 0; i < 400; i++)
			jcl.add("//* COMMENT LINE " + i + " ".repeat(60) + "<&>");

		String id = jes().submitJCL(jcl).getJobID();

		assertEquals(jcl, jes().extractJobJCL("MYJOB", id).getJCL());
	}

	@Test
	void resubmitJobQueuesTheSameJclAsANewJob() throws Exception
	{
		String id = submit();

		String again = jes().resubmitJob("MYJOB", id).getJobID();

		// A resubmit gets a new job ID and leaves two MYJOB jobs, both with the same JCL.
		assertNotEquals(id, again);
		assertEquals(2, jobs("MYJOB", null, null).size());
		assertEquals(JCL, jes().extractJobJCL("MYJOB", again).getJCL());
	}

	@Test
	void jobListSelectsByPrefixOwnerAndJobId() throws Exception
	{
		String id = submit();
		// A job submitted from OTHER's session gives the list a second owner to select by.
		CommandSetFactory.getJESCommandSet(connect(OTHER)).submitJCL(List.of("//OTHERJOB JOB", "//S EXEC PGM=IEFBR14"));

		// "*" for prefix and owner matches both jobs, while NOJOB% matches nothing and, through
		// the jobs helper, gives an empty list.
		assertEquals(2, jobs("*", "*", null).size());
		assertEquals("MYJOB", jobs("MY*", null, null).get(0).getName());
		assertEquals("OTHERJOB", jobs(null, OTHER, null).get(0).getName());
		assertEquals(id, jobs(null, USER, id).get(0).getID());
		assertEquals(0, jobs("NOJOB%", null, null).size());
	}

	@Test
	void ddListGivesTheJesAndInStreamDataSetsWithTheirLineCounts() throws Exception
	{
		String id = submit();

		List<DD> dds = jes().getDDList("MYJOB", id).getDDList().getDDList();

		// Each entry reads name:step:DSID:records. JESJCL counts the four // statements and SYSIN
		// counts the two in-stream lines. The three JES data sets sit in step JES2 with DSIDs 2 to
		// 4, and in-stream data starts at DSID 101. Output class X is the MSGCLASS from the JOB
		// statement.
		assertEquals(List.of("JESMSGLG:JES2:2:2", "JESJCL:JES2:3:4", "JESYSMSG:JES2:4:2", "SYSIN:COMPILE:101:2"),
			dds.stream().map(d -> d.getName() + ":" + d.getStepName() + ":" + d.getDSID() + ":" + d.getRecordCount()).toList());
		assertEquals("X", dds.get(0).getOutputClass());
	}

	@Test
	void viewJobSpoolGivesTheWholeSpoolOrADdByNameOrDsidFromALineForACount() throws Exception
	{
		String id = submit();

		List<String> all = lines(jes().viewJobSpool("MYJOB", id, null, null));
		// Selects JESJCL by name and DSID 3, from argument 1 for 2 records. Records 2 and 3 come
		// back, each prefixed by its number right-aligned in ten columns, while getTotalNumRecs
		// still reports all 4.
		Spool dd = jes().viewJobSpool("MYJOB", id, "JESJCL", "3", 1, 2);

		// The whole spool is 2 + 4 + 2 + 2 = 10 lines in DSID order: index 0 and 1 are the start
		// and end messages, 6 and 7 the step messages, and 8 and 9 the SYSIN data.
		assertEquals(10, all.size());
		// A null job name together with the job ID selects the same spool.
		assertEquals(all, lines(jes().viewJobSpool(null, id, null, null)));
		assertTrue(all.get(0).contains("$HASP373 MYJOB    STARTED"), all.get(0));
		assertTrue(all.get(1).endsWith("ENDED - RC=0012"), all.get(1));
		assertEquals("IEF142I MYJOB COMPILE - STEP WAS EXECUTED - COND CODE 0012", all.get(6));
		assertEquals("IEF142I MYJOB GO - STEP WAS EXECUTED - COND CODE 0000", all.get(7));
		assertEquals(JCL.subList(3, 5), all.subList(8, 10));
		assertEquals(JCL.subList(3, 5), lines(jes().viewJobSpool("MYJOB", id, "SYSIN", null)));
		String two = jes().submitJCL(List.of("//TWO JOB", "//S1 EXEC PGM=A", "//SYSIN DD *", "ONE", "//S2 EXEC PGM=B", "//SYSIN DD DATA", "TWO", "/*")).getJobID();
		assertEquals(List.of("TWO"), lines(jes().viewJobSpool("TWO", two, "SYSIN", "102")));
		assertEquals(4, dd.getSpoolView().getTotalNumRecs());
		assertEquals(List.of("         2 //COMPILE  EXEC PGM=IGYCRCTL", "         3 //SYSIN    DD *"), lines(dd));
	}

	@Test
	void jobStatusGivesTheQueueStateAndCompletionCode() throws Exception
	{
		// The status text joins the queue state with the four-digit completion code.
		assertEquals("OUTPUT CC 0012", jes().getJobStatus("MYJOB", submit()).getJobInfo());
	}

	@Test
	void heldJobIsListedHeldUntilReleased() throws Exception
	{
		String id = submit();

		// While held the job lists as HELD, and after the release it shows OUTPUT again.
		jes().holdJob("MYJOB", id);
		assertEquals("HELD", jobs("MYJOB", null, null).get(0).getStatus());
		jes().releaseJob("MYJOB", id);
		assertEquals("OUTPUT", jobs("MYJOB", null, null).get(0).getStatus());
	}

	@Test
	void cancelledAndPurgedJobsLeaveTheList() throws Exception
	{
		String first = submit(), second = submit();

		// Cancel and purge both take the job off the list; purging a job that is already purged
		// throws.
		jes().cancelJob("MYJOB", first, false);
		jes().purgeJob("MYJOB", second);

		assertEquals(0, jobs("MYJOB", null, null).size());
		assertThrows(EccException.class, () -> jes().purgeJob("MYJOB", second));
	}

	@Test
	void compileInfoGivesTheCompilerMessagesOfTheInStreamData() throws Exception
	{
		List<Diagnostic> diagnostics = jes().getCompileInfo("MYJOB", submit(), null).getErrorInfo().getDiagnostics();

		assertEquals(1, diagnostics.size());
		Diagnostic d = diagnostics.get(0);
		assertEquals("S", d.getSeverity());
		assertEquals("IGYPS2121-S \"WS-X\" WAS NOT DEFINED AS A DATA-NAME.", d.getMessage());
		assertEquals(12, d.getRecord());
		assertEquals(5, d.getJesLineNumber());
		assertEquals(101, d.getListingFileNumber());
		assertEquals(2, d.getListingLineNumber());
	}

	@Test
	void jclWithoutJobStatementIsRefused() throws Exception
	{
		// Without a JOB statement the submit throws with return code 8, and nothing is queued.
		EccException e = assertThrows(EccException.class, () -> jes().submitJCL(List.of("//STEP1 EXEC PGM=IEFBR14")));

		assertEquals(8, e.getReturnCode());
		assertEquals(0, jobs("*", null, null).size());
	}
}
