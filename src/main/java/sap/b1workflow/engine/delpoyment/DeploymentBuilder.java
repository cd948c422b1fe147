package sap.b1workflow.engine.delpoyment;

import java.util.Map;

/**
 * Collects what is to be deployed: the deployment id and the BPMN resources by name.
 */
public interface DeploymentBuilder {

	String getDeploymentId();

	void setDeploymentId(String deploymentId);

	/**
	 * Adds a BPMN resource; each one becomes a process definition when deployed.
	 */
	DeploymentBuilder addResource(String resourceName, byte[] bpmn);

	Map<String, byte[]> getResources();

	/**
	 * Deploys what was collected through the service that made this builder.
	 */
	Deployment deploy();
}
