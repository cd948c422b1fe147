/*
 * Abstract task that carries a priority and a due time in hours, both null until set.
 */
package com.sap.b1wf.engine.core.bpmn.activities;

import com.sap.b1wf.engine.core.bpmn.enumeration.TaskPriority;

public abstract class Task extends Activity {

	protected TaskPriority priority;
	/**
	 * Boxed Long, so null stays distinct from a due time of zero hours.
	 */
	protected Long dueHours;

	public TaskPriority getPriority() {
		return priority;
	}

	public void setPriority(TaskPriority priority) {
		this.priority = priority;
	}

	public Long getDueHours() {
		return dueHours;
	}

	public void setDueHours(Long dueHours) {
		this.dueHours = dueHours;
	}

}
