/*
 * Flow element and container that lists its incoming and outgoing sequence flows and finds an
 * outgoing flow by its target node id.
 */
package sap.b1workflow.engine.bpmn;

import java.util.List;

/**
 * <p>
 * 反映BPMN中{@link FlowObject}的对象接口
 * </p>
 */
public interface BpmnFlowObject extends BpmnElementContainer, BpmnFlowElement {

	List<? extends BpmnSequenceFlow> getIncomingSequenceFlows();
	
	List<? extends BpmnSequenceFlow> getOutgoingSequenceFlows();

	BpmnSequenceFlow findOutgoingSequenceFlow(String targetNodeId);
	
}
