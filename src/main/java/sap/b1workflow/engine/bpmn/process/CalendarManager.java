/*
 * Registry of business calendars looked up by reference name.
 */
package sap.b1workflow.engine.bpmn.process;

import java.util.HashMap;
import java.util.Map;

public class CalendarManager {
	private Map<String, BusinessCalendar> namedCalendars = new HashMap<String, BusinessCalendar>();

	public BusinessCalendar getBusinessCalendar(String businessCalendarRef) {
		// Unknown names give null.
		return namedCalendars.get(businessCalendarRef);
	}

	/**
	 * Registering an existing name replaces its calendar; returns this manager so registrations
	 * can be chained.
	 */
	public CalendarManager addBusinessCalendar(String businessCalendarRef, BusinessCalendar businessCalendar) {
		namedCalendars.put(businessCalendarRef, businessCalendar);
		return this;
	}
}
