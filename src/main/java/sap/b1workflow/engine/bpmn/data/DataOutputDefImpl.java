/*
 * Definition of a data output registered with element type "dataOutput". Its item subject ref
 * starts as B1_USERTASK_OUTPUT, the value UserTaskActivityBehavior.signal requires before it
 * copies an output further.
 */
package sap.b1workflow.engine.bpmn.data;

import sap.b1workflow.engine.bpmn.BpmnDataOutputDef;
import sap.b1workflow.engine.bpmn.BpmnElementContainer;
import sap.b1workflow.engine.bpmn.process.BaseElementImpl;

public class DataOutputDefImpl extends BaseElementImpl implements BpmnDataOutputDef {

	public DataOutputDefImpl(String id, BpmnElementContainer parent) {
		super(id, "dataOutput", parent);
	}

	@Override
	public String getItemSubjectRef() {
		return itemSubjectRef;
	}

	@Override
	public void setItemSubjectRef(String itemSubjectRef) {
		this.itemSubjectRef = itemSubjectRef;
	}

	/**
	 * Every new output definition starts as a user task output until setItemSubjectRef changes it.
	 */
	protected String itemSubjectRef = B1_USERTASK_OUTPUT;

	// Predefined subject refs

	public static final String B1_USERTASK_OUTPUT = "http://www.sap.com/b1:UserTaskOutput";
	public static final String STRING_OUTPUT = "String";
}
