/*
 * Sends JES job requests (spool viewing, job and DD lists, job status, purge, cancel, hold,
 * release, submit, JCL extraction, resubmission and compile error info) over the HCI connection
 * held by the base class, as CSS XML documents. Each public method builds a request object, wraps
 * it in a CSS envelope, locks the communication object, writes the generated XML and parses the
 * reply. For multi-part replies it keeps reading and appending until the response reports it is
 * the last one. Non-zero return codes go through the same rule: codes above 4 ask for an
 * exception, lower ones only for reporting. Out-of-memory errors and socket timeouts go to
 * base-class handlers along with whatever partial response exists. An EccException passes through
 * unchanged, and any other exception is wrapped in an EccException carrying a reason key and
 * message arguments.
 */
package com.elnetec.ecc.css.api.commandsets;

import com.elnetec.ecc.core.commandsets.CommandSetBase;
import com.elnetec.ecc.core.communications.HCICommunication;
import com.elnetec.ecc.core.exceptions.EccException;
import com.elnetec.ecc.core.util.CSSDebugUtilities;
import com.elnetec.ecc.core.util.CSSXMLParser;
import com.elnetec.ecc.core.util.CWXMLParser;
import com.elnetec.ecc.core.util.CWXMLParserInfo;
import com.elnetec.ecc.core.util.XMLMultiRespService;
import com.elnetec.ecc.css.api.CSS;
import com.elnetec.ecc.css.api.Command;
import com.elnetec.ecc.css.api.SDSB;
import com.elnetec.ecc.css.api.Spool;
import com.elnetec.ecc.css.api.compile.services.ErrorInfo;
import com.elnetec.ecc.css.api.services.DDList;
import com.elnetec.ecc.css.api.services.JobCancel;
import com.elnetec.ecc.css.api.services.JobHold;
import com.elnetec.ecc.css.api.services.JobJCL;
import com.elnetec.ecc.css.api.services.JobList;
import com.elnetec.ecc.css.api.services.JobPurge;
import com.elnetec.ecc.css.api.services.JobRelease;
import com.elnetec.ecc.css.api.services.JobStatus;
import com.elnetec.ecc.css.api.services.SpoolView;
import com.elnetec.ecc.css.api.services.Submit;
import com.elnetec.frameworks.hostservices.common.logging.HostServicesLogger;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

/**
 * Apart from the shared parser, all state lives in the base class. Every exchange locks the object
 * returned by getHCIComm(), so the requests here are serialized against any other code that locks
 * the same object.
 */
public class JESCommandSet
		extends CommandSetBase
{
	/**
	 * Used only to log the RMF return codes in getJobList(JobList, CWXMLParser); every other
	 * failure is reported through CSSDebugUtilities.
	 */
	private static final HostServicesLogger logger = new HostServicesLogger(JESCommandSet.class);

	/**
	 * Passed to the base constructor as this command set's name.
	 */
	public static final String NAME = "JES_CommandSet";

	/**
	 * Return codes that make getJobList(JobList, CWXMLParser) return null instead of checking the
	 * code and throwing.
	 */
	private final static int JES_RMF_NOT_RUNNING = 269;
	private final static int JES_RMF_UNAVAILABLE = 270;

	/**
	 * Built once from the constructor's parser info and reused by the getJobList(JobList) and
	 * getDDList(String, String) overloads; viewJobSpool builds its own parser instead.
	 */
	private final CSSXMLParser m_parser;

	/**
	 * The parser info goes to the base class, where it is available as m_ParserInfo, and is also
	 * used to build m_parser.
	 */
	public JESCommandSet(HCICommunication hciCommunication, CWXMLParserInfo parserInfo)
	{
		super(NAME, hciCommunication, parserInfo);
		m_parser = new CSSXMLParser(parserInfo);
	}

	public Spool viewJobSpool(String jobName, String jobID, String ddName, String ddDSID)
		throws SocketTimeoutException, EccException
	{
		return viewJobSpool(jobName, jobID, ddName, ddDSID, 0, 0);
	}

	/**
	 * Sends one spool view request and gathers every response part into the first Spool. Returns
	 * null when isConnected(true) is false, because nothing is sent and spoolResp stays null.
	 * Unlike most methods here, the final return code is not checked.
	 */
	public Spool viewJobSpool(String jobName, String jobID, String ddName, String ddDSID,
			int startLine, int numberLinesToReturn) throws EccException, SocketTimeoutException
	{
		CSS css = new CSS();

		Spool spoolReq = new Spool();
		SpoolView spoolView = new SpoolView();
		spoolView.setJobName(jobName);
		spoolView.setJobID(jobID);
		spoolView.setDDName(ddName);
		spoolView.setDSID(ddDSID);
		spoolView.setNumOfLinesProcessed(startLine);
		// Zero or a negative count leaves the field unset, so the request carries no line limit
		// from this method.
		if (numberLinesToReturn > 0) spoolView.setNumOfLinesToReturn(numberLinesToReturn);
		spoolReq.setSpoolView(spoolView);
		css.setSpoolReq(spoolReq);

		Spool spoolResp = null;
		try
		{
			// The write and all continuation reads run under one lock, so another caller on the
			// same communication object cannot read parts of this reply or write between them.
			synchronized (getHCIComm())
			{
				if (isConnected(true))
				{
					// A new parser is built on every call so it can take the login's code page;
					// the shared m_parser is not given one.
					CSSXMLParser parser = new CSSXMLParser(m_ParserInfo);
					parser.setCodePage(getHCIComm().getLogin().getCodePage());
					css = (CSS)getHCIComm().writeAndReadParseData(css.generateXML(), parser);
					spoolResp = css.getSpoolResp();

					// A reply that is not marked last is followed by more parts. Each part is
					// appended to spoolResp, and isLastResponse is checked again on the
					// accumulated object after each append.
					if (!spoolResp.isLastResponse())
					{
						try
						{
							do
							{
								css = (CSS)getHCIComm().readAndParseData(true, parser);

								Spool nextSpool = css.getSpoolResp();

								spoolResp.append(nextSpool);
							}
							while (!spoolResp.isLastResponse());
						}
						catch (Exception exception)
						{
							// Any exception while reading continuation parts lands here, including
							// a SocketTimeoutException. It becomes an EccException, which the
							// outer EccException catch rethrows, so the timeout handler is not
							// reached for these reads. An OutOfMemoryError is not an Exception and
							// still reaches the outer handler.
							int returnCode = -1;
							String[] messageArgs = null;
							String reasonText = null;
							// The message variant depends only on ddName. For example, with ddName
							// "SYSOUT" the arguments are {SYSOUT, jobName, jobID, host, message}
							// under jes_viewjobspooldd_exception; with null ddName the DD name is
							// dropped and jes_viewjobspool_exception is used.
							if (ddName == null)
							{
								messageArgs = new String[] { jobName, jobID, getHCIHost(), exception.getLocalizedMessage() };
								reasonText = "jes_viewjobspool_exception";
							}
							else
							{
								messageArgs = new String[] { ddName, jobName, jobID, getHCIHost(), exception.getLocalizedMessage() };
								reasonText = "jes_viewjobspooldd_exception";
							}

							String exMessage = CSSDebugUtilities.getReasonText(returnCode, reasonText, messageArgs);
							CSSDebugUtilities.printException(exMessage, exception);
							EccException eccException = new EccException(exMessage);
							eccException.setErrorInfo(reasonText, messageArgs);
							throw eccException;
						}
					}
				}
			}
		}
		catch (OutOfMemoryError e)
		{
			// spoolResp may be null, if the failure came before the first reply was parsed, or
			// partly filled, if it came during continuation reads.
			throw handleOutOfMemoryException(spoolResp, getHCIComm(), e);
		}
		catch (SocketTimeoutException se)
		{
			throw handleSocketTimeoutException(spoolResp, getHCIComm(), se);
		}
		catch (EccException eccException)
		{
			// Without this catch, the EccException from the inner handler would be caught by the
			// generic Exception catch and wrapped a second time.
			throw eccException;
		}
		catch (Exception exception)
		{
			// Same message choice as the inner handler, but this one uses getMessage rather than
			// getLocalizedMessage.
			int returnCode = -1;
			String[] messageArgs = null;
			String reasonText = null;
			if (ddName == null)
			{
				messageArgs = new String[] { jobName, jobID, getHCIHost(), exception.getMessage() };
				reasonText = "jes_viewjobspool_exception";
			}
			else
			{
				messageArgs = new String[] { ddName, jobName, jobID, getHCIHost(), exception.getMessage() };
				reasonText = "jes_viewjobspooldd_exception";
			}

			String exMessage = CSSDebugUtilities.getReasonText(returnCode, reasonText, messageArgs);
			CSSDebugUtilities.printException(exMessage, exception);
			EccException eccException = new EccException(exMessage);
			eccException.setErrorInfo(reasonText, messageArgs);
			throw eccException;
		}

		return spoolResp;
	}

	/**
	 * Passes null for the job ID, which the four-argument overload treats as absent.
	 */
	public Spool getJobList(String prefix, String owner, String jesLimit)
		throws SocketTimeoutException, EccException
	{
		return getJobList(prefix, owner, null, jesLimit);
	}

	public Spool getJobList(String prefix, String owner, String jobID, String jeslimit)
		throws SocketTimeoutException, EccException
	{
		JobList jobList = new JobList();
		// Null and empty strings are both treated as absent, so an empty prefix sends no prefix
		// filter rather than an empty one.
		if ((prefix != null) && (prefix.length() > 0))
			jobList.setPrefix(prefix);
		if ((owner != null) && (owner.length() > 0))
			jobList.setOwner(owner);
		if ((jobID != null) && (jobID.length() > 0))
			jobList.setJobID(jobID);
		if ((jeslimit != null) && (jeslimit.length() > 0))
		{
			jobList.setJESlimit(jeslimit);
		}

		return getJobList(jobList);
	}

	public Spool getJobList(JobList jobList)
		throws SocketTimeoutException, EccException
	{
		// Uses the shared m_parser. A null result means either an RMF return code or no
		// connection, since both paths in the generic overload return null.
		Object obj = getJobList(jobList, m_parser);
		// no response (RMF error or no connection)
		if (obj == null) return null;
		if (obj instanceof Spool) return (Spool) obj;

        // Reached when the parser produced some other response type. For example, if it returned
        // an XMLMultiRespService subclass other than Spool, the error names that class and
        // "getJobList" under css_parse_error.
        String[] messageArgs = new String[]{ obj.getClass().getName(), "getJobList" };
        String reasonText = "css_parse_error";
        String exMessage = CSSDebugUtilities.getReasonText(-1, reasonText, messageArgs);
        EccException eccException = new EccException(exMessage);
        eccException.setErrorInfo(reasonText, messageArgs);
        throw eccException;
	}

	/**
	 * Generic form that lets callers supply their own parser. It returns the accumulated
	 * XMLMultiRespService as Object, so the concrete type depends on that parser.
	 */
	public Object getJobList(JobList jobList, CWXMLParser parser)
		throws SocketTimeoutException, EccException
	{
		CSS css = new CSS();

		Spool spoolReq = new Spool();
		spoolReq.setJobList(jobList);
		css.setSpoolReq(spoolReq);

		XMLMultiRespService spoolResp = null;
		try
		{
			synchronized (getHCIComm())
			{
				if (isConnected(true))
				{
					css = (CSS)getHCIComm().writeAndReadParseData(css.generateXML(), parser);
					// Assumes the parsed CSS response is an XMLMultiRespService; any other type
					// throws ClassCastException, which is wrapped below as
					// jes_getjoblist_exception.
					spoolResp = (XMLMultiRespService)css.getResponse();

					// For return code 269 or 270, the error is logged and null is returned
					// straight after the first reply. No continuation parts are read and
					// checkResponseReturnCode is not called.
					if ((spoolResp.getReturnCode() == JES_RMF_NOT_RUNNING) || (spoolResp.getReturnCode() == JES_RMF_UNAVAILABLE)) {
						logger.error(String.format("RMF error while getting job list, RC=%s.", spoolResp.getReturnCode()));
						return null;
					}

					// Uses the one-argument readAndParseData, unlike viewJobSpool's continuation
					// reads.
					while (!spoolResp.isLastResponse())
					{
						css = (CSS)getHCIComm().readAndParseData(parser);
						XMLMultiRespService nextResponse = (XMLMultiRespService)css.getResponse();
						spoolResp.append(nextResponse);
					}
					// An empty argument array means the API error carries no job-specific
					// arguments.
					String[] messageArgs = new String[0];
					checkResponseReturnCode(spoolResp, messageArgs);
				}
			}
		}
		catch (OutOfMemoryError e)
		{
			throw handleOutOfMemoryException(spoolResp, getHCIComm(), e);
		}
		catch (SocketTimeoutException se)
		{
			throw handleSocketTimeoutException(spoolResp, getHCIComm(), se);
		}
		catch (EccException eccException)
		{
			throw eccException;
		}
		catch (Exception exception)
		{
			// The message names the prefix, or the owner when no prefix was set; it is null when
			// neither was set.
			String prefixValue = jobList.getPrefix();
			if (prefixValue == null)
			{
				prefixValue = jobList.getOwner();
			}
			String[] messageArgs = new String[] { prefixValue, getHCIHost(), exception.getMessage() };
			String reasonText = "jes_getjoblist_exception";
			String exMessage = CSSDebugUtilities.getReasonText(-1, reasonText, messageArgs);
			CSSDebugUtilities.printException(exMessage, exception);
			EccException eccException = new EccException(exMessage);
			eccException.setErrorInfo(reasonText, messageArgs);
			throw eccException;
		}

		return spoolResp;
	}

	/**
	 * Unlike getJobList(JobList), a non-Spool result here returns null instead of throwing, so
	 * null covers no connection as well as an unexpected response type.
	 */
	public Spool getDDList(String jobName, String jobID)
		throws SocketTimeoutException, EccException
	{
		Object obj = getDDList(jobName, jobID, m_parser);
		if (obj instanceof Spool) return (Spool) obj;

		return null;
	}
	/**
	 * Same request and continuation pattern as getJobList(JobList, CWXMLParser), but with no RMF
	 * early return; every reply ends with the return code check.
	 */
	public Object getDDList(String jobName, String jobID, CWXMLParser parser)
		throws SocketTimeoutException, EccException
	{
		CSS css = new CSS();

		DDList ddList = new DDList();
		ddList.setJobName(jobName);
		ddList.setJobID(jobID);

		Spool spoolReq = new Spool();
		spoolReq.setDDList(ddList);
		css.setSpoolReq(spoolReq);

		XMLMultiRespService spoolResp = null;
		try
		{
			synchronized (getHCIComm())
			{
				if (isConnected(true))
				{
					css = (CSS)getHCIComm().writeAndReadParseData(css.generateXML(), parser);
					// A response that is not an XMLMultiRespService throws ClassCastException,
					// which becomes jes_getddlist_exception below.
					spoolResp = (XMLMultiRespService)css.getResponse();

					while (!spoolResp.isLastResponse())
					{
						css = (CSS)getHCIComm().readAndParseData(parser);
						XMLMultiRespService nextResponse = (XMLMultiRespService)css.getResponse();
						spoolResp.append(nextResponse);
					}
					String[] messageArgs = new String[0];
					checkResponseReturnCode(spoolResp, messageArgs);
				}
			}
		}
		catch (OutOfMemoryError e)
		{
			throw handleOutOfMemoryException(spoolResp, getHCIComm(), e);
		}
		catch (SocketTimeoutException se)
		{
			throw handleSocketTimeoutException(spoolResp, getHCIComm(), se);
		}
        catch (EccException eccException)
        {
        	throw eccException;
        }
		catch (Exception exception)
		{
			String[] messageArgs = new String[] { jobName, jobID, getHCIHost(), exception.getMessage() };
			String reasonText = "jes_getddlist_exception";
			String exMessage = CSSDebugUtilities.getReasonText(-1, reasonText, messageArgs);
			CSSDebugUtilities.printException(exMessage, exception);
			EccException eccException = new EccException(exMessage);
			eccException.setErrorInfo(reasonText, messageArgs);
			throw eccException;
		}

		return spoolResp;
	}

	/**
	 * Single-response request: no continuation loop. Returns null when not connected.
	 */
	public Spool getJobStatus(String jobName, String jobID)
		throws SocketTimeoutException, EccException
	{
		CSS css = new CSS();

		Spool spool = new Spool();
		JobStatus job = new JobStatus();
		job.setJobName(jobName);
		job.setJobID(jobID);
		spool.setJobStatus(job);
		css.setSpoolReq(spool);

		Spool spoolResp = null;
		try
		{
			synchronized (getHCIComm())
			{
				if (isConnected(true))
				{
					// writeAndReadCSSData takes the parser info rather than a parser object, so no
					// code page is set here as it is in viewJobSpool.
					css = (CSS)getHCIComm().writeAndReadCSSData(m_ParserInfo, css.generateXML());

					spoolResp = css.getSpoolResp();

                    String[] messageArgs = new String[0];
					checkResponseReturnCode(spoolResp, messageArgs);
				}
			}
		}
		catch (OutOfMemoryError e)
		{
			throw handleOutOfMemoryException(spoolResp, getHCIComm(), e);
		}
		catch (SocketTimeoutException se)
		{
			throw handleSocketTimeoutException(spoolResp, getHCIComm(), se);
		}
        catch (EccException eccException)
        {
        	throw eccException;
        }
		catch (Exception exception)
		{
			String[] messageArgs = new String[] { jobName, jobID, getHCIHost(), exception.getMessage() };
			String reasonText = "jes_getjobstatus_exception";
			String exMessage = CSSDebugUtilities.getReasonText(-1, reasonText, messageArgs);
			CSSDebugUtilities.printException(exMessage, exception);
			EccException eccException = new EccException(exMessage);
			eccException.setErrorInfo(reasonText, messageArgs);
			throw eccException;
		}

		return spoolResp;
	}

	/**
	 * Single request and response. The Command overload of checkResponseReturnCode decides whether
	 * a non-zero code throws.
	 */
	public Command purgeJob(String jobName, String jobID)
		throws SocketTimeoutException, EccException
	{
		CSS css = new CSS();

		Command commandReq = new Command();
		JobPurge jobPurge = new JobPurge();
		jobPurge.setJobName(jobName);
		jobPurge.setJobID(jobID);
		commandReq.setJobPurge(jobPurge);
		css.setCommandReq(commandReq);

		Command commandResp = null;
		try
		{
			synchronized (getHCIComm())
			{
				if (isConnected(true))
				{
					css = (CSS)getHCIComm().writeAndReadCSSData(m_ParserInfo, css.generateXML());

					commandResp = css.getCommandResp();

                    String[] messageArgs = new String[0];
					checkResponseReturnCode(commandResp, messageArgs);
				}
			}
		}
		catch (OutOfMemoryError e)
		{
			throw handleOutOfMemoryException(commandResp, getHCIComm(), e);
		}
		catch (SocketTimeoutException se)
		{
			throw handleSocketTimeoutException(commandResp, getHCIComm(), se);
		}
        catch (EccException eccException)
        {
        	throw eccException;
        }
		catch (Exception exception)
		{
			String[] messageArgs = new String[] { jobName, jobID, getHCIHost(), exception.getMessage() };
			String reasonText = "jes_purgejob_exception";
			String exMessage = CSSDebugUtilities.getReasonText(-1, reasonText, messageArgs);
			CSSDebugUtilities.printException(exMessage, exception);
			EccException eccException = new EccException(exMessage);
			eccException.setErrorInfo(reasonText, messageArgs);
			throw eccException;
		}

		return commandResp;
	}

	/**
	 * The dump flag goes into the request unchanged; otherwise the flow matches purgeJob.
	 */
	public Command cancelJob(String jobName, String jobID, boolean dumpFlag)
		throws SocketTimeoutException, EccException
	{
		CSS css = new CSS();

		Command commandReq = new Command();
		JobCancel jobCancel = new JobCancel();
		jobCancel.setJobName(jobName);
		jobCancel.setJobID(jobID);
		jobCancel.setDumpFlag(dumpFlag);
		commandReq.setJobCancel(jobCancel);
		css.setCommandReq(commandReq);

		Command commandResp = null;
		try
		{
			synchronized (getHCIComm())
			{
				if (isConnected(true))
				{
					css = (CSS)getHCIComm().writeAndReadCSSData(m_ParserInfo, css.generateXML());

					commandResp = css.getCommandResp();

                    String[] messageArgs = new String[0];
					checkResponseReturnCode(commandResp, messageArgs);
				}
			}
		}
		catch (OutOfMemoryError e)
		{
			throw handleOutOfMemoryException(commandResp, getHCIComm(), e);
		}
		catch (SocketTimeoutException se)
		{
			throw handleSocketTimeoutException(commandResp, getHCIComm(), se);
		}
        catch (EccException eccException)
        {
        	throw eccException;
        }
		catch (Exception exception)
		{
			// Failures here are reported under the same jes_purgejob_exception key as purgeJob,
			// with job name, ID, host and message as arguments.
			String[] messageArgs = new String[] { jobName, jobID, getHCIHost(), exception.getMessage() };
			String reasonText = "jes_purgejob_exception";
			String exMessage = CSSDebugUtilities.getReasonText(-1, reasonText, messageArgs);
			CSSDebugUtilities.printException(exMessage, exception);
			EccException eccException = new EccException(exMessage);
			eccException.setErrorInfo(reasonText, messageArgs);
			throw eccException;
		}

		return commandResp;
	}

	/**
	 * Submits a job from a data set and member already on the host. Returns the Submit response,
	 * or null when not connected.
	 */
	public Submit submitJob(String dsn, String member)
		throws SocketTimeoutException, EccException
	{
		CSS css = new CSS();

		Submit submitReq = new Submit();
		submitReq.setDSN(dsn);
		submitReq.setMember(member);
		css.setSubmitReq(submitReq);

		Submit submitResp = null;
		try
		{
			synchronized (getHCIComm())
			{
				if (isConnected(true))
				{
					css = (CSS)getHCIComm().writeAndReadCSSData(m_ParserInfo, css.generateXML());

					submitResp = css.getSubmitResp();

					// Submit responses are checked inline with the same rule as
					// checkResponseReturnCode. The data set and member are passed as message
					// arguments.
					int returnCode = submitResp.getReturnCode();
					if (returnCode != 0)
					{
						String[] messageArgs = new String[] { dsn, member };
						// For example, return code 4 asks printAPIError only to report, while 8
						// asks for an exception. The call throws only if printAPIError actually
						// returns one.
						boolean bCreateException = returnCode > 4;
						EccException eccException = CSSDebugUtilities.printAPIError(messageArgs, returnCode, submitResp.getReasonCode(), bCreateException);
						if (eccException != null) throw eccException;
					}
				}
			}
		}
		catch (OutOfMemoryError e)
		{
			throw handleOutOfMemoryException(submitResp, getHCIComm(), e);
		}
		catch (SocketTimeoutException se)
		{
			throw handleSocketTimeoutException(submitResp, getHCIComm(), se);
		}
        catch (EccException eccException)
        {
        	throw eccException;
        }
		catch (Exception exception)
		{
			// Builds the data set reference for the message. For example, "USER.JCL" with member
			// "JOB1" gives "USER.JCL(JOB1)", and a null member leaves just "USER.JCL".
			String arg = dsn;
			if (member != null) arg += "(" + member + ")";
			String[] messageArgs = new String[] { arg, getHCIHost(), exception.getMessage() };
			String reasonText = "jes_submitjob_exception";
			String exMessage = CSSDebugUtilities.getReasonText(-1, reasonText, messageArgs);
			CSSDebugUtilities.printException(exMessage, exception);
			EccException eccException = new EccException(exMessage);
			eccException.setErrorInfo(reasonText, messageArgs);
			throw eccException;
		}

		return submitResp;
	}

	/**
	 * Submits JCL lines held in memory. The request may be written as several XML documents,
	 * followed by a single read for the reply.
	 */
	public Submit submitJCL(List<String> jcl)
		throws SocketTimeoutException, EccException
	{
		CSS css = new CSS();

		Submit submitReq = new Submit();
		submitReq.setJCL(jcl);
		css.setSubmitReq(submitReq);

		Submit submitResp = null;
		try
		{
			synchronized (getHCIComm())
			{
				if (isConnected(true))
				{
					// Set on the request before the first generateXML call, so every document
					// written in the loop below is generated after the code page is known.
					submitReq.setCodePage(getHCIComm().getLogin().getCodePage());
					// put the XML in a loop and write every time to socket
					while (!css.isLastRequest())
						getHCIComm().writeData(css.generateXML());

					// Only one reply is read, after all request documents are written; there is no
					// continuation loop for the submit response.
					css = (CSS)getHCIComm().readCSSData(m_ParserInfo);

					submitResp = css.getSubmitResp();

					int returnCode = submitResp.getReturnCode();
					if (returnCode != 0)
					{
						String[] messageArgs = new String[0];
						boolean bCreateException = returnCode > 4;
						EccException eccException = CSSDebugUtilities.printAPIError(messageArgs, returnCode, submitResp.getReasonCode(), bCreateException);
						if (eccException != null) throw eccException;
					}
				}
			}
		}
		catch (OutOfMemoryError e)
		{
			throw handleOutOfMemoryException(submitResp, getHCIComm(), e);
		}
		catch (SocketTimeoutException se)
		{
			throw handleSocketTimeoutException(submitResp, getHCIComm(), se);
		}
        catch (EccException eccException)
        {
        	throw eccException;
        }
		catch (Exception exception)
		{
			String[] messageArgs = new String[] { getHCIHost(), exception.getMessage() };
			String reasonText = "jes_submitjcl_exception";
			String exMessage = CSSDebugUtilities.getReasonText(-1, reasonText, messageArgs);
			CSSDebugUtilities.printException(exMessage, exception);
			EccException eccException = new EccException(exMessage);
			eccException.setErrorInfo(reasonText, messageArgs);
			throw eccException;
		}

		return submitResp;
	}

	/**
	 * Retrieves a job's JCL as an SDSB, reading continuation parts until the last one. The job
	 * name and ID go into any API error for a non-zero return code.
	 */
	public SDSB extractJobJCL(String jobName, String jobID)
		throws SocketTimeoutException, EccException
	{
		CSS cssReq = new CSS();
		SDSB sdsbReq = new SDSB();
		JobJCL jobJCLReq = new JobJCL();
		jobJCLReq.setJobName (jobName);
		jobJCLReq.setJobId  (jobID);
		sdsbReq.setJobJCL   (jobJCLReq);
		cssReq.setSDSBReq   (sdsbReq);
		SDSB sdsbResp = null;

		try
		{
			synchronized (getHCIComm())
			{
				if (isConnected(true))
				{
					// The same CSS variable holds the request and then each parsed reply.
					cssReq = (CSS)getHCIComm().writeAndReadCSSData(m_ParserInfo, cssReq.generateXML());
					sdsbResp = cssReq.getSDSBResp ();

					while (!sdsbResp.isLastResponse())
					{
						cssReq = (CSS)getHCIComm().readCSSData(m_ParserInfo);
						SDSB nextResponse = cssReq.getSDSBResp ();
						sdsbResp.append(nextResponse);
					}

                    String[] messageArgs = new String[]{jobName, jobID};
					checkResponseReturnCode(sdsbResp, messageArgs);
				}
			}
		}
		catch (OutOfMemoryError e)
		{
			throw handleOutOfMemoryException(sdsbResp, getHCIComm(), e);
		}
		catch (SocketTimeoutException e)
		{
			throw handleSocketTimeoutException(sdsbResp, getHCIComm(), e);
		}
        catch (EccException eccException)
        {
        	throw eccException;
        }
		catch (Exception exception)
		{
		    String[] messageArgs = new String[]{jobName, jobID, getHCIHost(), exception.getLocalizedMessage()};
            String reasonText = "jes_extractjcl_exception";
            // The helper always throws, so the return below is reached only after a normal
            // exchange or when not connected.
            createEccException(exception, messageArgs, reasonText);
		}
        return sdsbResp;
	}

	/**
	 * Extracts the job's JCL and submits it again as in-memory JCL. Returns the Submit response
	 * from submitJCL.
	 */
	public Submit resubmitJob(String jobName, String jobID)
		throws SocketTimeoutException, EccException
	{
		SDSB sdsb = null;

		try
		{
			// extractJobJCL and submitJCL each take the communication lock separately, so the two
			// exchanges are not one locked unit and other requests may run between them.
			sdsb = extractJobJCL(jobName, jobID);

    		if (sdsb != null)
    		{
    			// A null list from getJCL throws NullPointerException, which the generic catch
    			// reports as resubmit_jcl_exception.
    			ArrayList<String> jclToSubmit = sdsb.getJCL();
    			// Reaching the throw below covers three cases: a null SDSB (no connection), an
    			// empty JCL list, and a non-null SDSB whose JCL list is empty.
    			if (jclToSubmit.isEmpty() == false)
    			{
        			return submitJCL(jclToSubmit);
    			}
			}

			// JCL was not able to be obtained from extractjcl so throw an exception
    		// Or JCL was obtained but empty 
	        String[] messageArgs = new String[]{jobName, jobID};
            String reasonText = "resubmit_nojcl_exception";
	        // This EccException is caught by the EccException clause below and rethrown unchanged,
	        // as are any EccExceptions from extractJobJCL or submitJCL.
	        throw CSSDebugUtilities.createEccException(-1, reasonText, messageArgs);
		}
		catch (OutOfMemoryError e)
		{
			throw handleOutOfMemoryException(sdsb, getHCIComm(), e);
		}
		catch (SocketTimeoutException e)
		{
			throw handleSocketTimeoutException(sdsb, getHCIComm(), e);
		}
        catch (EccException eccException)
        {
        	throw eccException;
        }
        catch (Exception exception)
        {
            String[] messageArgs = new String[]{jobName, jobID};
            String reasonText = "resubmit_jcl_exception";
            // createEccException always throws; the Java compiler cannot see that, so the method
            // still needs a return statement.
            createEccException(exception, messageArgs, reasonText);
            return null;
        }
	}

	/**
	 * Shared wrapper for the generic-exception paths in extractJobJCL and resubmitJob. It formats
	 * the reason text with return code -1, logs it with the cause, and throws an EccException
	 * carrying the reason key and arguments. It never returns normally.
	 */
	private void createEccException(Exception exception, String[] messageArgs, String reasonKey) throws EccException
	{
        String exMessage = CSSDebugUtilities.getReasonText(-1, reasonKey, messageArgs);
        CSSDebugUtilities.printException(exMessage, exception);
        EccException eccException = new EccException(exMessage);
        eccException.setErrorInfo(reasonKey, messageArgs);
        throw eccException;
	}

   /**
    * Requests compile error information for a job's spool data set identified by dsid, reading
    * continuation parts until the last one. It then applies the return code check with no message
    * arguments.
    */
   public Spool getCompileInfo(String jobName, String jobID, String dsid)
		throws SocketTimeoutException, EccException
	{
		CSS css = new CSS();

		Spool spoolReq = new Spool();
		ErrorInfo errorInfo = new ErrorInfo();
		errorInfo.setJobName(jobName);
		errorInfo.setJobID(jobID);
		errorInfo.setDsid(dsid);
		spoolReq.setErrorInfo(errorInfo);
		css.setSpoolReq(spoolReq);

		Spool spoolResp = null;
		try
		{
			synchronized (getHCIComm())
			{
				if (isConnected(true))
				{
					css = (CSS)getHCIComm().writeAndReadCSSData(m_ParserInfo, css.generateXML());
					spoolResp = css.getSpoolResp();

					while (!spoolResp.isLastResponse())
					{
						// This read passes true as an extra argument, unlike the one-argument
						// readCSSData used in extractJobJCL.
						css = (CSS)getHCIComm().readCSSData(m_ParserInfo, true);

						Spool nextSpool = css.getSpoolResp();

						spoolResp.append(nextSpool);
					}

                    String[] messageArgs = new String[0];
                    checkResponseReturnCode(spoolResp, messageArgs);
				}
			}
		}
		catch (OutOfMemoryError e)
		{
			throw handleOutOfMemoryException(spoolResp, getHCIComm(), e);
		}
		catch (SocketTimeoutException se)
		{
			throw handleSocketTimeoutException(spoolResp, getHCIComm(), se);
		}
        catch (EccException eccException)
        {
        	throw eccException;
        }
		catch (Exception exception)
		{
			String[] messageArgs = new String[] { jobName, jobID, getHCIHost(), exception.getMessage() };
			String reasonText = "jes_errorinfo_exception";
			String exMessage = CSSDebugUtilities.getReasonText(-1, reasonText, messageArgs);
			CSSDebugUtilities.printException(exMessage, exception);
			EccException eccException = new EccException(exMessage);
			eccException.setErrorInfo(reasonText, messageArgs);
			throw eccException;
		}

		return spoolResp;
	}


	/**
	 * Single request and response. The return code goes through the Command overload of
	 * checkResponseReturnCode.
	 */
	public Command releaseJob(String jobName, String jobID)
		throws SocketTimeoutException, EccException
	{
		CSS css = new CSS();

		Command commandReq = new Command();
		JobRelease jobRelease = new JobRelease();
		jobRelease.setJobName(jobName);
		jobRelease.setJobID(jobID);
		commandReq.setJobRelease(jobRelease);
		css.setCommandReq(commandReq);

		Command commandResp = null;
		try
		{
			synchronized (getHCIComm())
			{
				if (isConnected(true))
				{
					css = (CSS)getHCIComm().writeAndReadCSSData(m_ParserInfo, css.generateXML());

					commandResp = css.getCommandResp();

                    String[] messageArgs = new String[0];
					checkResponseReturnCode(commandResp, messageArgs);
				}
			}
		}
		catch (OutOfMemoryError e)
		{
			throw handleOutOfMemoryException(commandResp, getHCIComm(), e);
		}
		catch (SocketTimeoutException se)
		{
			throw handleSocketTimeoutException(commandResp, getHCIComm(), se);
		}
        catch (EccException eccException)
        {
        	throw eccException;
        }
		catch (Exception exception)
		{
			String[] messageArgs = new String[] { jobName, jobID, getHCIHost(), exception.getMessage() };
			String reasonText = "jes_releasejob_exception";
			String exMessage = CSSDebugUtilities.getReasonText(-1, reasonText, messageArgs);
			CSSDebugUtilities.printException(exMessage, exception);
			EccException eccException = new EccException(exMessage);
			eccException.setErrorInfo(reasonText, messageArgs);
			throw eccException;
		}

		return commandResp;
	}

	/**
	 * Same flow as releaseJob, with a JobHold request and jes_holdjob_exception for other
	 * failures.
	 */
	public Command holdJob(String jobName, String jobID)
		throws SocketTimeoutException, EccException
	{
		CSS css = new CSS();

		Command commandReq = new Command();
		JobHold jobHold = new JobHold();
		jobHold.setJobName(jobName);
		jobHold.setJobID(jobID);
		commandReq.setJobHold(jobHold);
		css.setCommandReq(commandReq);

		Command commandResp = null;
		try
		{
			synchronized (getHCIComm())
			{
				if (isConnected(true))
				{
					css = (CSS)getHCIComm().writeAndReadCSSData(m_ParserInfo, css.generateXML());

					commandResp = css.getCommandResp();

                    String[] messageArgs = new String[0];
					checkResponseReturnCode(commandResp, messageArgs);
				}
			}
		}
		catch (OutOfMemoryError e)
		{
			throw handleOutOfMemoryException(commandResp, getHCIComm(), e);
		}
		catch (SocketTimeoutException se)
		{
			throw handleSocketTimeoutException(commandResp, getHCIComm(), se);
		}
        catch (EccException eccException)
        {
        	throw eccException;
        }
		catch (Exception exception)
		{
			String[] messageArgs = new String[] { jobName, jobID, getHCIHost(), exception.getMessage() };
			String reasonText = "jes_holdjob_exception";
			String exMessage = CSSDebugUtilities.getReasonText(-1, reasonText, messageArgs);
			CSSDebugUtilities.printException(exMessage, exception);
			EccException eccException = new EccException(exMessage);
			eccException.setErrorInfo(reasonText, messageArgs);
			throw eccException;
		}

		return commandResp;
	}

    /**
     * A return code of 0 is accepted silently. For a non-zero code, the flag is true only above 4:
     * 4 gives false and 8 gives true, and a negative code also gives false. An exception is thrown
     * only when printAPIError returns one.
     */
    private void checkResponseReturnCode(XMLMultiRespService resp, String[] messageArgs) throws EccException
    {
        int returnCode = resp.getReturnCode();
        if (returnCode != 0)
        {
            boolean bCreateException = returnCode > 4;
            EccException eccException = CSSDebugUtilities.printAPIError(messageArgs, returnCode, resp.getReasonCode(), bCreateException);
            if (eccException != null) throw eccException;
        }
    }
    /**
     * Same rule as the XMLMultiRespService overload, for the Command responses of purgeJob,
     * cancelJob, releaseJob and holdJob.
     */
    private void checkResponseReturnCode(Command resp, String[] messageArgs) throws EccException
    {
        int returnCode = resp.getReturnCode();
        if (returnCode != 0)
        {
            boolean bCreateException = returnCode > 4;
            EccException eccException = CSSDebugUtilities.printAPIError(messageArgs, returnCode, resp.getReasonCode(), bCreateException);
            if (eccException != null) throw eccException;
        }
    }
}
