package sap.b1workflow.engine.bpmn.process;

import sap.b1workflow.engine.bpmn.BpmnElementContainer;
import sap.b1workflow.engine.bpmn.BpmnSequenceFlow;

/**
 * A sequence flow from a source flow object to a destination flow object. The condition and the
 * name are kept as the properties "conditionExpression" and "name".
 */
public class SequenceFlowImpl extends FlowElementImpl implements BpmnSequenceFlow {

	protected FlowObjectImpl source;

	protected FlowObjectImpl destination;

	public SequenceFlowImpl(String id, BpmnElementContainer parent) {
		super(id, "sequenceFlow", parent);
	}

	@Override
	public FlowObjectImpl getSource() {
		return source;
	}

	public void setSource(FlowObjectImpl source) {
		this.source = source;
	}

	@Override
	public FlowObjectImpl getDestination() {
		return destination;
	}

	/**
	 * Also registers this flow as an incoming flow of the destination.
	 */
	public void setDestination(FlowObjectImpl destination) {
		this.destination = destination;
		if (null != destination)
			destination.addIncomingTransitions(this);
	}
}
