/*
 * Formats records as tab-separated text lines ending in CRLF. getHead supplies a header line whose
 * columns follow the same order and the same column switches as format. Each line holds a sequence
 * number joined to the time, then the level, an optional component, the company, optional logger
 * and thread names, the message with any stack trace, and an optional source method.
 */
package sap.b1workflow.log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;

import sap.b1.log.LogContext;
import sap.b1.log.LogParam;
import sap.b1.mapping.core.timer.WorkflowDateFormat;
import sap.b1workflow.engine.context.Context;

public class WorkflowLogFormatter extends Formatter {
	/**
	 * Reused for every record's timestamp instead of allocating a new Date.
	 */
	Date dat = new Date();

	boolean columnSelectClassAndMethod = true;

	boolean columnSelectLoggerName = true;

	boolean columnSelectThreadName = true;

	boolean columnSelectComponent = true;

	public static final String levelError = "Err";

	public static final String levelWarning = "Warn";

	public static final String levelScriptDebug = "Debug";

	public static final String levelWfDebug = "WfDebug";

	public static final String levelInfo = "Info";

	/**
	 * Shared by every instance and starting at 0, so the first line is numbered 00000001.
	 */
	public static long recordIndex = 0;

	public String getHead(Handler h) {
		return "Time\tLevel"
				+ (columnSelectComponent ? "\tComponent" : "")
				+ "\tCompany"
				+ (columnSelectLoggerName ? "\tLoggerName" : "")
				+ (columnSelectThreadName ? "\tThread" : "")
				+ "\tMessage"
				+ (columnSelectClassAndMethod ? "\tMethod" : "") + "\r\n";
	}

	public String format(LogRecord record) {
		if (null == record) {
			return null;
		}

		dat.setTime(record.getMillis());

		StringBuilder bld = new StringBuilder();

		// sequential record index, shared by the formatters of all handlers and threads
		synchronized (WorkflowLogFormatter.class) {
			// Eight digits, zero-padded, followed by a colon, with the time in the same column.
			bld.append(String.format("%08d:", ++recordIndex));
		}

		bld.append(WorkflowDateFormat
				.formatForLog(dat));

		bld.append("\t");
		bld.append(levelToString(record));

		if (columnSelectComponent) {
			bld.append("\t");
			bld.append(getComponent());
		}
		bld.append("\t");
		String m = Context.getCompanyName();
		if (null != m) {
			bld.append(m);
		}

		if (columnSelectLoggerName) {
			bld.append("\t");
			m = record.getLoggerName();
			if (null != m) {
				bld.append(m);
			}
		}

		if (columnSelectThreadName) {
			bld.append("\t");

			m = Thread.currentThread().getName();
			if (null != m) {
				bld.append(m);
			}
		}

		bld.append("\t");

		bld.append(formatMessage(record));

		if (record.getThrown() != null) {
			try {

				StringWriter sw = new StringWriter();
				PrintWriter pw = new PrintWriter(sw);
				record.getThrown().printStackTrace(pw);
				pw.close();
				// flattened to one line (tabs and line breaks as spaces) to keep the columns
				bld.append(' ').append(sw.toString().trim().replaceAll("\\s+", " "));
			} catch (Exception ex) {
			}
		}

		if (columnSelectClassAndMethod) {
			bld.append("\t");
			// Falls back to the logger name when the source class is unknown; for class Foo and
			// method run, the column reads "Foo::run()".
			if (record.getSourceClassName() != null) {
				bld.append(record.getSourceClassName());
			} else if (null != record.getLoggerName()) {
				bld.append(record.getLoggerName());
			}

			if (!(record.getSourceMethodName() == null || record
					.getSourceMethodName().isEmpty())) {
				bld.append("::");
				bld.append(record.getSourceMethodName());
				bld.append("()");
			}
		}

		bld.append("\r\n");

		return bld.toString();
	}

	/**
	 * Joins the non-null entries of a snapshot of the LogContext stack as name=value pairs
	 * separated by ';'. For example, entries (A,1), (B,null) and (C,x) give "A=1;C=x".
	 */
	private String getComponent() {
		LogContext[] contexts;

		contexts = new LogContext[LogContext.getStack()
				.size()];
		LogContext.getStack().copyInto(
				contexts);

		StringBuilder bld = new StringBuilder();
		boolean bFirst = true;
		for (int i = 0; i < contexts.length; i++) {
			if (null != contexts[i].getValue()) {
				if (!bFirst) {
					bld.append(";");
				}
				bld.append(String.format("%s=%s", contexts[i].getName(),
						contexts[i].getValue()));
				bFirst = false;
			}
		}

		return bld.toString();
	}

	public String formatMessage(LogRecord record) {
		String msg = super.formatMessage(record);
		if (null == msg) {
			return "";
		}
		// Tabs and carriage returns become spaces so the message cannot shift later columns.
		msg = msg.trim();
		msg = msg.replace('\t', ' ');
		msg = msg.replace('\r', ' ');

		// multi-line messages are quoted, with inner quotes doubled
		if (msg.contains("\n")) {
			// Example: say "hi", a line break and bye become "say ""hi""", the line break and
			// bye", all inside outer quotes.
			msg = msg.replace("\"", "\"\"");
			msg = "\"" + msg + "\"";
		}
		return msg;
	}

	/**
	 * The parameter flags win over the level, even for a SEVERE record: fromScript gives Debug,
	 * then Debug gives WfDebug. Otherwise SEVERE maps to Err, WARNING to Warn and every other
	 * level to Info.
	 */
	static String levelToString(LogRecord record) {
		Level level = record.getLevel();
		if (LogParam.getBooleanValue(record.getParameters(),
				"fromScript", false)) {
			return levelScriptDebug;
		} else if (LogParam.getBooleanValue(record.getParameters(),
				"Debug", false)) {
			return levelWfDebug;
		} else if (level == Level.SEVERE) {
			return levelError;
		} else if (level == Level.WARNING) {
			return levelWarning;
		} else {
			return levelInfo;
		}
	}

}
