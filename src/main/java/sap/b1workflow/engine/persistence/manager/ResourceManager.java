package sap.b1workflow.engine.persistence.manager;

import java.util.LinkedList;
import java.util.List;

import sap.b1.mapping.core.Condition;
import sap.b1.mapping.core.FieldCondition;
import sap.b1workflow.engine.entity.ResourceEntity;
import sap.b1workflow.engine.persistence.AbstractManager;

/**
 * Finds and stores deployed resources (table SWRS).
 */
public class ResourceManager extends AbstractManager {

	public ResourceManager() {
		super();
	}

	/**
	 * The resource with the given ResourceID, or null.
	 */
	public ResourceEntity findResourceById(String resourceId) {
		List<Condition> conditions = new LinkedList<Condition>();
		conditions.add(new FieldCondition(ResourceEntity.class, "id", resourceId));
		return getPersistentSession().selectOneByConditions(ResourceEntity.class, conditions);
	}

	/**
	 * The resources of a deployment; empty when there are none.
	 */
	public List<ResourceEntity> findResourcesByDeploymentId(String deploymentId) {
		List<Condition> conditions = new LinkedList<Condition>();
		conditions.add(new FieldCondition(ResourceEntity.class, "deploymentId", deploymentId));
		return getPersistentSession().selectList(ResourceEntity.class, conditions);
	}
}
