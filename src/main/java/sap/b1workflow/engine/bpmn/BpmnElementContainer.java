/*
 * Contract for holding child elements under an owner and a path: adding children, testing
 * membership, listing children all together or by type, and finding one by id, optionally
 * recursively.
 */
package sap.b1workflow.engine.bpmn;

import java.util.List;

/**
 * <p>
 * 反映BPMN中{@link FlowElementsContainer}的基类对象接口
 * </p>
 */
public interface BpmnElementContainer {

	/**
	 * 返回当前元素的逻辑路径
	 */
	String getPath();
	
	BpmnBaseElement getOwner();

	void putChild(BpmnBaseElement element);

	boolean contains(BpmnBaseElement element);

	List<? extends BpmnBaseElement> getElements();

	<T extends BpmnBaseElement> List<T> getElements(Class<T> elementType);

	<T extends BpmnBaseElement> T findElement(String elementId, boolean isRecursive);

}
