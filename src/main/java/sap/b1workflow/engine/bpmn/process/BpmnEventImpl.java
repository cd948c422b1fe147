/*
 * Base for BPMN events: a flow node that remembers its event type and uses that type's text as its
 * element tag.
 */
package sap.b1workflow.engine.bpmn.process;

import sap.b1workflow.engine.bpmn.BpmnElementContainer;
import sap.b1workflow.engine.bpmn.BpmnEvent;
import sap.b1workflow.engine.enumeration.BpmnEventTypeEnum;

public class BpmnEventImpl extends FlowNodeImpl implements BpmnEvent {

	protected BpmnEventTypeEnum eventType;

	public BpmnEventImpl(String id, BpmnEventTypeEnum eventType, BpmnElementContainer parent) {
		// A null event type throws a NullPointerException here, before the base constructor runs.
		super(id, eventType.toString(), parent);
		this.eventType = eventType;
	}

}
