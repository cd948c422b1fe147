package sap.b1workflow.engine.persistence.manager;

import sap.b1workflow.engine.entity.bpmn.ExecutionEntity;
import sap.b1workflow.engine.persistence.AbstractManager;

/**
 * Looks up executions in a company database.
 */
public class ExecutionManager extends AbstractManager {

	public ExecutionManager() {
		super();
	}

	/**
	 * The execution with the given id in the given company database, or null.
	 */
	public ExecutionEntity findExecutionById(String schemaName, long executionId) {
		throw new UnsupportedOperationException("SCAFFOLD");
	}
}
