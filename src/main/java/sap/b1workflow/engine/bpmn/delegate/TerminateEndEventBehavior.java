/*
 * Calls terminate on the execution rather than end, unlike the none end event.
 */
package sap.b1workflow.engine.bpmn.delegate;

/**
 * terminate inside the current process/scope
 *
 */
public class TerminateEndEventBehavior extends FlowObjectActivityBehaviorImpl{

	@Override
	public void execute(FlowObjectExecution execution) {
        execution.terminate();
	}
}
