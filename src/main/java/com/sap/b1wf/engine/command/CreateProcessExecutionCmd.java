/*
 * Command that is built with a process definition id, a company database name and a list of
 * trigger parameters. Its execute throws a RuntimeException on every call, so callers never
 * receive an execution from it.
 */
package com.sap.b1wf.engine.command;

import com.sap.b1wf.engine.bpmn.AbstractExecution;

import java.util.List;

import sap.b1workflow.engine.command.context.CommandContext;

public final class CreateProcessExecutionCmd extends CommandBase<AbstractExecution> {
	protected String processDefinitionId;
	protected List<?> trigParams = null; /* trigger parameters */
	
	public CreateProcessExecutionCmd(String processDefinitionId, String companyDbName, List<?> trigParams) {
		super(companyDbName);
		this.processDefinitionId = processDefinitionId;
		this.trigParams = trigParams;
	}

	@Override
	public AbstractExecution execute(CommandContext commandContext) {
		
		throw new RuntimeException("can't create process definition because the id is null or empty");
	}

}
