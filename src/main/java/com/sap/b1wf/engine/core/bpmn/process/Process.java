package com.sap.b1wf.engine.core.bpmn.process;

import com.sap.b1wf.engine.core.bpmn.activities.ResourceRole;
import com.sap.b1wf.engine.core.bpmn.common.FlowElementsContainer;
import com.sap.b1wf.engine.core.bpmn.enumeration.ProcessType;

import java.util.ArrayList;
import java.util.List;

/**
 * A process element represents a process definition, which places the FlowNodes
 * in relation to each other, giving the process a pattern of interaction.
 * 
 */
public abstract class Process extends FlowElementsContainer {

	/**
	 * Defaults to ProcessType.None rather than null.
	 */
	protected ProcessType processType = ProcessType.None;
	protected List<ResourceRole> resources = new ArrayList<ResourceRole>();

	/**
	 * Final, so subclasses cannot change it; it returns the stored list itself, and changes made
	 * through it affect this process.
	 */
	public final List<ResourceRole> getResources() {
		return resources;
	}

	public void setResources(List<ResourceRole> resources) {
		this.resources = resources;
	}

}
