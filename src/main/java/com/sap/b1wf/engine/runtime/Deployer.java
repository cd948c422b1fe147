package com.sap.b1wf.engine.runtime;

import com.sap.b1wf.engine.entity.bpmn.DeploymentEntity;
import com.sap.b1wf.engine.entity.bpmn.ProcessDefinitionEntity;

import java.util.Map;

/**
 * Base class of the deployers, each of which deploys one kind of resource of a deployment.
 */
public abstract class Deployer {
	/**
	 * Deploys the resources of the deployment into the given process definition; the map caches
	 * deployed definitions by id.
	 */
	public abstract void deploy(DeploymentEntity d, ProcessDefinitionEntity pe,
			Map<Long, ProcessDefinitionEntity> caches);
}
