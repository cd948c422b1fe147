/*
 * Parses date-time strings by trying a fixed, ordered list of Joda-Time patterns. It also exposes
 * a shared formatter for the "yyyy-MM-dd'T'HH:mm:ss" form. Only static members are offered, and
 * the private constructor blocks instances.
 */
package com.sap.b1wf.engine.datetime;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public final class WFDatetime {

	public static DateTimeFormatter sqlDateTimeFormatter;
	private static List<DateTimeFormatter> supportedDateTimeFormatters;
	static {
	try {
		sqlDateTimeFormatter = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss");
		if (null == supportedDateTimeFormatters) {
			supportedDateTimeFormatters = new ArrayList<DateTimeFormatter>();
		}
		// The order matters: a date-only string parses with the first pattern and yields midnight
		// in the default time zone, while a string carrying an offset reaches only the last
		// pattern.
		supportedDateTimeFormatters.add(DateTimeFormat.forPattern("yyyy-MM-dd"));
		supportedDateTimeFormatters.add(DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss"));
		supportedDateTimeFormatters.add(DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss.SSS"));
		supportedDateTimeFormatters.add(DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss"));
		supportedDateTimeFormatters.add(DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ssZZ"));
	} catch (Exception e) {
		e.printStackTrace();
	}
	}
	
	private WFDatetime() {
	}

	public static DateTime parseDateTime(String value) {
		// Null, empty or unparseable input returns the current time instead of throwing, and each
		// pattern that fails prints its stack trace.
		DateTime result = DateTime.now();
		if (null != value && !value.isEmpty())
		for (DateTimeFormatter dtf : supportedDateTimeFormatters) {
			try {
				result = dtf.parseDateTime(value);
				break;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}
	
}
