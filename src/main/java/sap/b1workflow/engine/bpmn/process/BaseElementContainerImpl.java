/*
 * Holds the child elements of one BPMN element, in insertion order and also indexed by id, and
 * answers lookups, membership tests and type-filtered listings over them. The owner it is built
 * with is the element whose path its children extend. Children are added through putChild, which
 * also points each child's parent at this container. Lookups check the id index first and then,
 * when asked, recurse into children that are themselves containers of this class.
 */
package sap.b1workflow.engine.bpmn.process;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import sap.b1workflow.engine.bpmn.BpmnBaseElement;
import sap.b1workflow.engine.bpmn.BpmnElementContainer;

public class BaseElementContainerImpl implements BpmnElementContainer {

	/**
	 * Every added child in insertion order, including children without an id.
	 */
	protected List<BpmnBaseElement> baseElements = new ArrayList<>();
	/**
	 * Id index over the same children; children with a null or empty id are left out, and a later
	 * child with the same id replaces the earlier entry while both stay in the list.
	 */
	protected Map<String, BpmnBaseElement> namedBaseElements = new HashMap<String, BpmnBaseElement>();
	protected BaseElementImpl owner;

	public BaseElementContainerImpl(BaseElementImpl owner) {
		this.owner = owner;
	}

	public List<? extends BpmnBaseElement> getElements() {
		return baseElements;
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T extends BpmnBaseElement> T findElement(String flowObjectId, boolean deepSearch) {
		// A direct child whose id matches wins over any nested match.
		BpmnBaseElement localFlowObject = namedBaseElements.get(flowObjectId);
		if (localFlowObject != null) {
			return (T) localFlowObject;
		}

		// Only children that are themselves BaseElementContainerImpl instances are searched, depth
		// first in list order, and the first match found is returned.
		if (deepSearch) {
			for (BpmnBaseElement flowObject : baseElements) {
				if (flowObject instanceof BaseElementContainerImpl) {
					BpmnBaseElement nestedObject = ((BaseElementContainerImpl) flowObject)
							.findElement(flowObjectId, true);
					if (nestedObject != null) {
						return (T) nestedObject;
					}
				}
			}
		}

		return null;
	}

	@Override
	public boolean contains(BpmnBaseElement baseEle) {
		// Membership is by id, not identity, so a different element with an id already indexed
		// here also counts as contained.
		if (namedBaseElements.containsKey(baseEle.getId())) {
			return true;
		}

		for (BpmnBaseElement nestedFlowNode : baseElements) {
			if (!(nestedFlowNode instanceof BaseElementContainerImpl)) {
				continue;
			}
			BaseElementContainerImpl nestedScop = (BaseElementContainerImpl) nestedFlowNode;
			if (nestedScop.contains(baseEle))
				return true;

		}

		return false;
	}

	@Override
	public void putChild(BpmnBaseElement element) {
		// Children without an id can be listed but not found by id.
		if (element.getId() != null && !element.getId().isEmpty()) {
			namedBaseElements.put(element.getId(), element);
		}
		baseElements.add(element);

		// Children take this container as their parent, so their path is built from the owner's
		// path.
		element.setParent(this);
	}

	@Override
	public String getPath() {
		// With no owner the path is empty, so a child's path becomes "/" followed by its id.
		if (owner != null) {
			return owner.getPath();
		}
		return "";
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T extends BpmnBaseElement> List<T> getElements(Class<T> clz) {
		List<T> result = new LinkedList<T>();
		for (BpmnBaseElement ele : baseElements) {
			Class<?> eleClass = ele.getClass();
			// isAssignableFrom also matches subclasses and interface implementations; for example,
			// asking for BpmnEventDefinition returns both timer and conditional definitions. The
			// result is a new list, so changing it does not change the children.
			if (eleClass.equals(clz) || clz.isAssignableFrom(eleClass)) {
				result.add((T) ele);
			}
		}
		return result;
	}

	@Override
	public BpmnBaseElement getOwner() {
		return owner;
	}

}
