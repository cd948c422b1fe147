/*
 * Timer event definition element that carries only an id, the tag "timerEventDefinition" and a
 * parent.
 */
package sap.b1workflow.engine.bpmn.process;

import sap.b1workflow.engine.bpmn.BpmnElementContainer;
import sap.b1workflow.engine.bpmn.BpmnEventDefinition;

public final class TimerEventDefinition extends BaseElementImpl implements BpmnEventDefinition {

	public final static String Tag = "timerEventDefinition";

	/**
	 * The elementTag argument is ignored; Tag is always passed to the base class.
	 */
	public TimerEventDefinition(String id, String elementTag, BpmnElementContainer parent) {
		super(id, Tag, parent);
	}
}
