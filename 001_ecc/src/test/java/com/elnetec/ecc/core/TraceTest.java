package com.elnetec.ecc.core;

import com.elnetec.ecc.core.communications.HCICommunication;
import com.elnetec.frameworks.hostservices.common.logging.IHostServicesLogger;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertTrue;

class TraceTest extends HostTestBase
{
	@Test
	void tracesRequestsAndRepliesWhenTraceIOIsSet() throws Exception
	{
		configure(false, "AUTO").setTraceIO(1);
		List<String> lines = new CopyOnWriteArrayList<>();
		IHostServicesLogger logger = new IHostServicesLogger()
		{
			public boolean isDebugEnabled()
			{
				return false;
			}

			public boolean isAPILogger()
			{
				return false;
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
		HCICommunication comm = new HCICommunication();
		comm.addTraceDataIOLogger(logger);
		try
		{
			comm.connectWithSecurity(LOCALHOST, host.getPort(), login(USER, PASSWORD));
			comm.disconnect();
		}
		finally
		{
			comm.removeTraceDataIOLogger(logger);
		}
		assertTrue(lines.stream().anyMatch(l -> l.contains("bytes sent") && l.contains("<hello>")), lines.toString());
		assertTrue(lines.stream().anyMatch(l -> l.contains("bytes received") && l.contains("<HCIjobid>")), lines.toString());
	}
}
