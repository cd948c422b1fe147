/*
 * Definition of a data input registered with element type "dataInput". Its item subject ref starts
 * as B1_USERTASK_INPUT and can be replaced; STRING_INPUT is the other predefined value.
 */
package sap.b1workflow.engine.bpmn.data;

import sap.b1workflow.engine.bpmn.BpmnDataInputDef;
import sap.b1workflow.engine.bpmn.BpmnElementContainer;
import sap.b1workflow.engine.bpmn.process.BaseElementImpl;

public class DataInputDefImpl extends BaseElementImpl implements BpmnDataInputDef {

	public DataInputDefImpl(String id, BpmnElementContainer parent) {
		super(id, "dataInput", parent);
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
	 * Every new input definition starts as a user task input until setItemSubjectRef changes it.
	 */
	protected String itemSubjectRef = B1_USERTASK_INPUT;

	// Predefined subject refs

	public static final String B1_USERTASK_INPUT = "http://www.sap.com/b1:UserTaskInput";
	public static final String STRING_INPUT = "String";

}
