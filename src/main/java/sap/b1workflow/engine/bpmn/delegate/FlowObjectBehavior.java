/*
 * Lifecycle hooks a flow object runs against an execution: prepare, execute and cleanup.
 */
package sap.b1workflow.engine.bpmn.delegate;

public interface FlowObjectBehavior {
	
	public void prepare(FlowObjectExecution execution);
	public void execute(FlowObjectExecution execution);
	public void cleanup(FlowObjectExecution execution);
	
}
