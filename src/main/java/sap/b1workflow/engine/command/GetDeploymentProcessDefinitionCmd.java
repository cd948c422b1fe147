package sap.b1workflow.engine.command;

import com.sap.b1wf.engine.command.CommandBase;

import sap.b1workflow.engine.command.context.CommandContext;
import sap.b1workflow.engine.context.Context;
import sap.b1workflow.engine.entity.bpmn.ProcessDefinitionEntity;

/**
 * Finds a deployed process definition, parsed, by its id. Argument order is definition id first,
 * then company. Null when there is no such definition.
 */
public class GetDeploymentProcessDefinitionCmd extends CommandBase<ProcessDefinitionEntity> {

	protected String processDefinitionId;

	public GetDeploymentProcessDefinitionCmd(String processDefinitionId, String companyDbName) {
		super(companyDbName);
		this.processDefinitionId = processDefinitionId;
	}

	@Override
	public ProcessDefinitionEntity execute(CommandContext commandContext) {
		return Context.getProcessEngineConfiguration().getDeploymentCache()
				.findDeployedProcessDefinitionById(processDefinitionId);
	}
}
