package com.sap.b1wf.engine.core.bpmn.common;

import com.sap.b1wf.engine.runtime.parsers.Parseable;

import java.util.List;

import sap.b1workflow.engine.bpmn.process.BaseElementContainerImpl;

/**
 * FlowElementsContainer is an abstract super class for BPMN diagrams (or
 * views) and defines the superset of elements that are contained in those
 * diagrams. It keeps its elements through the older element container, and it
 * is what a BPMN parser produces.
 * 
 */
public abstract class FlowElementsContainer extends BaseElementContainerImpl
		implements Parseable {

	/**
	 * The container has no owner element, so its path is "".
	 */
	public FlowElementsContainer() {
		super(null);
	}

	/**
	 * The direct children that are flow elements, in the order they were put; a new list on
	 * each call.
	 */
	public List<FlowElement> getFlowElements() {
		return getElements(FlowElement.class);
	}

}
