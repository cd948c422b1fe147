/*
 * Command that returns the process definition with the given id from the deployment cache of the
 * engine configuration held by Context.
 */
package com.sap.b1wf.engine.command;

import com.sap.b1wf.engine.entity.bpmn.ProcessDefinitionEntity;

import sap.b1workflow.engine.command.context.CommandContext;
import sap.b1workflow.engine.context.Context;

public class GetProcessDefinitionCmd extends CommandBase<ProcessDefinitionEntity> {
	
	private String processDefinitionId;
	
	/**
	 * The company name comes first and the definition id second, the reverse of
	 * CreateProcessExecutionCmd's constructor.
	 */
	public GetProcessDefinitionCmd(String companyDbName, String definitionId) {
		super(companyDbName);
		this.processDefinitionId = definitionId;
	}
	
	@Override
	public ProcessDefinitionEntity execute(CommandContext commandContext) {
		return Context.getProcessEngineConfiguration().getDeploymentCache().findDefinition(this.processDefinitionId);
	}

}
