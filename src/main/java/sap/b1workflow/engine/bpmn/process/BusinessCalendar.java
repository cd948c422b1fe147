/*
 * Turns a due-date description into a concrete date.
 */
package sap.b1workflow.engine.bpmn.process;

import java.util.Date;

public interface BusinessCalendar {

	Date resolveDuedate(String duedateDescription);
}
