package com.elnetec.ecc.core.util;

import com.elnetec.frameworks.hostservices.common.logging.HostServicesLogger;

/**
 * This class provides the means for printing debugging information to the
 * appropriate output streams. This class is purposely abstract to prevent
 * construction of the class.
 */
abstract public class DebugUtilities {
	private static HostServicesLogger logger = new HostServicesLogger(DebugUtilities.class);
	/** Output stream type for error messages. */
	public static final int ERROR = 1;
	/** Output stream for information messages. */
	public static final int INFORMATION = 2;
	/** Output stream for warning messages. */
	public static final int WARNING = 3;
	/** Logger level type for info messages. */
	public static final int LOG_INFO = 1;
	/** Logger level type for warn messages. */
	public static final int LOG_WARN = 2;
	/** Logger level type for error messages. */
	public static final int LOG_ERROR = 3;
	/** Logger level type for debug messages. */
	public static final int LOG_DEBUG = 4;

	/**
	 * Prints the message to the logger at the level given by the log type.
	 * 
	 * @param message
	 *            The message to write.
	 * @param logType
	 *            The type of message according to the log types defined above.
	 */
	protected static void printToLog(String message, int logType) {
		// Matches the LOG_ constants by value, not the output stream constants. WARNING (3) equals
		// LOG_ERROR and logs as error, while ERROR (1) logs as info.
		switch (logType) {
		case LOG_INFO:
			// Info
			logger.info(message);
			break;
		case LOG_WARN:
			// Warn
			logger.warn(message);
			break;
		case LOG_ERROR:
			// Error
			logger.error(message);
			break;
		case LOG_DEBUG:
			// Debug
			logger.debug(message);
			break;
		// Any other value, including 0 or a negative number, logs as info.
		default:
			// If logType does not match then log as info
			logger.info(message);
			break;
		}
	}

	/**
	 * Prints the given message out to the appropriate output stream.
	 * 
	 * @param message
	 *            The message to be written.
	 * @param traceType
	 *            The type of trace to be written according to the types
	 *            declared above.
	 */
	public static void printTrace(String message, int traceType) {
		printToLog(message, traceType);
	}

	/**
	 * Prints the given message plus the exception input to the error log and
	 * and dumps the stack trace.
	 * 
	 * @param message
	 *            The message to be written.
	 * @param exception
	 *            The exception to be written along with message.
	 */
	public static void printException(String message, Exception exception) {
		// Logs the message, then the exception message, then one line per stack frame, all through
		// WARNING. The cause chain is not printed.
		printTrace(message, WARNING);
		if (exception != null) {
			printTrace(exception.getMessage(), WARNING);
			final StackTraceElement [] ste = exception.getStackTrace();
			for (StackTraceElement e : ste)
			{	
				printTrace("   at "+e.toString(), WARNING);
			}
		}
	}
}
