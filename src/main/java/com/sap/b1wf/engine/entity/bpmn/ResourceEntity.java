/*
 * Maps one row of table SWRS in the common database through its field annotations. ResourceID is
 * the key, and getId and getIdentity read the same field. BpmnParser passes the name and bytes to
 * the older parser.
 */
package com.sap.b1wf.engine.entity.bpmn;

import com.sap.b1wf.engine.annotation.Field;
import com.sap.b1wf.engine.annotation.Table;
import com.sap.b1wf.engine.entity.PersistentObject;

/**
 * A deployed resource (the BPMN text of a deployment), table SWRS of the common database.
 */
@Table(name = "SWRS", common = true)
public class ResourceEntity extends PersistentObject {

	@Field(name = "ResourceID", isKey = true)
	private String id;

	/**
	 * The mapping caps the name at 255 characters; it is also the resource name given to the
	 * parser.
	 */
	@Field(name = "Name", maxLength = 255)
	private String name;

	@Field(name = "Bytes")
	private byte[] bytes;

	@Field(name = "DeploymtID")
	private String deploymentId;

	@Field(name = "Version")
	private String version;

	@Override
	public String getIdentity() {
		return id;
	}

	@Override
	public void setIdentity(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Returns the stored array itself, so changes made through it reach the entity.
	 */
	public byte[] getBytes() {
		return bytes;
	}

	public void setBytes(byte[] bytes) {
		this.bytes = bytes;
	}

	public String getDeploymentId() {
		return deploymentId;
	}

	public void setDeploymentId(String deploymentId) {
		this.deploymentId = deploymentId;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}
}
