package sap.b1workflow.engine.persistence.manager;

import sap.b1workflow.engine.persistence.AbstractManager;

/**
 * Finds and stores deployments.
 */
public class DeploymentManager extends AbstractManager {

	public DeploymentManager() {
		super();
	}
}
