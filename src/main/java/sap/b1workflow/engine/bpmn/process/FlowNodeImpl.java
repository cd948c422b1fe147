/*
 * Flow node that adds an async flag, data input and output association lists, and data input and
 * output definitions. The definitions are stored as ordinary children of the node's embedded
 * container and read back by type.
 */
package sap.b1workflow.engine.bpmn.process;

import java.util.LinkedList;
import java.util.List;

import sap.b1workflow.engine.bpmn.BpmnElementContainer;
import sap.b1workflow.engine.bpmn.BpmnFlowNode;
import sap.b1workflow.engine.bpmn.data.DataIOAssociationDefinition;
import sap.b1workflow.engine.bpmn.data.DataInputDefImpl;
import sap.b1workflow.engine.bpmn.data.DataOutputDefImpl;

public class FlowNodeImpl extends FlowObjectImpl implements BpmnFlowNode {

	/**
	 * Stays false unless a subclass sets it, so isObjectContainer reports false by default.
	 */
	protected boolean objectContainer = false;

	protected boolean isAsync;

	/**
	 * Public and mutable, so callers add associations to these lists directly.
	 */
	public List<DataIOAssociationDefinition> DataInputAssociations = new LinkedList<DataIOAssociationDefinition>();
	public List<DataIOAssociationDefinition> DataOutputAssociations = new LinkedList<DataIOAssociationDefinition>();

	public FlowNodeImpl(String id, String elementTag, BpmnElementContainer parent) {
		super(id, elementTag, parent);
	}

	public boolean isAsync() {
		return isAsync;
	}

	public boolean isObjectContainer() {
		return objectContainer;
	}

	public void setAsync(boolean isAsync) {
		this.isAsync = isAsync;
	}

	/**
	 * Returns a new filtered list of the children; adding to it registers nothing, so use
	 * addDataInputDef.
	 */
	public List<DataInputDefImpl> getDataInputSetForRead() {
		return getElements(DataInputDefImpl.class);
	}

	public void addDataInputDef(DataInputDefImpl dataInput) {
		// putChild indexes the definition by id and sets its parent to the embedded container.
		putChild(dataInput);
	}

	public List<DataOutputDefImpl> getDataOutputSetForRead() {
		return getElements(DataOutputDefImpl.class);
	}

	public void addDataOutputDef(DataOutputDefImpl dataOutput) {
		putChild(dataOutput);
	}
}
