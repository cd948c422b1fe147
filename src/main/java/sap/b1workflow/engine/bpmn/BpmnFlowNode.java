package sap.b1workflow.engine.bpmn;

/**
 * <p>
 * 反映BPMN中{@link FlowNode}的对象接口
 * </p>
 */
public interface BpmnFlowNode extends BpmnElementContainer, BpmnFlowObject {

	/**
	 * Flow nodes are also element containers, so they may hold nested elements.
	 */
	boolean isAsync();
}
