package sap.b1workflow.engine.command;

import com.sap.b1wf.engine.command.CommandBase;

import java.util.List;

import sap.b1workflow.engine.command.context.CommandContext;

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
		throw new UnsupportedOperationException("SCAFFOLD");
	}
}
