/*
 * Flow element contract that adds a name to the base element's id, path and properties.
 */
package sap.b1workflow.engine.bpmn;

/**
 * <p>
 * 反映BPMN中{@link FlowElement}的基类对象接口
 * </p>
 */
public interface BpmnFlowElement extends BpmnBaseElement {

	String getName();
	void setName(String name);
	
	@Override
	Object getProperty(String name);
	
}
