// Stand-in for the maker's logging library (sap.b1.log): the engine's logging front end, written
// for this project from its callers. By default it writes through java.util.logging;
// LogHelper.init(Log4jHelper.class) switches it to log4j 1.2.
package sap.b1.log;

import java.util.Arrays;
import java.util.IllegalFormatException;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

/**
 * Every call builds its text with String.format only when it has arguments, so a message that
 * holds a stray '%' is written as it is. A bad format falls back to the text and the arguments.
 */
public class LogHelper {
	private static volatile LogHelper instance;

	private static final Object[] NO_PARAMS = new Object[0];

	public static LogHelper getInstance() {
		LogHelper h = instance;
		if (null == h) {
			synchronized (LogHelper.class) {
				if (null == instance)
					instance = new LogHelper();
				h = instance;
			}
		}
		return h;
	}

	/**
	 * Replaces the backend by a new instance of impl, which needs a public no-argument constructor.
	 */
	public static void init(Class<? extends LogHelper> impl) {
		LogHelper h;
		try {
			h = impl.getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new IllegalArgumentException("Cannot create the log backend " + impl.getName(), e);
		}
		synchronized (LogHelper.class) {
			instance = h;
		}
	}

	public void logDebug(Class<?> cls, String method, String format, Object... args) {
		log(Level.FINE, cls, method, format, args, new Object[] { new LogParam("Debug", true) });
	}

	public void logInfo(Class<?> cls, String method, String format, Object... args) {
		log(Level.INFO, cls, method, format, args, NO_PARAMS);
	}

	public void logWarning(Class<?> cls, String method, String format, Object... args) {
		log(Level.WARNING, cls, method, format, args, NO_PARAMS);
	}

	public void logWarning(LogMessageId id, Class<?> cls, String method, String format, Object... args) {
		log(Level.WARNING, cls, method, format, args, idParams(id));
	}

	public void logError(Class<?> cls, String method, String format, Object... args) {
		log(Level.SEVERE, cls, method, format, args, NO_PARAMS);
	}

	public void logError(LogMessageId id, Class<?> cls, String method, String format, Object... args) {
		log(Level.SEVERE, cls, method, format, args, idParams(id));
	}

	public void logException(Throwable e) {
		logException(e, NO_PARAMS);
	}

	public void logException(LogMessageId id, Throwable e) {
		logException(e, idParams(id));
	}

	/**
	 * Writes one record. The default backend is java.util.logging, with the params as the record
	 * parameters; Log4jHelper overrides this.
	 */
	protected void write(Level level, String category, String method, LogMessage message, Throwable thrown) {
		LogRecord r = new LogRecord(level, message.getMessage());
		r.setLoggerName(category);
		r.setSourceClassName(category);
		r.setSourceMethodName(method);
		r.setParameters(message.getParams());
		r.setThrown(thrown);
		Logger.getLogger(category).log(r);
	}

	private void logException(Throwable e, Object[] params) {
		// The record is filed under the class that threw.
		String category = LogHelper.class.getName();
		if (null != e && e.getStackTrace().length > 0)
			category = e.getStackTrace()[0].getClassName();
		write(Level.SEVERE, category, null, new LogMessage(String.valueOf(e), params), e);
	}

	private void log(Level level, Class<?> cls, String method, String format, Object[] args, Object[] params) {
		String category = null == cls ? LogHelper.class.getName() : cls.getName();
		write(level, category, method, new LogMessage(format(format, args), params), null);
	}

	private static Object[] idParams(LogMessageId id) {
		if (null == id)
			return NO_PARAMS;
		return new Object[] { new LogParam("MessageId", id.getId().toString()) };
	}

	private static String format(String format, Object[] args) {
		if (null == format)
			return String.valueOf(format);
		if (null == args || args.length == 0)
			return format;
		try {
			return String.format(format, args);
		} catch (IllegalFormatException e) {
			return format + " " + Arrays.toString(args);
		}
	}
}
