package sap.b1workflow.engine.delpoyment;

import java.util.Map;

import sap.b1workflow.engine.entity.bpmn.ProcessDefinitionEntity;

/**
 * Turns the resources of a deployment into a process definition's model and puts the definition
 * into the cache, keyed by its id.
 */
public interface Deployer {

	void deploy(Deployment deployment, ProcessDefinitionEntity processDefinition,
			Map<String, ProcessDefinitionEntity> cache);
}
