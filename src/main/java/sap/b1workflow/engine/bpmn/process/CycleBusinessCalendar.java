/*
 * Calendar registered under the name "cycle"; resolveDuedate always returns null, whatever the
 * description.
 */
package sap.b1workflow.engine.bpmn.process;

import java.util.Date;

public class CycleBusinessCalendar implements BusinessCalendar {

	public final static String NAME = "cycle";

	@Override
	public Date resolveDuedate(String duedateDescription) {
		return null;
	}

}
