package sap.b1workflow.engine.persistence.manager;

import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

import sap.b1.mapping.core.Condition;
import sap.b1.mapping.core.FieldCondition;
import sap.b1.mapping.core.SchemaCondition;
import sap.b1workflow.engine.entity.bpmn.ExecutionEntity;
import sap.b1workflow.engine.persistence.AbstractManager;

/**
 * Looks up executions in a company database. An execution read from its row is completed with
 * its definition and current flow object.
 */
public class ExecutionManager extends AbstractManager {

	public ExecutionManager() {
		super();
	}

	/**
	 * The execution with the given id in the given company database, or null.
	 */
	public ExecutionEntity findExecutionById(String schemaName, long executionId) {
		List<Condition> conditions = new LinkedList<Condition>();
		conditions.add(new SchemaCondition(schemaName));
		conditions.add(new FieldCondition(ExecutionEntity.class, "id", String.valueOf(executionId)));
		ExecutionEntity execution = getPersistentSession().selectOneByConditions(ExecutionEntity.class, conditions);
		if (null != execution)
			execution.restore();
		return execution;
	}

	/**
	 * The child executions of the given execution, in the order of their ids.
	 */
	public List<ExecutionEntity> findExecutionsByParentId(String schemaName, String parentId) {
		List<Condition> conditions = new LinkedList<Condition>();
		conditions.add(new SchemaCondition(schemaName));
		conditions.add(new FieldCondition(ExecutionEntity.class, "parentId", parentId));
		List<ExecutionEntity> executions = new LinkedList<ExecutionEntity>(
				getPersistentSession().selectList(ExecutionEntity.class, conditions));
		executions.sort(Comparator.comparingLong((ExecutionEntity e) -> Long.parseLong(e.getId())));
		for (ExecutionEntity execution : executions)
			execution.restore();
		return executions;
	}
}
