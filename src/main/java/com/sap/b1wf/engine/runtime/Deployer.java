package com.sap.b1wf.engine.runtime;

import com.sap.b1wf.engine.entity.bpmn.DeploymentEntity;
import com.sap.b1wf.engine.entity.bpmn.ProcessDefinitionEntity;

import java.util.Map;

import sap.b1workflow.engine.delpoyment.Deployment;

/**
 * Base class of the deployers, each of which deploys one kind of resource of a deployment. It is
 * also an older Deployer, so the older deployment cache can hold it.
 */
public abstract class Deployer implements sap.b1workflow.engine.delpoyment.Deployer {
	/**
	 * Deploys the resources of the deployment into the given process definition; the map caches
	 * deployed definitions by id.
	 */
	public abstract void deploy(DeploymentEntity d, ProcessDefinitionEntity pe,
			Map<Long, ProcessDefinitionEntity> caches);

	@Override
	public void deploy(Deployment deployment,
			sap.b1workflow.engine.entity.bpmn.ProcessDefinitionEntity processDefinition,
			Map<String, sap.b1workflow.engine.entity.bpmn.ProcessDefinitionEntity> cache) {
		throw new UnsupportedOperationException("SCAFFOLD");
	}
}
