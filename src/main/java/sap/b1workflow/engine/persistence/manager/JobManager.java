package sap.b1workflow.engine.persistence.manager;

import sap.b1workflow.engine.persistence.AbstractManager;

/**
 * Finds and stores jobs.
 */
public class JobManager extends AbstractManager {

	public JobManager() {
		super();
	}
}
