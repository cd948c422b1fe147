/*
 * Collects a deployment id and BPMN resources keyed by name, then hands itself to the
 * DeploymentServiceImpl given at construction. The LinkedHashMap keeps resources in the order they
 * were first added. Adding an existing name replaces its bytes but keeps its place. getResources
 * returns the live map, not a copy.
 */
package sap.b1workflow.engine.delpoyment;

import java.util.LinkedHashMap;
import java.util.Map;

import sap.b1workflow.engine.DeploymentServiceImpl;

/**
 * Keeps the service that made it, which deploys what it collects.
 */
public class DeploymentBuilderImpl implements DeploymentBuilder {

	protected DeploymentServiceImpl deploymentService;

	protected String deploymentId;

	protected Map<String, byte[]> resources = new LinkedHashMap<String, byte[]>();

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

	@Override
	public DeploymentBuilder addResource(String resourceName, byte[] bpmn) {
		resources.put(resourceName, bpmn);
		return this;
	}

	@Override
	public Map<String, byte[]> getResources() {
		return resources;
	}

	@Override
	public Deployment deploy() {
		return deploymentService.deploy(this);
	}
}
