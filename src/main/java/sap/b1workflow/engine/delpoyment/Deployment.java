package sap.b1workflow.engine.delpoyment;

import java.util.ArrayList;
import java.util.List;

import sap.b1workflow.engine.entity.ResourceEntity;

/**
 * A deployment: its resources (SWRS) and process definitions (SWPD) carry its id.
 */
public class Deployment {

	protected String id;

	protected List<ResourceEntity> resources = new ArrayList<ResourceEntity>();

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public List<ResourceEntity> getResources() {
		return resources;
	}

	public void addResource(ResourceEntity resource) {
		resources.add(resource);
	}
}
