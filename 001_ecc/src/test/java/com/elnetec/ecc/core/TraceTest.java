/*
 * Checks I/O tracing of host messages. With trace I/O set on the configuration, loggers added to a
 * communication receive the sent and received data, while an API logger receives only a summary
 * line. Traced messages must have their password values masked. The loggers collect every message
 * into thread-safe lists that the assertions then search.
 */
package com.elnetec.ecc.core;

import com.elnetec.ecc.core.communications.HCICommunication;
import com.elnetec.ecc.core.communications.HCICommunicationTrace;
import com.elnetec.frameworks.hostservices.common.logging.IHostServicesLogger;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertTrue;

class TraceTest extends HostTestBase
{
	@Test
	void tracesRequestsAndRepliesWhenTraceIOIsSet() throws Exception
	{
		// setTraceIO(1) on this host's configuration turns on the I/O tracing that the
		// communication below writes to both loggers.
		configure(false, "AUTO").setTraceIO(1);
		List<String> lines = new CopyOnWriteArrayList<>();
		List<String> apiLines = new CopyOnWriteArrayList<>();
		IHostServicesLogger logger = logger(lines, false);
		IHostServicesLogger apiLogger = logger(apiLines, true);
		HCICommunication comm = new HCICommunication();
		comm.addTraceDataIOLogger(logger);
		comm.addTraceDataIOLogger(apiLogger);
		try
		{
			// The return code is not checked, because only the traced lines matter in this test.
			comm.connectWithSecurity(LOCALHOST, host.getPort(), login(USER, PASSWORD));
			comm.disconnect();
		}
		finally
		{
			comm.removeTraceDataIOLogger(logger);
			comm.removeTraceDataIOLogger(apiLogger);
		}
		assertTrue(lines.stream().anyMatch(l -> l.contains("bytes sent") && l.contains("<hello>")), lines.toString());
		assertTrue(lines.stream().anyMatch(l -> l.contains("bytes received") && l.contains("<HCIjobid>")), lines.toString());
		// an API logger is told of each request sent, without its data
		assertTrue(apiLines.stream().anyMatch(l -> l.contains("bytes sent")), apiLines.toString());
		assertTrue(apiLines.stream().filter(l -> l.contains("bytes sent")).allMatch(l -> l.endsWith(")")), apiLines.toString());
	}

	@Test
	void tracedMessagesHoldNoPasswordBesideABooflaOrCert() throws Exception
	{
		configure(false, "AUTO").setTraceIO(1);
		List<String> lines = new CopyOnWriteArrayList<>();
		HCICommunicationTrace trace = new HCICommunicationTrace();
		trace.addTraceDataIOLogger(logger(lines, false));
		// Sends two messages, each with a boofla or cert element before the command. Both traced
		// lines must have that element gone and both forms of password replaced by five asterisks.
		for (String section : List.of("<boofla>B00F</boofla>", "<cert>C3R7</cert>"))
			trace.traceDataIO(HCICommunicationTrace.DataIOAction.SENT,
					("<tso>" + section + "<cmd>LOGON password='s3cret' <password>t0p</password></cmd></tso>").getBytes(StandardCharsets.UTF_8),
					LOCALHOST, host.getPort(), 0, null);
		assertTrue(lines.size() == 2 && lines.stream().allMatch(l -> l.contains("<tso><cmd>LOGON password='*****' <password>*****</password>")), lines.toString());
	}

	/**
	 * Builds a logger that adds every debug, info and error message to lines. api sets what
	 * isAPILogger answers, and debug is always reported as disabled.
	 */
	private static IHostServicesLogger logger(List<String> lines, boolean api)
	{
		return new IHostServicesLogger()
		{
			public boolean isDebugEnabled()
			{
				return false;
			}

			public boolean isAPILogger()
			{
				return api;
			}

			public void debug(String message)
			{
				lines.add(message);
			}

			public void info(String message)
			{
				lines.add(message);
			}

			public void error(String message)
			{
				lines.add(message);
			}
		};
	}
}
