package sap.b1workflow.engine.persistence.manager;

import java.util.LinkedList;
import java.util.List;

import sap.b1.mapping.core.Condition;
import sap.b1.mapping.core.FieldCondition;
import sap.b1workflow.engine.bpmn.BpmnBaseElement;
import sap.b1workflow.engine.bpmn.BpmnElementContainer;
import sap.b1workflow.engine.context.Context;
import sap.b1workflow.engine.delpoyment.Deployment;
import sap.b1workflow.engine.entity.ResourceEntity;
import sap.b1workflow.engine.entity.bpmn.ProcessDefinitionEntity;
import sap.b1workflow.engine.persistence.AbstractManager;

/**
 * Looks up process definitions (table SWPD of the common database) and their elements.
 */
public class ProcessDefinitionManager extends AbstractManager {

	public ProcessDefinitionManager() {
		super();
	}

	/**
	 * The highest version of the definition with the given id, or null.
	 */
	public ProcessDefinitionEntity findLatestProcessDefinitionById(String processDefinitionId) {
		List<Condition> conditions = new LinkedList<Condition>();
		conditions.add(new FieldCondition(ProcessDefinitionEntity.class, "id", processDefinitionId));
		ProcessDefinitionEntity latest = null;
		for (ProcessDefinitionEntity definition : getPersistentSession().selectList(ProcessDefinitionEntity.class,
				conditions)) {
			if (null == latest || versionOf(definition) > versionOf(latest)) {
				latest = definition;
			}
		}
		return latest;
	}

	private static int versionOf(ProcessDefinitionEntity definition) {
		return null == definition.getVersion() ? 0 : Integer.parseInt(definition.getVersion().trim());
	}

	/**
	 * The definition with its BPMN parsed, so that its elements and timer definitions are known.
	 */
	public ProcessDefinitionEntity resolveProcessDefinition(ProcessDefinitionEntity processDefinition) {
		// The BPMN (SWRS row named by ResourceID) is read and parsed each time, since the ERP may
		// rewrite it under the same ids; the parsed definition replaces the cached one.
		ResourceEntity resource = getSession(ResourceManager.class)
				.findResourceById(String.valueOf(processDefinition.getResourceID()));
		if (null == resource)
			throw new RuntimeException(String.format("Can't find the resource id %d of process definition id %s",
					processDefinition.getResourceID(), processDefinition.getId()));
		Deployment deployment = new Deployment();
		deployment.setId(processDefinition.getDeploymentId());
		deployment.addResource(resource);
		return Context.getProcessEngineConfiguration().getDeploymentCache().deploy(deployment, processDefinition);
	}

	/**
	 * The element at a path such as swpd://&lt;process definition id&gt;/&lt;element id&gt;.
	 */
	public BpmnBaseElement findBaseElementByPath(String path) {
		if (null == path || !path.startsWith(PATH_PREFIX))
			return null;
		String[] ids = path.substring(PATH_PREFIX.length()).split("/");
		BpmnBaseElement element = Context.getProcessEngineConfiguration().getDeploymentCache()
				.findDeployedProcessDefinitionById(ids[0]);
		for (int i = 1; i < ids.length; i++) {
			if (!(element instanceof BpmnElementContainer))
				return null;
			element = ((BpmnElementContainer) element).findElement(ids[i], false);
		}
		return element;
	}

	private static final String PATH_PREFIX = "swpd://";
}
