/*
 * Defines a data object whose item subject reference is a fixed single-value identifier, set on
 * construction.
 */
package sap.b1workflow.engine.bpmn.data;

import sap.b1workflow.engine.bpmn.BpmnElementContainer;

public class SingleValueDataObjectDef extends DataObjectDefImpl{

	public SingleValueDataObjectDef(String id, BpmnElementContainer parent) {
		super(id, parent);
		this.itemSubjectRef = "http://www.sap.com/b1:SingleValue";
	}
}
