package sap.b1workflow.engine.persistence.manager;

import sap.b1workflow.engine.entity.bpmn.TaskEntity;
import sap.b1workflow.engine.persistence.AbstractManager;

/**
 * Removes tasks (table OWTS; removed rows go to its history table).
 */
public class TaskManager extends AbstractManager {

	public TaskManager() {
		super();
	}

	/**
	 * Records the reason on the task and deletes it.
	 */
	public void deleteTask(TaskEntity task, String deleteReason, boolean cascade) {
		task.setDeleteReason(deleteReason);
		getPersistentSession().delete(task);
	}
}
