/*
 * Child row in WLS2 recording one data input of a worklist task, keyed by task ID, line ID and
 * workflow instance ID. The full constructor takes the task and instance IDs from the worklist,
 * turns the index into the line ID and stores the data object ID, object key, object type and
 * command type. objSubType is set only through its setter. getDataId carries no @FieldName, unlike
 * the output row, which maps its data ID to OutParamID.
 */
package sap.b1workflow.engine.entity.bpmn;

import sap.b1.mapping.core.annotation.FieldName;
import sap.b1.mapping.core.annotation.TableName;
import sap.b1workflow.engine.enumeration.B1TaskInputCommandTypeEnum;

/*****************************
 * Saving task input data.
 * 
 *
 */
@TableName(tableName = "WLS2", isChildTable = true)
public class B1WorklistDataInput {

	/**
	 * This stays null when the no-argument constructor is used, until setCommandType is called.
	 */
	private B1TaskInputCommandTypeEnum commandType;

	public B1WorklistDataInput() {
		
	}
	/**************************************
	 * Constructor 
	 * @param worklist  the worklist
	 * @param nIndex       line Id for the data input
	 * @param dataObjectId Data Object Id
	 * @param key the key of the value
	 * @param dataValueType the object type
	 */
	public B1WorklistDataInput(B1WorklistEntity worklist, int nIndex,
			String dataObjectId,  String key,
			String dataValueType, B1TaskInputCommandTypeEnum commandType) {
		// The worklist must not be null, or this throws a NullPointerException.
		this.taskId = worklist.getTaskId();
		// Index 0 becomes line ID "0"; because the line ID is part of the key, inputs of one task
		// need different indexes.
		this.lineId = Integer.toString(nIndex);
		this.wfInstanceId = worklist.getWorkflowInstanceId();
		this.dataId = dataObjectId;
		this.objKey = key;
		this.objType = dataValueType;
		this.commandType = commandType;
	}

	private String dataId;
	private String objKey;
	private String objType;
	private String objSubType;

	private String wfInstanceId;
	private String taskId;
	private String lineId;

	@FieldName(fieldName = "TaskID" , isKey=true)
	public String getTaskId() {
		return taskId;
	}

	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}

	@FieldName(fieldName = "LineID" , isKey=true)
	public String getLineId() {
		return lineId;
	}

	public void setLineId(String lineId) {
		this.lineId = lineId;
	}
	
	@FieldName(fieldName = "WFInstID" , isKey=true)
	public String getWfInstanceId() {
		return wfInstanceId;
	}

	public void setWfInstanceId(String wfInstanceId) {
		this.wfInstanceId = wfInstanceId;
	}


	public String getDataId() {
		return dataId;
	}

	public void setDataId(String dataId) {
		this.dataId = dataId;
	}

	@FieldName(fieldName = "ObjKey",isKey=false)
	public String getObjKey() {
		return objKey;
	}

	public void setObjKey(String key) {
		this.objKey = key;
	}

	@FieldName(fieldName = "ObjectType",isKey=false)
	public String getObjType() {
		return objType;
	}

	public void setObjType(String value) {
		this.objType = value;
	}
	
	@FieldName(fieldName = "ObjSubType")
	public String getObjSubType() {
		return objSubType;
	}

	public void setObjSubType(String objSubType) {
		this.objSubType = objSubType;
	}

	@FieldName(fieldName = "Command")
	public B1TaskInputCommandTypeEnum getCommandType() {
		return commandType;
	}

	public void setCommandType(B1TaskInputCommandTypeEnum commandType) {
		this.commandType = commandType;
	}
	

}
