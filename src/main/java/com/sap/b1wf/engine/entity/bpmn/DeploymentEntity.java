package com.sap.b1wf.engine.entity.bpmn;

/**
 * A deployment: the resources and process definitions deployed together share its id.
 */
public class DeploymentEntity {

	private String id;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
}
