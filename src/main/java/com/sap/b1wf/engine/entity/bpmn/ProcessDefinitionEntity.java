/*
 * Holds the columns of a deployed process definition as plain fields with getters and setters,
 * while the flow elements come from Process. BpmnParser reads the id, key, name, description and
 * type from it to seed the older parser, then writes back the parsed key, name, description and
 * type. The BPMN text only fills values that were left null here.
 */
package com.sap.b1wf.engine.entity.bpmn;

import com.sap.b1wf.engine.core.bpmn.process.Process;

import sap.b1workflow.engine.enumeration.ProcessDefinitionStatusEnum;
import sap.b1workflow.engine.enumeration.ProcessDefinitionTypeEnum;

/**
 * A deployed process definition (the data of table SWPD) and the root of its flow elements.
 */
public class ProcessDefinitionEntity extends Process {

	private String id;
	private String deploymentId;
	private String resourceId;
	/**
	 * BpmnParser overwrites the key after parsing; a key set beforehand wins, because the older
	 * parser only fills a null key.
	 */
	private String key;
	private String name;
	private String description;
	private String category;
	private String version;
	/**
	 * A null type is not passed to the older parser, so the BPMN's type fills it in.
	 */
	private ProcessDefinitionTypeEnum type;
	private ProcessDefinitionStatusEnum status;
	/**
	 * Kept as plain text rather than an enum.
	 */
	private String startType;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getDeploymentId() {
		return deploymentId;
	}

	public void setDeploymentId(String deploymentId) {
		this.deploymentId = deploymentId;
	}

	public String getResourceId() {
		return resourceId;
	}

	public void setResourceId(String resourceId) {
		this.resourceId = resourceId;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public ProcessDefinitionTypeEnum getType() {
		return type;
	}

	public void setType(ProcessDefinitionTypeEnum type) {
		this.type = type;
	}

	public ProcessDefinitionStatusEnum getStatus() {
		return status;
	}

	public void setStatus(ProcessDefinitionStatusEnum status) {
		this.status = status;
	}

	public String getStartType() {
		return startType;
	}

	public void setStartType(String startType) {
		this.startType = startType;
	}
}
