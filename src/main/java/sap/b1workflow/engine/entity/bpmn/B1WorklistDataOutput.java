/*
 * Child row in WLS4 holding one output of a worklist task, keyed by task ID, line ID and workflow
 * instance ID, with the output parameter ID in OutParamID. Unlike the input row, it keeps a
 * reference to its worklist entity, and getObjType falls back to that entity's type when no type
 * of its own is set. The worklist reference itself has no @FieldName.
 */
package sap.b1workflow.engine.entity.bpmn;

import sap.b1.mapping.core.annotation.FieldName;
import sap.b1.mapping.core.annotation.TableName;

/******************************
 * saving task output data.
 * 
 *
 */
@TableName(tableName = "WLS4", isChildTable = true)
public class B1WorklistDataOutput {
	
	public B1WorklistDataOutput() {
	
	}
	
	/*********************************
	 * Constructor
	 */
	public B1WorklistDataOutput(B1WorklistEntity worklist, int nIndex,
			String dataObjectId,  String objKey,
			String objType) {
		// The reference is kept so that getObjType can fall back to it later.
		this.worklist = worklist;
		this.taskId = worklist.getTaskId();
		// Index 2 becomes line ID "2"; it is part of the key.
		this.lineId = Integer.toString(nIndex);
		this.wfInstanceId = worklist.getWorkflowInstanceId();
		this.dataId = dataObjectId;
		// objKey is stored as ObjKey and objType as ObjectType.
		this.objKey = objKey;
		this.objType = objType;
	}

	private String taskId;
	private String lineId;
	private String dataId;
	private String objKey;
	private String objType;
	private String objSubType;
	private String wfInstanceId;
	/**
	 * This stays null with the no-argument constructor until setWorklist is called, and then no
	 * fallback takes place.
	 */
	private B1WorklistEntity worklist = null;
	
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

	@FieldName(fieldName = "OutParamID" , isKey=false)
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
		// falls back to the worklist's object type when none is set
		if (null != this.objType && !this.objType.isEmpty() || worklist == null) {
			return objType;
		}
		return worklist.getObjType();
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


	public B1WorklistEntity getWorklist() {
		return worklist;
	}

	public void setWorklist(B1WorklistEntity worklist) {
		this.worklist = worklist;
	}
	
	
	

}
