/*
 * Flow object behavior that can also receive named signals carrying optional data.
 */
package sap.b1workflow.engine.bpmn.delegate;

public interface SignallableFlowObjectBehavior extends FlowObjectBehavior{

	 public abstract void signal(FlowObjectExecution activityExecution, String signalName, Object... signalData);
}
