package sap.b1workflow.engine.delpoyment;

/**
 * Collects what is to be deployed.
 */
public interface DeploymentBuilder {

	String getDeploymentId();

	void setDeploymentId(String deploymentId);
}
