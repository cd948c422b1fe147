/*
 * Default flow object behavior: execute leaves at once through the standard outgoing flow, while
 * prepare, cleanup and signal do nothing, so subclasses override only the steps they need.
 */
package sap.b1workflow.engine.bpmn.delegate;

import sap.b1workflow.engine.bpmn.behavior.BpmnObjectBehavior;

public abstract class FlowObjectActivityBehaviorImpl implements SignallableFlowObjectBehavior{
	protected BpmnObjectBehavior bpmnActivityBehavior = new BpmnObjectBehavior();
    
	
    @Override
    public void execute(FlowObjectExecution execution) {
      leave(execution);
    }
    
    protected void leave(FlowObjectExecution execution) {
      BpmnObjectBehavior.performDefaultOutgoingBehavior(execution);
    }
    
	@Override
	public void prepare(FlowObjectExecution execution) {
	}

	@Override
	public void cleanup(FlowObjectExecution execution) {
	}

	/**
	 * Signals are ignored unless a subclass overrides this.
	 */
	@Override
	public void signal(FlowObjectExecution activityExecution, String signalEvent, Object... signalData) {
	}

	
}
