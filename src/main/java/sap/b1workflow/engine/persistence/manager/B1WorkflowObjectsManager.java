package sap.b1workflow.engine.persistence.manager;

import java.util.LinkedList;
import java.util.List;

import sap.b1.mapping.core.Condition;
import sap.b1.mapping.core.FieldCondition;
import sap.b1.mapping.core.PersistentObject;
import sap.b1.mapping.core.SchemaCondition;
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
		return findOne(commandContext, companyDbName, B1WorkflowInstanceEntity.class, "wFInstanceId", workflowInstanceId);
	}

	/**
	 * The template (OWMG) with the given id.
	 */
	public B1WorkflowTemplateEntity findB1WorkflowTemplateEntityById(CommandContext commandContext,
			String companyDbName, String templateId) {
		return findOne(commandContext, companyDbName, B1WorkflowTemplateEntity.class, "id", templateId);
	}

	/**
	 * The template (OWMG) of the given process definition.
	 */
	public B1WorkflowTemplateEntity findB1WorkflowTemplateEntityByProcessDefId(
			CommandContext commandContext, String companyDbName, String processDefinitionId) {
		return findOne(commandContext, companyDbName, B1WorkflowTemplateEntity.class, "processDefinitionId", processDefinitionId);
	}

	/**
	 * The work list entry (OWLS, with its child rows) of the given task.
	 */
	public B1WorklistEntity findB1WorklistEntity(CommandContext commandContext,
			String companyDbName, String taskId) {
		return findOne(commandContext, companyDbName, B1WorklistEntity.class, "taskId", taskId);
	}

	/**
	 * The first row of the given type in the company database whose Java field equals the value.
	 */
	protected <T extends PersistentObject> T findOne(CommandContext commandContext, String companyDbName,
			Class<T> type, String fieldName, Object value) {
		List<Condition> conditions = new LinkedList<Condition>();
		conditions.add(new SchemaCondition(companyDbName));
		conditions.add(new FieldCondition(type, fieldName, value));
		return commandContext.getDefaultPersistentSession().selectOneByConditions(type, conditions);
	}
}
