/*
 * Runs manual tasks. execute creates a TaskEntity bound to the execution and the definition. If
 * the potential-owner resource has the id "B1UserList", the owner expression is evaluated and the
 * results are joined into the assignee. Then the task is inserted. signal comes later: it marks
 * the work list entry of a TaskEntity in the signal data as Completed and leaves the node.
 */
package sap.b1workflow.engine.bpmn.behavior;

import com.sap.b1wf.engine.script.ExpressionManager;

import java.lang.reflect.Array;

import sap.b1.log.LogContext;
import sap.b1.log.LogHelper;
import sap.b1workflow.engine.bpmn.activity.ManualTaskDefinition;
import sap.b1workflow.engine.bpmn.delegate.FlowObjectExecution;
import sap.b1workflow.engine.bpmn.delegate.TaskActivityBehavior;
import sap.b1workflow.engine.command.QueryWorkListCmd;
import sap.b1workflow.engine.context.Context;
import sap.b1workflow.engine.entity.bpmn.B1WorklistEntity;
import sap.b1workflow.engine.entity.bpmn.ExecutionEntity;
import sap.b1workflow.engine.entity.bpmn.TaskEntity;
import sap.b1workflow.engine.enumeration.TaskStatusEnum;
import sap.b1workflow.engine.script.ExpressionHelper;
import sap.b1workflow.engine.script.InternalExpression;

/**
 * The behavior of a BPMN manual task: creates a task and, for a B1 user list
 * owner, assigns it to the evaluated potential owners.
 */
public class ManualTaskActivityBehavior extends TaskActivityBehavior {

	public ManualTaskActivityBehavior(ManualTaskDefinition taskDefinition) {
		super(taskDefinition);
	}

	/**
	 * The constructor only accepts a ManualTaskDefinition, so this cast matches the stored node.
	 */
	private ManualTaskDefinition getTaskDef() {
		return (ManualTaskDefinition) this.flowNodeImpl;
	}

	@Override
	public void execute(FlowObjectExecution execution) {
		TaskEntity task = TaskEntity.create();
		// Puts the new task id into the log context, so later log lines carry it.
		LogContext.set("TaskId", task.getId());
		task.setExecution(execution);
		task.setTaskDefinition(getTaskDef());

		// Stays null unless the execution is an ExecutionEntity.
		ExpressionManager expressionManager = null;
		if (execution instanceof ExecutionEntity) {
			expressionManager = ((ExecutionEntity) execution).getExpressionManager();
		}

		// The definition must have a potential-owner resource, because its id is read here without
		// a null check. Other resource ids skip the assignment, and the task is inserted without
		// an assignee.
		if (getTaskDef().getPotentialOwnerRef().getId().equals("B1UserList")) {
			if (getTaskDef().getPotentialOwnerParameterValues().keySet().size() > 0) {
				// only the first entry is used
				String key = getTaskDef().getPotentialOwnerParameterValues().keySet().toArray()[0].toString();
				String strExpression = getTaskDef().getPotentialOwnerParameterValues().get(key);
				// The owner expression is analysed with the "id:" prefix.
				InternalExpression expr = ExpressionHelper.analyzeExpression(strExpression, "id:");
				Object set = ExpressionHelper.evaluate(expressionManager, execution, expr);
				// the assignee is the semicolon-separated list of the evaluated owners
				int len = Array.getLength(set);
				StringBuilder strBuilder = new StringBuilder();
				for (int i = 0; i < len; ++i) {
					if (i != 0) {
						strBuilder.append(";");
					}
					strBuilder.append(Array.get(set, i).toString());
				}

				task.setAssignee(strBuilder.toString());
			} else {
				// Only an error is logged, and the task is still inserted below.
				LogHelper.getInstance().logError(ManualTaskActivityBehavior.class, "execute", "There's no potential owners defined for task, id=" + getTaskDef().getId());
			}
		}

		// The cast requires an ExecutionEntity.
		task.insert((ExecutionEntity) execution);
	}

	/**
	 * Marks the work list entry of the signalled task as completed and leaves
	 * the node.
	 */
	@Override
	public void signal(FlowObjectExecution exec, String signalEvent, Object... signalData) {

		// When several TaskEntity objects are passed, the last one wins. Other kinds of signal
		// data are ignored.
		if (null != signalData && 0 < signalData.length) {
			TaskEntity task = null;
			for (Object object : signalData) {
				if (object instanceof TaskEntity) {
					task = (TaskEntity) object;
				}
			}
			if (null != task) {
				// a temporary expression manager is set while the work list is updated
				ExecutionEntity execution = (ExecutionEntity) exec;
				execution.setExpressionManager(new ExpressionManager());
				try {
					// The work list entry is looked up by the task's schema name and id within the
					// current command context.
					QueryWorkListCmd queryCmd = new QueryWorkListCmd(task.getSchemaName(), task.getId());
					B1WorklistEntity workListEntity = queryCmd.execute(Context.getCommandContext());
					workListEntity.setStatus(TaskStatusEnum.Completed);
				} finally {
					// Runs in finally, so the expression manager is cleared even when the query or
					// the status update throws.
					execution.setExpressionManager(null);
				}
			}
		}
		// Leaves the node on every signal that returns normally, including signals without a
		// TaskEntity.
		this.leave(exec);
	}
}
