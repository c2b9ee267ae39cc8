/* Stand-in for the maker's common utilities library, which no registry serves; reads java.lang.Runtime. */
package com.elnetec.frameworks.hostservices.common.utilities;

import com.elnetec.frameworks.hostservices.common.logging.HostServicesLogger;

public final class MemoryUtils
{
	private MemoryUtils()
	{
	}

	public static void logMemoryStats(HostServicesLogger logger, String label)
	{
		Runtime runtime = Runtime.getRuntime();
		long mb = 1024 * 1024;
		logger.debug(String.format("%s: memory used %d MB, free %d MB, total %d MB, max %d MB", label,
				(runtime.totalMemory() - runtime.freeMemory()) / mb, runtime.freeMemory() / mb, runtime.totalMemory() / mb, runtime.maxMemory() / mb));
	}
}
