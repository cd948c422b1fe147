// Stand-in for the maker's logging library (sap.b1.log): the log4j 1.2 backend of LogHelper,
// written for this project from its callers.
package sap.b1.log;

import org.apache.log4j.Logger;

/**
 * Writes through log4j with the LogMessage as the event's message, so appenders can read its
 * params and the LogMessageRenderer renders its text.
 */
public class Log4jHelper extends LogHelper {
	/**
	 * Calls come in through LogHelper's methods, so log4j takes the caller's location from the
	 * frame below them.
	 */
	private static final String FQCN = LogHelper.class.getName();

	@Override
	protected void write(java.util.logging.Level level, String category, String method, LogMessage message,
			Throwable thrown) {
		Logger.getLogger(category).log(FQCN, toLog4j(level), message, thrown);
	}

	private static org.apache.log4j.Level toLog4j(java.util.logging.Level level) {
		if (java.util.logging.Level.SEVERE.equals(level))
			return org.apache.log4j.Level.ERROR;
		if (java.util.logging.Level.WARNING.equals(level))
			return org.apache.log4j.Level.WARN;
		if (java.util.logging.Level.INFO.equals(level))
			return org.apache.log4j.Level.INFO;
		return org.apache.log4j.Level.DEBUG;
	}
}
