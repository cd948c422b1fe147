package sap.b1workflow.engine.delpoyment;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import sap.b1workflow.engine.context.Context;
import sap.b1workflow.engine.entity.bpmn.ProcessDefinitionEntity;
import sap.b1workflow.engine.persistence.manager.ProcessDefinitionManager;

/**
 * Parsed process definitions by id; a definition not yet cached is deployed by the deployers.
 */
public class DeploymentCache {

	protected Map<String, ProcessDefinitionEntity> processDefinitionCache = new ConcurrentHashMap<String, ProcessDefinitionEntity>();

	protected List<Deployer> deployers;

	public DeploymentCache() {
	}

	public void setDeployers(List<Deployer> deployers) {
		this.deployers = deployers;
	}

	/**
	 * Runs every deployer on the definition and returns the parsed definition they cached, which
	 * replaces any earlier one with the same id.
	 */
	public ProcessDefinitionEntity deploy(Deployment deployment, ProcessDefinitionEntity processDefinition) {
		for (Deployer deployer : deployers) {
			deployer.deploy(deployment, processDefinition, processDefinitionCache);
		}
		ProcessDefinitionEntity deployed = processDefinitionCache.get(processDefinition.getId());
		if (null == deployed)
			throw new RuntimeException("No deployer deployed process definition " + processDefinition.getId());
		return deployed;
	}

	/**
	 * The cached definition; on a miss the SWPD row is read and resolved, which needs a running
	 * command. Null when there is no such row.
	 */
	public ProcessDefinitionEntity findDeployedProcessDefinitionById(String processDefinitionId) {
		ProcessDefinitionEntity definition = processDefinitionCache.get(processDefinitionId);
		if (null == definition) {
			ProcessDefinitionManager manager = Context.getCommandContext().getProcessDefinitionManager();
			definition = manager.findLatestProcessDefinitionById(processDefinitionId);
			if (null != definition)
				definition = manager.resolveProcessDefinition(definition);
		}
		return definition;
	}

	/**
	 * The newer family's view of a deployed definition: its SWPD columns. Null when there is none.
	 */
	public com.sap.b1wf.engine.entity.bpmn.ProcessDefinitionEntity findDefinition(String processDefinitionId) {
		ProcessDefinitionEntity definition = findDeployedProcessDefinitionById(processDefinitionId);
		if (null == definition)
			return null;
		com.sap.b1wf.engine.entity.bpmn.ProcessDefinitionEntity result = new com.sap.b1wf.engine.entity.bpmn.ProcessDefinitionEntity();
		result.setId(definition.getId());
		result.setDeploymentId(definition.getDeploymentId());
		result.setResourceId(String.valueOf(definition.getResourceID()));
		result.setKey(definition.getKey());
		result.setName(definition.getName());
		result.setDescription(definition.getDescription());
		result.setCategory(definition.getCategory());
		result.setVersion(definition.getVersion());
		result.setType(definition.getProcessDefinitionType());
		result.setStatus(definition.getStatus());
		return result;
	}
}
