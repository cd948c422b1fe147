/*
 * Calendar registered under the name "duration"; resolveDuedate always returns null, whatever the
 * description.
 */
package sap.b1workflow.engine.bpmn.process;

import java.util.Date;

public class DurationBusinessCalendar implements BusinessCalendar {

	public final static String NAME = "duration";

	@Override
	public Date resolveDuedate(String duedateDescription) {
		return null;
	}

}
