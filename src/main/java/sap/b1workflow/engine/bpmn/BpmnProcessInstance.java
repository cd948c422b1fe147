/*
 * Execution representing a whole process instance: it is started, finds executions and active
 * element ids, reports whether it has ended, deletes in cascade and exposes instance-level
 * variables.
 */
package sap.b1workflow.engine.bpmn;

import java.util.List;

import sap.b1workflow.engine.bpmn.delegate.ExecutionVariableScope;

/**
 * <p>
 * 反映BPMN引擎中的流程实例对象接口
 * </p>
 */
public interface BpmnProcessInstance extends BpmnExecution {

	void start();

	BpmnExecution findExecution(String executionId);

	List<String> findActiveFlowElementIds();

	boolean isEnded();

	void deleteCascade(String deleteReason);

	/**
	 * 返回流程实例级别的变量容器Bean
	 */
	ExecutionVariableScope getDataObjectVars();
}
