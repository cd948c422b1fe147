package sap.b1workflow.engine.delpoyment;

import sap.b1workflow.engine.DeploymentServiceImpl;

/**
 * Keeps the service that made it, which deploys what it collects.
 */
public class DeploymentBuilderImpl implements DeploymentBuilder {

	protected DeploymentServiceImpl deploymentService;

	protected String deploymentId;

	public DeploymentBuilderImpl(DeploymentServiceImpl deploymentService) {
		this.deploymentService = deploymentService;
	}

	@Override
	public String getDeploymentId() {
		return deploymentId;
	}

	@Override
	public void setDeploymentId(String deploymentId) {
		this.deploymentId = deploymentId;
	}
}
