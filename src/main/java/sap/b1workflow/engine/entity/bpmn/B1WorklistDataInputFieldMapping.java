/*
 * Child row in WLS5 linking a source field to a target field for one input of a task. It is keyed
 * by workflow instance ID, task ID, line ID and InputID, and its values are filled only through
 * setters. The WFInstID accessors are package-private, while all the others are public.
 */
package sap.b1workflow.engine.entity.bpmn;

import sap.b1.mapping.core.annotation.FieldName;
import sap.b1.mapping.core.annotation.TableName;

@TableName(tableName = "WLS5", isChildTable = true)
public class B1WorklistDataInputFieldMapping {
	
	String wfInstanceId;
	String taskId;
	String lineId;
	private String inputID;
	private String sourceFld;
	private String targetFld;

	/**
	 * These accessors have no access modifier, so only code in this package can read or set the
	 * instance ID.
	 */
	@FieldName(fieldName = "WFInstID", isKey = true)
	String getWfInstanceId() {
		return wfInstanceId;
	}

	void setWfInstanceId(String wfInstanceId) {
		this.wfInstanceId = wfInstanceId;
	}

	@FieldName(fieldName = "TaskID", isKey = true)
	public String getTaskId() {
		return taskId;
	}

	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}

	@FieldName(fieldName = "LineID", isKey = true)
	public String getLineId() {
		return lineId;
	}

	public void setLineId(String lineId) {
		this.lineId = lineId;
	}

	/**
	 * InputID is the fourth key column, so one task line can hold several mappings that differ
	 * only in InputID.
	 */
	@FieldName(fieldName = "InputID" , isKey=true)
	public String getInputID() {
		return inputID;
	}

	public void setInputID(String inputID) {
		this.inputID = inputID;
	}

	@FieldName(fieldName = "SrcFld",isKey=false)
	public String getSourceFld() {
		return sourceFld;
	}

	public void setSourceFld(String sourceFld) {
		this.sourceFld = sourceFld;
	}

	@FieldName(fieldName = "TgtFld",isKey=false)
	public String getTargetFld() {
		return targetFld;
	}

	public void setTargetFld(String targetFld) {
		this.targetFld = targetFld;
	}
	

}
