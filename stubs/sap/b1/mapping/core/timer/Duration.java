/*
 * Stand-in for the maker's mapping library (sap.b1.mapping.core), which is not available here.
 * Written from the engine's own calls to it.
 */
package sap.b1.mapping.core.timer;

import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import sap.b1.mapping.core.Stringifiable;

/**
 * A timer's repeat interval (an ISO-8601 duration such as PT1M or P1DT12H), stored as its text.
 */
public class Duration implements Stringifiable {

	private static final Pattern ISO = Pattern.compile(
			"P(?:(\\d+)Y)?(?:(\\d+)M)?(?:(\\d+)W)?(?:(\\d+)D)?(?:T(?:(\\d+)H)?(?:(\\d+)M)?(?:(\\d+)(?:[.,](\\d{1,3})\\d*)?S)?)?");

	/**
	 * Years, months, weeks, days, hours, minutes, seconds, milliseconds.
	 */
	private int[] parts = new int[8];
	private String text;

	public Duration() {
	}

	public Duration(String iso) {
		fromSerializedString(iso);
	}

	/**
	 * Advances the calendar by the duration; a null duration leaves it as it is.
	 */
	public static void moveForward(Calendar calendar, Duration duration) {
		if (null == duration) {
			return;
		}
		int[] p = duration.parts;
		calendar.add(Calendar.YEAR, p[0]);
		calendar.add(Calendar.MONTH, p[1]);
		calendar.add(Calendar.DAY_OF_MONTH, p[2] * 7 + p[3]);
		calendar.add(Calendar.HOUR_OF_DAY, p[4]);
		calendar.add(Calendar.MINUTE, p[5]);
		calendar.add(Calendar.SECOND, p[6]);
		calendar.add(Calendar.MILLISECOND, p[7]);
	}

	@Override
	public String toSerializedString() {
		return text;
	}

	/**
	 * Reads an ISO-8601 duration; any other text throws IllegalArgumentException.
	 */
	@Override
	public void fromSerializedString(String serialized) {
		String s = null == serialized ? "" : serialized.trim().toUpperCase();
		Matcher m = ISO.matcher(s);
		if (s.length() < 2 || s.endsWith("T") || !m.matches()) {
			throw new IllegalArgumentException("Not an ISO-8601 duration: " + serialized);
		}
		for (int i = 0; i < 8; i++) {
			String g = m.group(i + 1);
			parts[i] = null == g ? 0 : Integer.parseInt(i < 7 ? g : (g + "00").substring(0, 3));
		}
		text = s;
	}

	@Override
	public String toString() {
		return text;
	}
}
