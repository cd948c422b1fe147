package sap.b1workflow.engine.persistence.manager;

import sap.b1workflow.engine.command.context.CommandContext;
import sap.b1workflow.engine.entity.B1WorkflowTemplateEntity;
import sap.b1workflow.engine.entity.bpmn.B1WorkflowInstanceEntity;
import sap.b1workflow.engine.entity.bpmn.B1WorklistEntity;
import sap.b1workflow.engine.persistence.AbstractManager;

/**
 * Looks up the ERP's workflow objects in a company database. Each lookup returns null when no row
 * matches.
 */
public class B1WorkflowObjectsManager extends AbstractManager {

	public B1WorkflowObjectsManager() {
		super();
	}

	/**
	 * The workflow instance (OWFI) with the given instance id.
	 */
	public B1WorkflowInstanceEntity findB1WorkflowInstance(CommandContext commandContext,
			String companyDbName, String workflowInstanceId) {
		throw new UnsupportedOperationException("SCAFFOLD");
	}

	/**
	 * The template (OWMG) with the given id.
	 */
	public B1WorkflowTemplateEntity findB1WorkflowTemplateEntityById(CommandContext commandContext,
			String companyDbName, String templateId) {
		throw new UnsupportedOperationException("SCAFFOLD");
	}

	/**
	 * The template (OWMG) of the given process definition.
	 */
	public B1WorkflowTemplateEntity findB1WorkflowTemplateEntityByProcessDefId(
			CommandContext commandContext, String companyDbName, String processDefinitionId) {
		throw new UnsupportedOperationException("SCAFFOLD");
	}

	/**
	 * The work list entry (OWLS, with its child rows) of the given task.
	 */
	public B1WorklistEntity findB1WorklistEntity(CommandContext commandContext,
			String companyDbName, String taskId) {
		throw new UnsupportedOperationException("SCAFFOLD");
	}
}
