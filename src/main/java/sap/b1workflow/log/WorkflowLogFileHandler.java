/*
 * A java.util.logging handler that writes formatted records to one file, configured from
 * LogManager properties keyed by its class name. The constructor checks logging permission, reads
 * the settings and opens the file. publish filters each record by level and category, writes and
 * flushes it, and rotates the file once its size reaches the configured limit. Rotation renames
 * the current file with a timestamp suffix and reopens an empty file under the original name.
 */
package sap.b1workflow.log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.Calendar;
import java.util.logging.ErrorManager;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.LogRecord;
import java.util.logging.StreamHandler;

import sap.b1.log.LogParam;

public class WorkflowLogFileHandler extends StreamHandler
                            {
	public boolean isAppendMode() {
		return appendToFile;
	}

	/**
	 * Category switches read from the output* properties; a false value suppresses that category
	 * in isLoggable.
	 */
	private boolean levelSelectError = true;

	private boolean levelSelectWarning = true;

	private boolean levelSelectDebug = true;

	private boolean levelSelectScriptDebug = true;

	private boolean levelSelectInfo = true;

	private InternalOutputStream myOutputStream;

	private boolean appendToFile = true;

	private File logFile = null;

	private String logFileName;

	/**
	 * Rotation threshold from the limit property; 0 turns rotation off.
	 */
	private int maxLogFileSize;

	public int currentLogFileSize() {
		return myOutputStream.totalLen;
	}

	/**
	 * Info is the remainder: any record that is not SEVERE, not WARNING and has no Debug
	 * parameter, so a fromScript record without Debug is also an info record.
	 */
	private static boolean isInfoRecord(LogRecord record) {
		if (record.getLevel() == Level.SEVERE) {
			return false;
		} else if (record.getLevel() == Level.WARNING) {
			return false;
		} else if (isDebugRecord(record)) {
			return false;
		} else {
			return true;
		}
	}

	private static boolean isDebugRecord(LogRecord record) {
		if (LogParam
				.getBooleanValue(record.getParameters(), "Debug", false)) {
			return true;
		} else {
			return false;
		}
	}
	
	private static boolean isScriptDebugRecord(LogRecord record) {
		if (LogParam
				.getBooleanValue(record.getParameters(), "fromScript", false)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * SEVERE and WARNING are gated only by their own flags. Every other record is checked against
	 * debug, script debug and info in turn, so a fromScript record without Debug passes only when
	 * outputScriptDebug and outputInfo are both on.
	 */
	public boolean isLoggable(LogRecord record) {
		if (!super.isLoggable(record)) {
			return false;
		}

		Level l = record.getLevel();
		if (l == Level.SEVERE && !levelSelectError) {
			return false;
		} else if (l == Level.WARNING && !levelSelectWarning) {
			return false;
		} else if (l != Level.SEVERE && l != Level.WARNING) {
			if (!levelSelectDebug && isDebugRecord(record)) {
				return false;
			} else if (!levelSelectScriptDebug && isScriptDebugRecord(record)) {
				return false;
			} else if (!levelSelectInfo && isInfoRecord(record)) {
				return false;
			}
		}

		return true;
	}

	private void putFileToStream(File file, boolean appendMode)
			throws IOException {
		int len = 0;
		// In append mode the stream's count starts at the file's current length, so the limit
		// covers the whole file and not only this run's output.
		if (appendMode) {
			len = (int) file.length();
		}

		FileOutputStream fileOutStream = new FileOutputStream(file
				.toString(), appendMode);
		BufferedOutputStream bufferOut = new BufferedOutputStream(
				fileOutStream);

		myOutputStream = new InternalOutputStream(bufferOut, len);
		// setOutputStream flushes and closes any previous stream; the formatter's head is written
		// before the first record on the new one, so every rotated file gets a header line.
		setOutputStream(myOutputStream);

	}

	private void readConfig() {
		LogManager manager = LogManager.getLogManager();

		String clsName = this.getClass().getName();

            	

		// use the temp file as default
		logFileName = manager.getProperty(clsName + ".pattern");
		if (null == logFileName) {
			File temp = null;

			try {
				temp = File.createTempFile("B1WorkflowEngineLog", ".xls");
				// pathStringToFile splits the path on '/'
				logFileName = temp.getAbsolutePath().replace('\\', '/');
			} catch (IOException e) {
			}
		}

		// With no file name the handler keeps logFile null, and publish drops every record.
		if (null == logFileName) {
			return;
		}

		maxLogFileSize = Util.stringToInt(manager
				.getProperty(clsName + ".limit"), 0);

		if (maxLogFileSize < 0) {

			maxLogFileSize = 0;
		}

		appendToFile = Util.stringToBoolean(manager.getProperty(clsName
				+ ".append"), true);
		// Level defaults to INFO; outputDebug is the only category that is off by default.
		setLevel(Util.stringToLevel(manager.getProperty(clsName + ".level"),
				Level.INFO));
		levelSelectError = Util.stringToBoolean(manager.getProperty(clsName
				+ ".outputError"), true);
		levelSelectWarning = Util.stringToBoolean(manager.getProperty(clsName
				+ ".outputWarning"), true);
		levelSelectDebug = Util.stringToBoolean(manager.getProperty(clsName
				+ ".outputDebug"), false);
		levelSelectScriptDebug = Util.stringToBoolean(manager.getProperty(clsName
				+ ".outputScriptDebug"), true);
		
		levelSelectInfo = Util.stringToBoolean(manager.getProperty(clsName
				+ ".outputInfo"), true);

		WorkflowLogFormatter formatter = new WorkflowLogFormatter();

		String formmaterClsName = formatter.getClass().getName();

		// Column defaults set here: method and logger name off, thread and component on.
		formatter.columnSelectClassAndMethod = Util
				.stringToBoolean(manager.getProperty(formmaterClsName
						+ ".selectClassNameColumn"), false);
		formatter.columnSelectLoggerName = Util
				.stringToBoolean(manager.getProperty(formmaterClsName
						+ ".selectLoggerNameColumn"), false);
		formatter.columnSelectThreadName = Util
				.stringToBoolean(manager.getProperty(formmaterClsName
						+ ".selectThreadNameColumn"), true);
		formatter.columnSelectComponent = Util
				.stringToBoolean(manager.getProperty(formmaterClsName
						+ ".selectComponentColumn"), true);

		setFormatter(formatter);

		try {

			String encoding = manager.getProperty(clsName + ".encoding");
			// A missing property passes null, which selects the platform default; a name that
			// setEncoding rejects falls back to UTF8.
			setEncoding(encoding);
		} catch (Exception ex) {
			try {

				setEncoding("UTF8");
			} catch (Exception ex2) {
			}
		}

	}

	public WorkflowLogFileHandler() throws IOException, SecurityException {
		checkLogManagerAccess();

		readConfig();

		openLogFile();
	}

	private void openLogFile() throws IOException {
		LogManager manager = LogManager.getLogManager();
		manager.checkAccess();

		if (maxLogFileSize < 0) {
			maxLogFileSize = 0;

		}		
			

		// Captures errors reported while opening, so the constructor can throw them; the default
		// ErrorManager is installed again afterwards.
		SimpleLogErrorManager em = new SimpleLogErrorManager();
		setErrorManager(em);
		
		logFile = pathStringToFile(logFileName);
		if (null == logFile) {
			return;
		}

		if (!appendToFile && logFile.exists()) {
			// Without append mode, an existing file is first rotated away under a timestamped name
			// rather than overwritten.
			privilegedUseNewLogFile();
		}

		// flush and close the previous opened file
		putFileToStream(logFile, appendToFile);

		Exception ex = em.e;
		if (ex != null) {
			if (ex instanceof IOException) {
				throw (IOException) ex;
			} else if (ex instanceof SecurityException) {
				throw (SecurityException) ex;
			} else {
				throw new IOException("Exception: " + ex);
			}
		}

		setErrorManager(new ErrorManager());
	}

	/**
	 * Walks the path one '/'-separated name at a time, creating each missing folder, and returns
	 * null if one still does not exist. Example: "/tmp/wf/run.log" checks "/", "/tmp" and
	 * "/tmp/wf", then returns "run.log" inside "/tmp/wf".
	 */
	private File pathStringToFile(String filePath) throws IOException {
		File file = null;

		String temp = "";
		int index = 0;
		while (index < filePath.length()) {
			char ch = filePath.charAt(index);
			index++;
			if (ch == '/') {
				if (file == null) {
					// an absolute path's leading '/' gives an empty first name: the root
					file = new File(temp.isEmpty() ? "/" : temp);
				} else {
					file = new File(file, temp);
				}
				temp = "";
				if (!file.exists()) {
					privilegedCreateFolder(file);
					if (!file.exists()) {
						// err
						return null;
					}
				}
				continue;
			}
			temp = temp + ch;
		}

		if (file == null) {
			file = new File(temp);
		} else {
			file = new File(file, temp);
		}

		return file;
	}

	/**
	 * While the level is OFF, isLoggable rejects every record. super.close writes the tail and
	 * closes the file before the rename. A rotated file already holding the same name, from a
	 * rotation in the same second, is deleted first.
	 */
	private synchronized void useNewLogFile() {
		Level oldLevel = getLevel();
		setLevel(Level.OFF);
		super.close();
		File parent = logFile.getParentFile();
		String newFileName = getNewFileName(logFile.getName());
		File currentFile = logFile;
		File rotatedFile = new File(parent, newFileName);

		if (currentFile.exists()) {
			if (rotatedFile.exists()) {
				rotatedFile.delete();
			}
			currentFile.renameTo(rotatedFile);
		}

		try {
			putFileToStream(logFile, false);
		} catch (IOException ix) {
			// We don't want to throw an exception here, but we
			// report the exception to any registered ErrorManager.
			reportError(null, ix, ErrorManager.OPEN_FAILURE);
		}
		setLevel(oldLevel);
	}

	/**
	 * Inserts a timestamp before the last extension: "wf.log" becomes "wf_YYYYMMDD_HHMMSS.log",
	 * and a name without a dot gets the stamp at its end. The + 1 is there because Calendar months
	 * are zero-based.
	 */
	private String getNewFileName(String name) {
		int pos = name.lastIndexOf('.');
		int len = name.length();
		if (pos >= 0) {
			len = pos;
		}

		String firstPart = name.substring(0, len);

		String secondPart = "";

		if (pos >= 0) {
			secondPart = name.substring(len);
		}

		Calendar c = Calendar.getInstance();

		return String.format("%s_%04d%02d%02d_%02d%02d%02d%s", firstPart, c
				.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c
				.get(Calendar.DAY_OF_MONTH), c.get(Calendar.HOUR_OF_DAY), c
				.get(Calendar.MINUTE), c.get(Calendar.SECOND), secondPart);
	}

	public synchronized void publish(LogRecord record) {
		if (null == logFile || null == record) {
			return;
		}

		if (!isLoggable(record)) {
			return;
		}
		// Records with a null or empty message are not written, but the size check below still
		// runs.
		if (record != null && record.getMessage() != null
				&& !record.getMessage().isEmpty()) {

			super.publish(record);
			flush();

		}
		// The check runs after the write, so a file can pass the limit by one record: with a limit
		// of 1000 and 990 bytes written, a 50-byte record leaves 1040 bytes before rotation.
		if (maxLogFileSize > 0 && myOutputStream.totalLen >= maxLogFileSize) {
			privilegedUseNewLogFile();
		}
	}

	void checkLogManagerAccess() throws SecurityException {
		LogManager.getLogManager().checkAccess();
	}

	void privilegedUseNewLogFile() {
		// doPrivileged runs the file work with this class's permissions rather than those of the
		// logging caller.
		AccessController.doPrivileged(new PrivilegedAction<Object>() {
			public Object run() {
				useNewLogFile();
				return null;
			}
		});
	}

	void privilegedCreateFolder(final File folder) {
		try {
			AccessController.doPrivileged(new PrivilegedAction<Object>() {
				public Object run() {
					// mkdir creates a single level, which is why pathStringToFile calls this once
					// per folder; failures are ignored and the caller re-checks exists.
					folder.mkdir();
					return null;
				}
			});
		} catch (Exception ex) {
		}
	}

}
