package sap.b1workflow.engine.persistence.manager;

import java.util.List;

import sap.b1workflow.engine.delpoyment.Deployment;
import sap.b1workflow.engine.entity.ResourceEntity;
import sap.b1workflow.engine.persistence.AbstractManager;

/**
 * Finds and stores deployments.
 */
public class DeploymentManager extends AbstractManager {

	public DeploymentManager() {
		super();
	}

	/**
	 * A deployment is the set of SWRS rows with its id; null when there is none.
	 */
	public Deployment findDeploymentById(String deploymentId) {
		List<ResourceEntity> resources = getSession(ResourceManager.class).findResourcesByDeploymentId(deploymentId);
		if (resources.isEmpty())
			return null;
		Deployment deployment = new Deployment();
		deployment.setId(deploymentId);
		for (ResourceEntity resource : resources) {
			deployment.addResource(resource);
		}
		return deployment;
	}
}
