/*
 * Flow element connecting a source flow object to a destination.
 */
package sap.b1workflow.engine.bpmn;

/**
 * <p>
 * 反映BPMN中{@link SequenceFlow}的基类对象接口
 * </p>
 */
public interface BpmnSequenceFlow extends BpmnFlowElement {

	BpmnFlowObject getSource();

	BpmnFlowObject getDestination();


}
