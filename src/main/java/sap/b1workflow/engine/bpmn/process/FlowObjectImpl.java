/*
 * Base for flow objects, which are BPMN nodes joined by sequence flows. Each object embeds a
 * container for its own children and forwards every container call to it, so children's paths
 * extend this object's path. Outgoing flows are created here and indexed by id to reject
 * duplicates, while incoming flows are only appended to a list. Validation asks every child to
 * validate.
 */
package sap.b1workflow.engine.bpmn.process;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sap.b1workflow.engine.bpmn.BpmnBaseElement;
import sap.b1workflow.engine.bpmn.BpmnElementContainer;
import sap.b1workflow.engine.bpmn.BpmnFlowObject;
import sap.b1workflow.engine.bpmn.BpmnSequenceFlow;
import sap.b1workflow.engine.bpmn.delegate.FlowObjectBehavior;

public abstract class FlowObjectImpl extends FlowElementImpl implements BpmnFlowObject {

	protected FlowObjectBehavior flowObjBehavior;

	protected FlowObjectShapeInfo shapeInfo = new FlowObjectShapeInfo();

	protected List<SequenceFlowImpl> outgoingSequenceFlows = new ArrayList<SequenceFlowImpl>();

	protected List<SequenceFlowImpl> incomingSequenceFlows = new ArrayList<SequenceFlowImpl>();

	protected Map<String, SequenceFlowImpl> namedOutgoingSequenceFlows = new HashMap<String, SequenceFlowImpl>();

	protected Map<String, SequenceFlowImpl> namedIncomingSequenceFlows = new HashMap<String, SequenceFlowImpl>();

	/**
	 * Built with this object as owner; the other container methods here delegate to it.
	 */
	protected BaseElementContainerImpl container = new BaseElementContainerImpl(this);

	public FlowObjectImpl(String id, String elementTag, BpmnElementContainer parent) {
		super(id, elementTag, parent);
	}

	public void setFlowObjectBehavior(FlowObjectBehavior flowObjBehavior) {
		this.flowObjBehavior = flowObjBehavior;
	}

	public FlowObjectBehavior getFlowObjectBehavior() {
		return flowObjBehavior;
	}

	/**
	 * Only the list is updated; the incoming-flow id map is not filled here.
	 */
	public void addIncomingTransitions(SequenceFlowImpl sequenceFlowImpl) {
		incomingSequenceFlows.add(sequenceFlowImpl);
	}

	public boolean isObjectContainer() {
		return false;
	}

	public List<? extends BpmnSequenceFlow> getIncomingSequenceFlows() {
		return incomingSequenceFlows;
	}

	public List<? extends BpmnSequenceFlow> getOutgoingSequenceFlows() {
		return outgoingSequenceFlows;
	}

	public SequenceFlowImpl createOutgoingTransition(String transitionId) {

		// The new flow belongs to this object's parent container, not to this object's own
		// children.
		SequenceFlowImpl transition = new SequenceFlowImpl(transitionId, this.getParent());
		transition.setSource(this);

		// if transition has id, it can be retrieved by that id later
		if (transitionId != null) {
			// A duplicate id throws before the flow is added to the list, so a failed call leaves
			// the outgoing flows unchanged. Example: creating "f1" twice makes the second call
			// throw. Flows with a null id skip this check and are only listed.
			SequenceFlowImpl outTransition = namedOutgoingSequenceFlows.get(transitionId);
			if (outTransition != null) {
				throw new RuntimeException("activity '" + id + " has duplicate transition '" + transitionId + "'");
			} else {
				namedOutgoingSequenceFlows.put(transitionId, transition);
			}
		}
		outgoingSequenceFlows.add(transition);
		return transition;

	}

	public FlowObjectShapeInfo getShapeInfo() {
		return shapeInfo;
	}

	@Override
	public BpmnSequenceFlow findOutgoingSequenceFlow(String sequenceFlowId) {
		// Linear scan in creation order rather than a lookup in the id map; the first matching id
		// is returned.
		for (SequenceFlowImpl seqFlow : outgoingSequenceFlows) {
			if (seqFlow.getId().equals(sequenceFlowId)) {
				return seqFlow;
			}
		}
		return null;
	}

	@Override
	public List<? extends BpmnBaseElement> getElements() {
		return container.getElements();
	}

	@Override
	public <T extends BpmnBaseElement> T findElement(String elementId, boolean deepSearch) {
		return container.findElement(elementId, deepSearch);
	}

	@Override
	public void putChild(BpmnBaseElement element) {
		container.putChild(element);
	}

	@Override
	public boolean contains(BpmnBaseElement baseEle) {
		return container.contains(baseEle);
	}

	@Override
	public <T extends BpmnBaseElement> List<T> getElements(Class<T> clz) {
		return container.getElements(clz);
	}

	/**
	 * The owner is this object, not the container's owner.
	 */
	@Override
	public FlowObjectImpl getOwner() {
		return this;
	}

	@Override
	public boolean isValid(List<String> errorContainer) {
		boolean bIsValid = true;
		// Every child is checked even after a failure, so all children can add their errors to the
		// list.
		for (BpmnBaseElement obj : container.getElements()) {
			if (!obj.isValid(errorContainer))
				bIsValid = false;
		}
		return bIsValid;
	}

}
