/*
 * Maps one workflow instance row in OWFI, keyed by WFInstID. getId/setId and
 * getWFInstanceId/setWFInstanceId read and write the same field, so the PersistentObject id and
 * the key column always match. The start is one Date split over the StartDate column and the
 * auxiliary StartTime column, and the end is kept as a string date plus an int time. The schema
 * name goes through @SchemaName accessors, not a @FieldName column.
 */
package sap.b1workflow.engine.entity.bpmn;

import java.util.Date;

import sap.b1.mapping.core.PersistentObject;
import sap.b1.mapping.core.annotation.FieldName;
import sap.b1.mapping.core.annotation.SchemaName;
import sap.b1.mapping.core.annotation.TableName;

/**********************
 * the workflow instance.
 * 
 *
 */
@TableName(tableName = "OWFI")
public class B1WorkflowInstanceEntity implements PersistentObject {

	private String wFInstanceId;
	private String executionId;
	private String processDefinitionId;
	private String schemaName;
	private String status;
	/**
	 * Until they are set, endDate is null and endTime is 0.
	 */
	private String endDate = null;

	private Date startDateTime;
	private int endTime = 0;
	/**
	 * An instance counts as not auto-started unless setAutoStarted(true) is called.
	 */
	private boolean isAutoStarted = false;
	private String creator;

	@FieldName(fieldName = "Status")
	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	@Override
	public String getId() {
		return wFInstanceId;
	}

	@Override
	public void setId(String id) {
		this.wFInstanceId = id;
	}

	@FieldName(isKey = true, fieldName = "WFInstID")
	public String getWFInstanceId() {
		return wFInstanceId;
	}

	public void setWFInstanceId(String id) {
		this.wFInstanceId = id;
	}

	protected boolean forceUpdate = false;

	@Override
	public void setForceUpdate(boolean bForce) {
		forceUpdate = bForce;
	}

	@Override
	public boolean isForceUpdate() {
		return forceUpdate;
	}

	@FieldName(fieldName = "ExecID")
	public String getExecutionId() {
		return executionId;
	}

	public void setExecutionId(String id) {
		this.executionId = id;
	}

	/**
	 * The column holds at most 255 characters.
	 */
	@FieldName(fieldName = "TemplateID", maxLength = 255)
	public String getProcessDefinitionId() {
		return processDefinitionId;
	}

	public void setProcessDefinitionId(String id) {
		this.processDefinitionId = id;
	}
	@SchemaName(isGetter = true)
	public String getSchemaName() {
		return schemaName;
	}
	@SchemaName(isSetter = true)
	public void setSchemaName(String schemaName) {
		this.schemaName = schemaName;
	}
	@FieldName(fieldName = "EndDate", maxLength = 20)
	public String getEndDate() {
		return endDate;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}

	@FieldName(fieldName = "EndTime")
	public int getEndTime() {
		return endTime;
	}

	public void setEndTime(int endTime) {
		this.endTime = endTime;
	}

	@FieldName(fieldName = "IsAutoStar")
	public boolean isAutoStarted() {
		return isAutoStarted;
	}

	public void setAutoStarted(boolean isAutoStarted) {
		this.isAutoStarted = isAutoStarted;
	}
	@FieldName(fieldName = "StartDate" , isB1DateTime=true,
			auxiliaryFieldName="StartTime" )
	public Date getStartDateTime() {
		// This returns a copy, so a caller who changes the returned Date leaves the entity
		// unchanged; null is returned as null.
		return null == startDateTime ? null : (Date)startDateTime.clone();
	}

	public void setStartDateTime(Date startDateTime) {
		// The setter also stores a copy, so later changes to the caller's Date do not reach the
		// entity.
		if (null == startDateTime) {
			this.startDateTime = null;
		} else {
			this.startDateTime = (Date)startDateTime.clone();
		}
	}
	@FieldName(fieldName = "Creator")
	public String getCreator() {
		return creator;
	}

	public void setCreator(String creator) {
		this.creator = creator;
	}


}
