package sap.b1workflow.engine.bpmn.data;

import sap.b1workflow.engine.bpmn.BpmnDataObjectDef;
import sap.b1workflow.engine.bpmn.BpmnElementContainer;
import sap.b1workflow.engine.bpmn.process.BaseElementImpl;

/**
 * A process data object; the item subject ref tells which kind of value it holds.
 */
public class DataObjectDefImpl extends BaseElementImpl implements BpmnDataObjectDef {

	protected String itemSubjectRef;

	public DataObjectDefImpl(String id, BpmnElementContainer parent) {
		super(id, "dataObject", parent);
	}

	@Override
	public String getItemSubjectRef() {
		return itemSubjectRef;
	}

	@Override
	public void setItemSubjectRef(String itemSubjectRef) {
		this.itemSubjectRef = itemSubjectRef;
	}
}
