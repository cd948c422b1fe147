/*
 * Execution that accepts named signals with data and exposes its flow object.
 */
package sap.b1workflow.engine.bpmn;

/**
 * <p>
 * 反映BPMN引擎中的执行接口
 * </p>
 */
public interface BpmnExecution {
	
	void signal(String signalName, Object... signalData);
	
	BpmnFlowObject getFlowObject();
	
}
