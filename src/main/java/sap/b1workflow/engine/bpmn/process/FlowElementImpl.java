package sap.b1workflow.engine.bpmn.process;

import sap.b1workflow.engine.bpmn.BpmnElementContainer;
import sap.b1workflow.engine.bpmn.BpmnFlowElement;

/**
 * Base of the elements that take part in a process flow: flow objects and sequence flows. Adds a
 * name to the base element.
 */
public abstract class FlowElementImpl extends BaseElementImpl implements BpmnFlowElement {

	protected String name;

	public FlowElementImpl(String id, String elementTag, BpmnElementContainer parent) {
		super(id, elementTag, parent);
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public void setName(String name) {
		this.name = name;
	}
}
