/*
 * Fetches the latest stored definition for the id through the ProcessDefinitionManager session,
 * resolves it, and asks the resolved definition for a new instance in the command's company with
 * no start parameters. Unlike StartProcessInstanceCmd, it never calls start on the instance, so
 * the instance is returned unstarted.
 */
package sap.b1workflow.engine.command;

import com.sap.b1wf.engine.command.CommandBase;

import sap.b1workflow.engine.bpmn.BpmnProcessInstance;
import sap.b1workflow.engine.command.context.CommandContext;
import sap.b1workflow.engine.entity.bpmn.ProcessDefinitionEntity;
import sap.b1workflow.engine.persistence.manager.ProcessDefinitionManager;

/**
 * Creates (inserts) a process instance of a definition without starting it; used as the trial
 * run when a template is imported.
 */
public class CreateProcessInstanceCmd extends CommandBase<BpmnProcessInstance> {

	protected String processDefinitionId;

	public CreateProcessInstanceCmd(String processDefinitionId, String companyDbName) {
		super(companyDbName);
		this.processDefinitionId = processDefinitionId;
	}

	@Override
	public BpmnProcessInstance execute(CommandContext commandContext) {
		ProcessDefinitionManager manager = commandContext.getProcessDefinitionManager();
		// A null result throws below, before resolve is reached.
		ProcessDefinitionEntity definition = manager.findLatestProcessDefinitionById(processDefinitionId);
		if (null == definition) {
			throw new RuntimeException("Can't find the process definition id=" + processDefinitionId);
		}
		// The resolved definition replaces the stored one, and only it is asked to create the
		// instance.
		definition = manager.resolveProcessDefinition(definition);
		// Null start parameters, so the instance is created without any.
		return definition.createProcessInstance(companyDbName, null);
	}
}
