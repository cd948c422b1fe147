/*
 * Stand-in for the maker's mapping library (sap.b1.mapping.core), which is not available here.
 * Written from the engine's own calls to it.
 */
package sap.b1.mapping.core.timer;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Date texts of the engine.
 */
public final class WorkflowDateFormat {

	private WorkflowDateFormat() {
	}

	/**
	 * The date and time of a calendar for the log, "null" for none.
	 */
	public static String format(Calendar calendar) {
		if (null == calendar) {
			return "null";
		}
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		format.setTimeZone(calendar.getTimeZone());
		return format.format(calendar.getTime());
	}

	/**
	 * The time stamp of a log line.
	 */
	public static String formatForLog(Date date) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(date);
	}

	/**
	 * The ERP's time of day: hours and minutes as one number, 14:30 gives 1430.
	 */
	public static int getB1Time(Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		return getB1Time(calendar);
	}

	public static int getB1Time(Calendar calendar) {
		return calendar.get(Calendar.HOUR_OF_DAY) * 100 + calendar.get(Calendar.MINUTE);
	}
}
