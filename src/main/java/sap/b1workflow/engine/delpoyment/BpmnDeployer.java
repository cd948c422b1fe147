package sap.b1workflow.engine.delpoyment;

import java.util.Map;

import sap.b1.mapping.core.id.IdGenerator;
import sap.b1workflow.engine.entity.ResourceEntity;
import sap.b1workflow.engine.entity.bpmn.ProcessDefinitionEntity;
import sap.b1workflow.engine.parser.bpmnparser.BpmnParser;

/**
 * Deploys BPMN resources through the BPMN parser.
 */
public class BpmnDeployer implements Deployer {

	protected BpmnParser bpmnParser;

	protected IdGenerator idGenerator;

	public void setBpmnParser(BpmnParser bpmnParser) {
		this.bpmnParser = bpmnParser;
	}

	public void setIdGenerator(IdGenerator idGenerator) {
		this.idGenerator = idGenerator;
	}

	/**
	 * Parses the deployment's resource named by the definition's ResourceID into a new definition
	 * with the definition's columns and caches it by id. A definition of a resource that is new
	 * (not yet stored) first gets a new id.
	 */
	@Override
	public void deploy(Deployment deployment, ProcessDefinitionEntity processDefinition,
			Map<String, ProcessDefinitionEntity> cache) {
		ResourceEntity resource = null;
		for (ResourceEntity candidate : deployment.getResources()) {
			if (String.valueOf(processDefinition.getResourceID()).equals(candidate.getId()))
				resource = candidate;
		}
		if (null == resource)
			throw new RuntimeException("Deployment " + deployment.getId() + " holds no resource "
					+ processDefinition.getResourceID());
		if (resource.isNew())
			processDefinition.setId(idGenerator.getNextId(ProcessDefinitionEntity.class));
		ProcessDefinitionEntity parsed = bpmnParser.parse(processDefinition, resource.getName(), resource.getBytes());
		cache.put(parsed.getId(), parsed);
	}
}
