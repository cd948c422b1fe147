/*
 * Calendar registered under the name "due"; resolveDuedate always returns null, whatever the
 * description.
 */
package sap.b1workflow.engine.bpmn.process;

import java.util.Date;

public class DueDateBusinessCalendar implements BusinessCalendar {

	public final static String NAME = "due";

	@Override
	public Date resolveDuedate(String duedateDescription) {
		return null;
	}

}
