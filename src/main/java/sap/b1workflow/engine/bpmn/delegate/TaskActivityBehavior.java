/*
 * Leaves a task by the default outgoing flow, then clears the logging context's task identifier so
 * later entries are not tagged with it.
 */
package sap.b1workflow.engine.bpmn.delegate;

import sap.b1.log.LogContext;
import sap.b1workflow.engine.bpmn.activity.TaskDefinition;

public class TaskActivityBehavior extends AbstractBpmnActivityBehavior 
{	
	public TaskActivityBehavior(TaskDefinition taskDefinition) 
	{
		super(taskDefinition);
	}
	
	@Override
	protected void leave(FlowObjectExecution execution) {
		super.leave(execution);
		LogContext.set("TaskId", null);
	}
}
