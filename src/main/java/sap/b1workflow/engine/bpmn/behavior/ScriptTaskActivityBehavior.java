/*
 * Runs a script task in a single call. It evaluates the definition's script with the execution's
 * script engine and records a TaskEntity with copies of the execution's input and output parameter
 * variables. Then it leaves the node at once, without waiting for a signal.
 */
package sap.b1workflow.engine.bpmn.behavior;

import com.sap.b1wf.engine.script.ExpressionManager;

import sap.b1.log.LogContext;
import sap.b1workflow.engine.bpmn.activity.ScriptTaskDefinition;
import sap.b1workflow.engine.bpmn.delegate.FlowObjectExecution;
import sap.b1workflow.engine.bpmn.delegate.TaskActivityBehavior;
import sap.b1workflow.engine.entity.bpmn.ExecutionEntity;
import sap.b1workflow.engine.entity.bpmn.TaskEntity;

public class ScriptTaskActivityBehavior extends TaskActivityBehavior {

	public ScriptTaskActivityBehavior(ScriptTaskDefinition taskDefinition) {
		super(taskDefinition);
	}

	private ScriptTaskDefinition getTaskDef() {
		return (ScriptTaskDefinition) this.flowNodeImpl;
	}

	@Override
	public void execute(FlowObjectExecution execution) {

		TaskEntity task = TaskEntity.create();
		LogContext.set("TaskId", task.getId());

		// Both values stay null unless the execution is an ExecutionEntity.
		ExecutionEntity entity = null;
		ExpressionManager expressionManager = null;
		if (execution instanceof ExecutionEntity) {
			entity = (ExecutionEntity) execution;
			expressionManager = entity.getExpressionManager();
		}

		ScriptTaskDefinition scriptTaskDef = (ScriptTaskDefinition) this.flowNodeImpl;
		// When there is no expression manager or no script, evaluation is skipped, but the task is
		// still recorded and the node is left.
		if (null != expressionManager && null != scriptTaskDef && null != scriptTaskDef.Script) {
			// the whole script is evaluated at once
			expressionManager.getScriptEngine().eval(scriptTaskDef.Script);
		}

		task.setExecution(execution);
		task.setTaskDefinition(getTaskDef());

		task.pushParams();

		// Copies the execution's input and output variables into the task's own containers before
		// the task is inserted.
		task.getInputParamVars().setVariables(execution.getInputParamVars(), execution.getInputParamVars().getVariables());
		task.getOutputParamVars().setVariables(execution.getOutputParamVars(), execution.getOutputParamVars().getVariables());

		task.insert(((ExecutionEntity) execution));

		// Called right after the insert, so control moves on through the outgoing flow in the same
		// call.
		leave(execution);
	}
}
