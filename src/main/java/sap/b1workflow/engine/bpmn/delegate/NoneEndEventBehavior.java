/*
 * Ends the execution on arrival instead of taking any outgoing flow.
 */
package sap.b1workflow.engine.bpmn.delegate;

public class NoneEndEventBehavior extends FlowObjectActivityBehaviorImpl{
	
	@Override
	public void execute(FlowObjectExecution execution) {
		execution.end();	
	}
}
