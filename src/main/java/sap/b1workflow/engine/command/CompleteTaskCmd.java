/*
 * Looks up one task row by company schema and task id through the command's default persistent
 * session, calls complete on it with the trigger parameters and returns the task; when the lookup
 * finds nothing it throws instead.
 */
package sap.b1workflow.engine.command;

import com.sap.b1wf.engine.command.CommandBase;

import java.util.LinkedList;
import java.util.List;

import sap.b1.mapping.core.Condition;
import sap.b1.mapping.core.FieldCondition;
import sap.b1.mapping.core.SchemaCondition;
import sap.b1workflow.engine.command.context.CommandContext;
import sap.b1workflow.engine.entity.bpmn.TaskEntity;

/**
 * Completes the task (OWTS) with the given id in the company, handing on the trigger parameters,
 * which signals the waiting execution.
 */
public class CompleteTaskCmd extends CommandBase<Object> {

	protected String taskId;
	protected List<?> trigParams;

	public CompleteTaskCmd(String taskId, String companyDbName, List<?> trigParams) {
		super(companyDbName);
		this.taskId = taskId;
		this.trigParams = trigParams;
	}

	@Override
	public Object execute(CommandContext commandContext) {
		// Both conditions go into one query: the schema condition points it at the company's
		// schema and the field condition matches the task's id.
		List<Condition> conditions = new LinkedList<Condition>();
		conditions.add(new SchemaCondition(companyDbName));
		conditions.add(new FieldCondition(TaskEntity.class, "id", taskId));
		TaskEntity task = commandContext.getDefaultPersistentSession().selectOneByConditions(TaskEntity.class, conditions);
		// With no row the command throws, so complete is never called on null; the message names
		// both the id and the company.
		if (null == task) {
			throw new RuntimeException(String.format("Can't find the task by Id %s in company %s", taskId, companyDbName));
		}
		// The trigger parameters go on as received, with no copy and no null check.
		task.complete(trigParams);
		return task;
	}
}
