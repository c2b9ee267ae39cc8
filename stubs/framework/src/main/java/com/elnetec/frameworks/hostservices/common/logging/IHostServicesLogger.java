/* Stand-in for the maker's common logging library, which no registry serves. */
package com.elnetec.frameworks.hostservices.common.logging;

public interface IHostServicesLogger
{
	boolean isDebugEnabled();

	/** An API logger belongs to a caller of the API and gets no READ-queue traces. */
	boolean isAPILogger();

	void debug(String message);

	void info(String message);

	void error(String message);
}
