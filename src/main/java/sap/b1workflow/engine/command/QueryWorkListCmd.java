package sap.b1workflow.engine.command;

import com.sap.b1wf.engine.command.CommandBase;

import sap.b1workflow.engine.command.context.CommandContext;
import sap.b1workflow.engine.entity.bpmn.B1WorklistEntity;

/**
 * Reads the ERP work list entry (OWLS) of a task in the given company schema.
 */
public class QueryWorkListCmd extends CommandBase<B1WorklistEntity> {

	protected String taskId;

	public QueryWorkListCmd(String schemaName, String taskId) {
		super(schemaName);
		this.taskId = taskId;
	}

	@Override
	public B1WorklistEntity execute(CommandContext commandContext) {
		return commandContext.getB1WFObjectManager().findB1WorklistEntity(commandContext, companyDbName, taskId);
	}
}
