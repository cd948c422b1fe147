/*
 * Task view exposing only the inherited variable scopes and parameter stack.
 */
package sap.b1workflow.engine.bpmn.delegate;

public interface DelegateTask extends ExecutionVariableContext{
	
}
