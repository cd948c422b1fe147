/*
 * Maps one note of a worklist task to child table WLS3, keyed by workflow instance id, task id and
 * line id together. It has no single persistent id: getId returns "", setId ignores its argument,
 * and the force-update flag is always false. The note date is kept as a string and marked as the
 * last-update column.
 */
package sap.b1workflow.engine.entity.bpmn;

import sap.b1.mapping.core.PersistentObject;
import sap.b1.mapping.core.annotation.FieldName;
import sap.b1.mapping.core.annotation.TableName;

@TableName(tableName = "WLS3",isChildTable=true)
public class B1WorklistNote implements PersistentObject {
	String wfInstanceId;
	String taskId;
	String lineId;	
	String note;	
	String creator;	
	String noteDate;	
	String access;
	
	@FieldName(fieldName="WFInstID",isKey=true)
	String getWfInstanceId() {
		return wfInstanceId;
	}
	public void setWfInstanceId(String wfInstanceId) {
		this.wfInstanceId = wfInstanceId;
	}
	
	@FieldName(fieldName="TaskID",isKey=true)
	public String getTaskId() {
		return taskId;
	}
	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}
	
	@FieldName(fieldName="LineID",isKey=true)
	public String getLineId() {
		return lineId;
	}
	public void setLineId(String lineId) {
		this.lineId = lineId;
	}
	
	@FieldName(fieldName="Note")
	public String getNote() {
		return note;
	}
	public void setNote(String note) {
		this.note = note;
	}
	
	@FieldName(fieldName="Creator")
	public String getCreator() {
		return creator;
	}
	public void setCreator(String creator) {
		this.creator = creator;
	}
	
	@FieldName(fieldName="NoteDate",isLastUpdate=true)
	public String getNoteDate() {
		return noteDate;
	}
	public void setNoteDate(String noteDate) {
		this.noteDate = noteDate;
	}
	
	@FieldName(fieldName="Access")
	public String getAccess() {
		return access;
	}
	public void setAccess(String access) {
		this.access = access;
	}
	
	/**
	 * The key is composite, so no single id string is exposed.
	 */
	@Override
	public String getId() {
		return "";
	}
	@Override
	public void setId(String id) {
	}
	
	@Override
	public void setForceUpdate(boolean bForce) {
		
	}
	
	@Override
	public boolean isForceUpdate() {
		return false;
	}
	
}
