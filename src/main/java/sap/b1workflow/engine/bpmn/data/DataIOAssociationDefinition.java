package sap.b1workflow.engine.bpmn.data;

import java.util.LinkedList;
import java.util.List;

import sap.b1workflow.engine.bpmn.BpmnElementContainer;
import sap.b1workflow.engine.bpmn.process.BaseElementImpl;

/**
 * A data input or output association: it maps the source item to the target item, either as a
 * whole or through its assignments (never null, possibly empty).
 */
public class DataIOAssociationDefinition extends BaseElementImpl {

	protected String sourceRef;

	protected String targetRef;

	protected List<DataAssignmentDefinition> assignments = new LinkedList<DataAssignmentDefinition>();

	/**
	 * The tag is "dataInputAssociation" or "dataOutputAssociation".
	 */
	public DataIOAssociationDefinition(String id, String elementTag, BpmnElementContainer parent) {
		super(id, elementTag, parent);
	}

	public String getSourceRef() {
		return sourceRef;
	}

	public void setSourceRef(String sourceRef) {
		this.sourceRef = sourceRef;
	}

	public String getTargetRef() {
		return targetRef;
	}

	public void setTargetRef(String targetRef) {
		this.targetRef = targetRef;
	}

	public List<DataAssignmentDefinition> getAssignments() {
		return assignments;
	}
}
