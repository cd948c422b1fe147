/*
 * Manual task definition: a HumanInvolvedTask created with the "userTask" element tag.
 */
package sap.b1workflow.engine.bpmn.activity;

import sap.b1workflow.engine.bpmn.BpmnElementContainer;

public class ManualTaskDefinition extends HumanInvolvedTask {
	public ManualTaskDefinition(String id, BpmnElementContainer parent) {
		super(id, "userTask", parent);
	}
}
