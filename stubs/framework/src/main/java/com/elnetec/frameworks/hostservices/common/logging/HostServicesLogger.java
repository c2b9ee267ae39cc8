/* Stand-in for the maker's common logging library, which no registry serves; hands on to java.util.logging. */
package com.elnetec.frameworks.hostservices.common.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

public class HostServicesLogger implements IHostServicesLogger
{
	private final Logger logger;

	public HostServicesLogger(Class<?> owner)
	{
		logger = Logger.getLogger(owner.getName());
	}

	public boolean isDebugEnabled()
	{
		return logger.isLoggable(Level.FINE);
	}

	public boolean isAPILogger()
	{
		return false;
	}

	public void debug(String message)
	{
		logger.fine(message);
	}

	public void debug(String message, Throwable thrown)
	{
		logger.log(Level.FINE, message, thrown);
	}

	public void info(String message)
	{
		logger.info(message);
	}

	public void warn(String message)
	{
		logger.warning(message);
	}

	public void error(String message)
	{
		logger.severe(message);
	}

	public void error(Throwable thrown)
	{
		logger.log(Level.SEVERE, String.valueOf(thrown), thrown);
	}

	public void error(String message, Throwable thrown)
	{
		logger.log(Level.SEVERE, message, thrown);
	}
}
