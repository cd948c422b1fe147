package sap.b1workflow.engine.bpmn;

/**
 * <p>
 * 反映BPMN中{@link Resource}的对象接口
 * </p>
 */
public interface BpmnResource extends BpmnRootElement {

}
