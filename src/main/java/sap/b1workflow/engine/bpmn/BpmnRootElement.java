package sap.b1workflow.engine.bpmn;

/**
 * <p>
 * 反映BPMN中{@link RootElement}的对象接口
 * </p>
 */
public interface BpmnRootElement extends BpmnBaseElement {
	
}
