/*
 * Stand-in for the maker's mapping library (sap.b1.mapping.core), which is not available here.
 * Written from the engine's own calls to it.
 */
package sap.b1.mapping.core.timer;

import java.util.Calendar;

/**
 * A timer's repeat interval (an ISO-8601 duration).
 */
public class Duration {

	/**
	 * Advances the calendar by the duration.
	 */
	public static void moveForward(Calendar calendar, Duration duration) {
		throw new UnsupportedOperationException("SCAFFOLD");
	}
}
