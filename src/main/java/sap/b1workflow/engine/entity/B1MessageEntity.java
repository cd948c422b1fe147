/*
 * Maps one workflow queue message to the SWFQ table in the common database and lets the same
 * object travel as a WorkflowMessage. The mapping layer reads the column bindings from the
 * @FieldName annotations on the getters, with SequenceID as the key. The table annotation also
 * names AWFQ as the history table and LogInst as the log instance field. A handler records its
 * outcome in the IsSuccess and ResultMemo properties, which default to false and null until set.
 */
package sap.b1workflow.engine.entity;

import sap.b1.mapping.core.PersistentObject;
import sap.b1.mapping.core.annotation.FieldName;
import sap.b1.mapping.core.annotation.TableName;
import sap.b1workflow.engine.enumeration.B1TransTypeEnum;
import sap.b1workflow.engine.msg.WorkflowMessage;

@TableName(tableName = "SWFQ", useCommonDB=true, hisTableName = "AWFQ", logInstanceFieldName = "LogInst")
public class B1MessageEntity implements PersistentObject, WorkflowMessage{
	
	protected String id;
	protected String sourceDB;
	protected String objectType;
	protected B1TransTypeEnum transType;
	/**
	 * Holds 0 until a value is set, because it is a primitive int.
	 */
	protected int fieldsInKe;
	protected String fieldNames;
	protected String fieldValue;
	protected String userID;
	protected String taskID;
	protected String trigEvntID;
	/**
	 * Stays false until a handler reports success through setHandledSuccessful.
	 */
	protected boolean isHandledSuccessful = false;
	protected String handleResult = null;
	protected String trigParams;
	
	/**
	 * The key is a string, and it is stored in the SequenceID column.
	 */
	@Override
	@FieldName(fieldName="SequenceID", isKey=true)
	public String getId() {		
		return id;
	}
	
	@Override
	public void setId(String id) {
		this.id = id;		
	}

	/**
	 * Per-instance flag for the PersistentObject contract; it starts false and is changed only
	 * through setForceUpdate.
	 */
	protected boolean forceUpdate = false;
	@Override
	public void setForceUpdate(boolean bForce) {
		this.forceUpdate = bForce;

	}

	@Override
	public boolean isForceUpdate() {
		return this.forceUpdate;
	}

	@FieldName(fieldName="SourceDB", maxLength=50)
	public String getSourceDB() {
		return sourceDB;
	}

	public void setSourceDB(String sourceDB) {
		this.sourceDB = sourceDB;
	}

	@FieldName(fieldName="ObjectType")
	public String getObjectType() {
		return objectType;
	}

	public void setObjectType(String objectType) {
		this.objectType = objectType;
	}

	@FieldName(fieldName="TransType")
	public B1TransTypeEnum getTransType() {
		return transType;
	}

	public void setTransType(B1TransTypeEnum transType) {
		this.transType = transType;
	}

	@FieldName(fieldName="FieldsInKe")
	public int getFieldsInKe() {
		return fieldsInKe;
	}

	public void setFieldsInKe(int fieldsInKe) {
		this.fieldsInKe = fieldsInKe;
	}

	@FieldName(fieldName="FieldNames")
	public String getFieldNames() {
		return fieldNames;
	}

	public void setFieldNames(String fieldNames) {
		this.fieldNames = fieldNames;
	}

	@FieldName(fieldName="FieldValue")
	public String getFieldValue() {
		return fieldValue;
	}

	public void setFieldValue(String fieldValue) {
		this.fieldValue = fieldValue;
	}

	@FieldName(fieldName="UserID")
	public String getUserID() {
		return userID;
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}

	@FieldName(fieldName="TaskID")
	public String getTaskID() {
		return taskID;
	}

	public void setTaskID(String taskID) {
		this.taskID = taskID;
	}

	@FieldName(fieldName="TrigEvntID")
	public String getTrigEvntID() {
		return trigEvntID;
	}

	public void setTrigEvntID(String trigEvntID) {
		this.trigEvntID = trigEvntID;
	}

	/**
	 * This column and ResultMemo are the only columns here flagged isReadable=false.
	 */
	@FieldName(fieldName = "IsSuccess", isReadable=false)
	public boolean isHandledSuccessful() {
		return isHandledSuccessful;
	}
	
	public void setHandledSuccessful(boolean isHandledSuccessful) {
		this.isHandledSuccessful = isHandledSuccessful;
	}

	@FieldName(fieldName = "ResultMemo", isReadable=false)
	public String getHandleResult() {
		return handleResult;
	}
	
	public void setHandleResult(String handleResult) {
		this.handleResult = handleResult;
	}

	@FieldName(fieldName="TrigParams")
	public String getTrigParams() {
		return trigParams;
	}

	public void setTrigParams(String trigParams) {
		this.trigParams = trigParams;
	}

	/**
	 * Writes every column property except the two handling results and the force flag, as
	 * name='value'; pairs. With nothing set, the output starts id='null';sourceDB='null';, and
	 * fieldsInKe prints as '0'.
	 */
	@Override
	public String toString(){
		StringBuilder blder = new StringBuilder();
		blder.append("id='" + id + "';");
		blder.append("sourceDB='" + sourceDB + "';");
		blder.append("objectType='" + objectType + "';");
		// Without this guard, calling toString on a null enum would throw; with it, the output
		// shows transType='null'.
		blder.append("transType='" + (transType==null ? null : transType.toString()) + "';");
		blder.append("fieldsInKe='" + fieldsInKe + "';");
		blder.append("fieldNames='" + fieldNames + "';");
		blder.append("fieldValue='" + fieldValue + "';");
		blder.append("userID='" + userID + "';");
		blder.append("taskID='" + taskID + "';");
		blder.append("trigEvntID='" + trigEvntID + "';");
		blder.append("trigParams='" + trigParams + "';");
		return blder.toString();
	}
}
