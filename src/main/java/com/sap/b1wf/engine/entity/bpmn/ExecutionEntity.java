/*
 * Holds one row of the OWEX table, whose @Table annotation also carries the logName AWEX and a
 * logInstName setting, and each private field maps to the column named in its @Field annotation.
 * Id is the key column and also backs the string identity that PersistentObject requires. The Long
 * fields procInstId, parentId, processDefinitionId and b1WfInstId hold plain numeric references,
 * not object links. The three flags are Boolean wrappers, so their getters may return null when
 * nothing was set.
 */
package com.sap.b1wf.engine.entity.bpmn;

import com.sap.b1wf.engine.annotation.Field;
import com.sap.b1wf.engine.annotation.Table;
import com.sap.b1wf.engine.entity.PersistentObject;

import org.joda.time.DateTime;

@Table(name = "OWEX", logName = "AWEX", logInstName = "logInst")
public class ExecutionEntity extends PersistentObject{
	
	@Field(name = "Id", isKey=true)
	private Long id;
	
	@Field(name = "IsActive")
	private Boolean isActive;
	
	@Field(name = "IsConCurr")
	private Boolean isConCurr;
	
	@Field(name = "IsScope")
	private Boolean isScope;
	
	@Field(name = "ProcInstId")
	private Long procInstId;
	
	@Field(name = "ParentId")
	private Long parentId;
	
	@Field(name = "ProcDefId")
	private Long processDefinitionId;
	
	@Field(name = "ActId")
	private String actId;
	
	/**
	 * maxLength is Integer.MAX_VALUE, so EntityField.getSqlValue never truncates this text, unlike
	 * strings with a smaller limit.
	 */
	@Field(name = "DataContex", maxLength = Integer.MAX_VALUE)
	private String dataContex;
	
	@Field(name = "B1WFInstId")
	private Long b1WfInstId;
	
	@Field(name = "LastUpdate", isLastUpdate = true)
	private DateTime lastUpdate;
	

	@Override
	public String getIdentity() {
		// Returns the text "null" while id is unset.
		return String.valueOf(id);
	}
	
	@Override
	public void setIdentity(String id) {
		// Long.parseLong throws NumberFormatException on non-numeric text; "42" sets id to 42.
		this.id = Long.parseLong(id);
	}
	
	public Long getId() {
		return id;
	}
	
	public void setId(Long id) {
		this.id = id;
	}
	
	public Boolean isActive() {
		return isActive;
	}
	
	public void setActive(Boolean isActive) {
		this.isActive = isActive;
	}
	
	public Boolean isConCurr() {
		return isConCurr;
	}
	
	public void setConCurr(Boolean isConCurr) {
		this.isConCurr = isConCurr;
	}
	
	public Boolean isScope() {
		return isScope;
	}

	public void setScope(Boolean isScope) {
		this.isScope = isScope;
	}

	public Long getProcInstId() {
		return procInstId;
	}
	
	public void setProcInstId(Long procInstId) {
		this.procInstId = procInstId;
	}
	
	public Long getParentId() {
		return parentId;
	}
	
	public void setParentId(Long parentId) {
		this.parentId = parentId;
	}
	
	public Long getProcessDefinitionId() {
		return processDefinitionId;
	}
	
	public void setProcessDefinitionId(Long procDefId) {
		this.processDefinitionId = procDefId;
	}
	
	public String getActId() {
		return actId;
	}
	
	public void setActId(String actId) {
		this.actId = actId;
	}
	
	public String getDataContex() {
		return dataContex;
	}
	
	public void setDataContex(String dataContex) {
		this.dataContex = dataContex;
	}
	
	public Long getB1WfInstId() {
		return b1WfInstId;
	}
	
	public void setB1WfInstId(Long b1WfInstId) {
		this.b1WfInstId = b1WfInstId;
	}
	
	public DateTime getLastUpdate() {
		return lastUpdate;
	}
	
	public void setLastUpdate(DateTime lastUpdate) {
		this.lastUpdate = lastUpdate;
	}
}
