/*
 * Start event whose event definitions are the children of its own container that implement
 * BpmnEventDefinition.
 */
package sap.b1workflow.engine.bpmn.process;

import java.util.List;

import sap.b1workflow.engine.bpmn.BpmnElementContainer;
import sap.b1workflow.engine.bpmn.BpmnEventDefinition;
import sap.b1workflow.engine.bpmn.BpmnStartEvent;
import sap.b1workflow.engine.enumeration.BpmnEventTypeEnum;

public class StartEventImpl extends BpmnEventImpl implements BpmnStartEvent {

	public StartEventImpl(String id, BpmnEventTypeEnum eventType, BpmnElementContainer parent) {
		super(id, eventType, parent);
	}

	public List<? extends BpmnEventDefinition> getEventDefinitions() {
		// Only direct children are returned, in insertion order, as a new list.
		return getElements(BpmnEventDefinition.class);
	}

}
