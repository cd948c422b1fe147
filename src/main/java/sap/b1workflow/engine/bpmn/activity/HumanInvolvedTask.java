/*
 * Holds the settings shared by tasks that people perform: a potential-owner resource, its
 * parameter values, a priority and a duration in hours. The constructor sets the defaults: an
 * empty parameter map, Medium priority and a duration of -1, which stands for "not set". isValid
 * adds a rule to the base check: at least one potential-owner parameter entry must exist.
 */
package sap.b1workflow.engine.bpmn.activity;

import com.sap.b1wf.engine.core.bpmn.enumeration.TaskPriority;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sap.b1workflow.engine.bpmn.BpmnElementContainer;
import sap.b1workflow.engine.resource.ResourceImpl;

public abstract class HumanInvolvedTask extends TaskDefinition {

	private ResourceImpl potentialOwnerRef;
	/**
	 * The getter returns this map itself, so callers fill in the entries through it.
	 */
	private Map<String, String> potentialOwnerParameterValues;
	private TaskPriority taskPriority;
	private int durationInHours;

	public HumanInvolvedTask(String id, String type, BpmnElementContainer parent) {
		super(id, type, parent);
		potentialOwnerParameterValues = new HashMap<String, String>();
		taskPriority = TaskPriority.Medium;
		durationInHours = -1;
	}

	public ResourceImpl getPotentialOwnerRef() {
		return potentialOwnerRef;
	}

	public void setPotentialOwnerRef(ResourceImpl potentialOwnerRef) {
		this.potentialOwnerRef = potentialOwnerRef;
	}

	public Map<String, String> getPotentialOwnerParameterValues() {
		return potentialOwnerParameterValues;
	}

	public TaskPriority getTaskPriority() {
		return taskPriority;
	}

	public void setTaskPriority(TaskPriority taskPriority) {
		this.taskPriority = taskPriority;
	}

	/**
	 * A null or empty string leaves the current value unchanged. Any other string goes to
	 * Integer.parseInt, which throws NumberFormatException on text that is not numeric.
	 */
	public void setDurationInHours(String duration) {
		if (null != duration && !duration.isEmpty()) {
			durationInHours = Integer.parseInt(duration);
		}
	}

	public int getDurationInHours() {
		return durationInHours;
	}

	@Override
	public boolean isValid(List<String> errorContainer) {
		if (!super.isValid(errorContainer)) {
			return false;
		}
		// Base validation runs first, so an error from the parent is reported without this one
		// being added. A null errorContainer only suppresses the message.
		if (getPotentialOwnerParameterValues().keySet().size() <= 0) {
			if (null != errorContainer)
				errorContainer.add(String.format("There's no potential owners defined for task, id=%s", this.getId()));
			return false;
		}
		return true;
	}
}
