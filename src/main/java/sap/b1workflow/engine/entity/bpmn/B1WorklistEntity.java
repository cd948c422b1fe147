/*
 * Builds and maps one worklist row for a workflow task, together with its child rows: potential
 * owners, data outputs, data inputs, input field mappings and notes. The TaskEntity constructor
 * reads the task and its definition. It sets the task type, status, owners and due date, then
 * expands the definition's data input and output sets into child objects. Each child carries the
 * same workflow instance and task ids. Getters annotated with FieldName and TableReference tell
 * the mapping layer which column or child table each value goes to. The child lists are joined to
 * the parent through taskId.
 */
package sap.b1workflow.engine.entity.bpmn;

import com.sap.b1wf.engine.core.bpmn.enumeration.TaskPriority;

import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import sap.b1.log.LogHelper;
import sap.b1.mapping.core.PersistentObject;
import sap.b1.mapping.core.annotation.FieldName;
import sap.b1.mapping.core.annotation.SchemaName;
import sap.b1.mapping.core.annotation.TableName;
import sap.b1.mapping.core.annotation.TableReference;
import sap.b1workflow.engine.bpmn.activity.HumanInvolvedTask;
import sap.b1workflow.engine.bpmn.activity.ManualTaskDefinition;
import sap.b1workflow.engine.bpmn.activity.ScriptTaskDefinition;
import sap.b1workflow.engine.bpmn.activity.UserTaskDefinition;
import sap.b1workflow.engine.bpmn.data.B1TaskInputInstance;
import sap.b1workflow.engine.bpmn.data.B1TaskOutputInstance;
import sap.b1workflow.engine.bpmn.data.DataInputDefImpl;
import sap.b1workflow.engine.bpmn.data.DataOutputDefImpl;
import sap.b1workflow.engine.context.Context;
import sap.b1workflow.engine.enumeration.B1TaskInputCommandTypeEnum;
import sap.b1workflow.engine.enumeration.TaskStatusEnum;
import sap.b1workflow.engine.enumeration.TaskTypeEnum;
import sap.b1workflow.engine.persistence.session.factory.DiSessionFactory;

/**
 * Row of table OWLS whose key column is TaskID; getId and setId route to taskId, so the persistent
 * id and the task id are always the same value.
 */
@TableName(tableName = "OWLS")
public class B1WorklistEntity implements PersistentObject {
	
	/**
	 * Schema name is exposed through the SchemaName-annotated getter and setter rather than a
	 * FieldName column.
	 */
	String schemaName;
	String workflowInstanceId;
	String taskId;
	TaskTypeEnum taskType;
	String taskName;
	String taskDesc;
	String workflowId;
	String workflowName;
	String objType;
	
	/**
	 * Leaves every field at its default: the child lists start empty, wasRead is "N", forwardTo
	 * and objSubType are "", and everything else is null, zero or false.
	 */
	public B1WorklistEntity() {
		
	}
	
	/**
	 * Copies the identifying fields from the task, resets the rest, then fills them by definition
	 * type; companyDate becomes both the enter date and the update date, and the due date is
	 * measured from it.
	 */
	public B1WorklistEntity(TaskEntity t,Date companyDate) {
		
		this.schemaName = t.getSchemaName();
		this.taskId = t.getId();
		this.taskName = t.getName();
		this.taskDesc = t.getDescription();
		this.workflowInstanceId = t.getExecution().getB1WorkflowInstanceId();
		this.workflowId = t.getProcessDefinitionId();
		this.workflowName = t.getExecution().getProcessDefinition().getName();
		// Resets the object fields to null and transType to ""; only a user task definition sets
		// them again below.
		this.objType = null;
		this.objKey = null;
		this.objSubType = null;
		this.transType = "";
		this.owner = null;
		this.enterDate = companyDate;
		this.dueDate = null;
		this.updateDate = companyDate;
		this.durationInHours = 0;
		this.durationInDays = 0;
		// Splits the definition's duration into whole days and leftover hours, for example 50
		// hours gives durationInDays 2 and durationInHours 2.
		if (t.getTaskDefinition() != null && t.getTaskDefinition() instanceof HumanInvolvedTask) {
			HumanInvolvedTask hit = (HumanInvolvedTask) t.getTaskDefinition();
			this.durationInHours = hit.getDurationInHours() % 24; // hours
			this.durationInDays = hit.getDurationInHours() / 24; // days
			// The due date is the enter date plus the full hour count, so 50 hours after the enter
			// date; with zero or negative hours dueDate stays null.
			if (hit.getDurationInHours() > 0) {
				//add duration time to generation time,when duration hours > 0 
				Calendar dueD = Calendar.getInstance(); 
				dueD.setTime(this.getEnterDate());
				dueD.add(Calendar.HOUR_OF_DAY, hit.getDurationInHours());
				this.dueDate = dueD.getTime();
			}
			this.priority = hit.getTaskPriority();
			if (null != t.getAssignee()) {
				// The assignee string is split on commas or semicolons, so "a,b;c" yields three
				// processors numbered 1 to 3, each given the same name as both its third and
				// fourth argument.
				String[] potentialOwners = t.getAssignee().split(",|;");
				for (int j = 0; j < potentialOwners.length; j++) {
					this.potentialOwners.add(new B1WorkListProcessor(this,j+1,potentialOwners[j],potentialOwners[j]));
				}
			}
		}
		// Runs separately from the type chain below; a script task gets one processor numbered 0
		// and becomes its owner, using the DI company user name, or "workflow" when that name is
		// null or blank.
		if (t.getTaskDefinition() != null && t.getTaskDefinition() instanceof ScriptTaskDefinition) {
			// script tasks are owned by the current B1 user
			String currentB1User = null;
			currentB1User = DiSessionFactory.getDiCompanyForQuery(Context.getCompanyName()).getCompanyUsername();
			if (null == currentB1User || currentB1User.trim().isEmpty()) {
				currentB1User = "workflow";
			}
			this.potentialOwners.add(new B1WorkListProcessor(this, 0, currentB1User,
					currentB1User));
			this.owner = currentB1User;
		}
		// Only one of the user, manual or script branches runs; a definition of any other type
		// keeps taskType and status null.
		if (t.getTaskDefinition() != null && t.getTaskDefinition() instanceof UserTaskDefinition) {
			int line = 0;
			UserTaskDefinition  utd = (UserTaskDefinition) t.getTaskDefinition();
			this.taskType = TaskTypeEnum.UserTask;
			this.status = TaskStatusEnum.ToBePicked;
			// Operation column takes the string form of the definition's operation; the key and
			// sub type come from implementation arguments named "Key" and "ObjSubType".
			this.transType = utd.operation.toString();
			this.objType = utd.getObjType();		
			this.objKey = utd.getImplementationArgumentByName("Key");
			this.objSubType = utd.getImplementationArgumentByName("ObjSubType");
			// outputs
			StringBuilder bld = new StringBuilder();
			List<DataOutputDefImpl> dodef = utd.getDataOutputSetForRead();
			int size = dodef.size();
			for (int i = 0; i < size; i++) {
			}
			// The counter named line is shared by outputs and inputs, so with two outputs the
			// outputs get line ids "1" and "2" and the first input gets "3".
			for (DataOutputDefImpl outDef : utd.getDataOutputSetForRead()) {
				if (line>0) bld.append(";");
				bld.append(outDef.getId());
				B1WorklistDataOutput wdo = new B1WorklistDataOutput();
				wdo.setWorklist(this);
				wdo.setWfInstanceId(this.workflowInstanceId);
				wdo.setTaskId(this.taskId);
				wdo.setLineId(String.format("%d", line + 1));
				wdo.setDataId(outDef.getId());
				Object outputValue = t.getDataOutput(wdo.getDataId());
				// Only B1TaskOutputInstance values carry object data; other or missing values
				// leave the row with just its ids.
				if (null != outputValue && outputValue instanceof B1TaskOutputInstance) {
					B1TaskOutputInstance b1Output = (B1TaskOutputInstance) outputValue;
					String objType = b1Output.getObjType();
					String objKey  = b1Output.getKey();
					wdo.setObjType(objType);
					wdo.setObjKey(objKey);
					
					//if user has not set objType in workflow designer, we need detect the B1 UDO in the ouputs, 
					// then we assume the first one is the B1 obj type
					if (null == objType || objType.isEmpty()) {						
						List<String> keys = b1Output.getCustomziedProperties();
						if (0 < keys.size()) {
							String key = keys.get(0);
							wdo.setObjType(key);
							if (null == objKey || objKey.isEmpty()) {
								// not set objkey in designer, so we set the default output key as obj key
								wdo.setObjKey(b1Output.getProperty(key));
							}
						}
					} 					
				}
				this.dataOutputs.add(wdo);
				line += 1;
			}
			// Empty string when the definition has no outputs.
			this.outputParamID = bld.toString();
			// inputs
			for (DataInputDefImpl inDef : utd.getDataInputSetForRead()) {
				B1WorklistDataInput wdi = new B1WorklistDataInput();
				wdi.setWfInstanceId(this.workflowInstanceId);
				wdi.setTaskId(this.taskId);				
				wdi.setLineId(String.format("%d", line + 1));
				wdi.setDataId(inDef.getId());				
				Object inputValue = t.getDataInput(wdi.getDataId());
				if (null != inputValue && inputValue instanceof B1TaskInputInstance) {
					B1TaskInputInstance b1Input = (B1TaskInputInstance) inputValue;
					String objType = b1Input.getObjType();
					// A type such as "17/2" is split into object type "17" and sub type "2". With
					// no slash, a leading slash or a null type, the whole value is kept as the
					// object type; in the null case a warning is logged first and indexOfSlash
					// stays 0.
					int indexOfSlash = 0;
					if(null != objType)
						indexOfSlash =objType.indexOf("/");
					else // a null objType is logged as a warning instead of failing
						LogHelper.getInstance().logWarning(B1WorklistEntity.class, "Constructor", "ObjType is null when creating worklist, input id = %s", new Object[] { inDef.getId() });
					if (indexOfSlash > 0) {
						wdi.setObjType(objType.substring(0, indexOfSlash));
						wdi.setObjSubType(objType.substring(indexOfSlash + 1));
					} else {
						wdi.setObjType(objType);
					}
					wdi.setObjKey(b1Input.getKey());
					wdi.setCommandType(b1Input.getCommand());
					if (wdi.getCommandType() == B1TaskInputCommandTypeEnum.FieldMapping) {
						// The mapping string is split on ';', ',' or any whitespace, so "A=B;C=D"
						// gives two pairs, each target=source.
						String[] fldMappings = b1Input.getFieldMapping().split(";|,|\\s"); // ';' and ',' and space
						for (int idx = 0; idx < fldMappings.length; ++idx) {
							String[] fields = fldMappings[idx].split("="); // target=source
							// A piece that doesn't split into exactly two parts is logged and
							// skipped. This covers an empty piece from doubled separators, "A="
							// and "A=B=C".
							if (fields.length != 2) {
								LogHelper.getInstance().logError(B1WorklistEntity.class, "B1WorklistEntity",
										"Invalid fieldmapping format" + fldMappings[idx], new Object[0]);
							} else {
								B1WorklistDataInputFieldMapping mp = new B1WorklistDataInputFieldMapping();
								mp.wfInstanceId = this.workflowInstanceId;
								mp.taskId = this.taskId;
								mp.lineId = wdi.getLineId();
								// Mapping ids follow the piece's position, so a skipped piece
								// leaves a gap, and each mapping points back to its input through
								// the input's line id.
								mp.setInputID(String.format("%d", idx + 1));
								mp.setSourceFld(fields[1]);
								mp.setTargetFld(fields[0]);
								this.getDataInputFieldMappings().add(mp);
							}							
						}
					}
				}
				this.dataInputs.add(wdi);
				line += 1;
			}
		} else if (t.getTaskDefinition() != null && t.getTaskDefinition() instanceof ManualTaskDefinition) {
			this.taskType = TaskTypeEnum.ManualTask;
			this.status = TaskStatusEnum.ToBePicked;
		} 
		else if (t.getTaskDefinition() != null && t.getTaskDefinition() instanceof ScriptTaskDefinition) {
			ScriptTaskDefinition  scriptTaskDef = (ScriptTaskDefinition) t.getTaskDefinition();
			this.taskType = TaskTypeEnum.ScriptTask;
			this.status = TaskStatusEnum.Completed;
			this.durationInHours = 0;
			this.durationInDays = 0;
			Calendar dueD = Calendar.getInstance(); 
			dueD.setTime(this.getEnterDate());
			this.dueDate = dueD.getTime();
			// outputs
			StringBuilder bld = new StringBuilder();
			// As in the user task branch, one counter numbers outputs and then inputs, starting at
			// 1.
			int i = 0;
			// Script outputs record only their ids; no output values are read here.
			for (DataOutputDefImpl outDef : scriptTaskDef.getDataOutputSetForRead()) {
				if (i>0) bld.append(";");
				bld.append(outDef.getId());
				B1WorklistDataOutput wdo = new B1WorklistDataOutput();
				wdo.setWorklist(this);
				wdo.setWfInstanceId(this.workflowInstanceId);
				wdo.setTaskId(this.taskId);
				wdo.setLineId(String.format("%d", i + 1));
				wdo.setDataId(outDef.getId());
				this.dataOutputs.add(wdo);
				i += 1;
			}
			this.outputParamID = bld.toString();
			// inputs
			for (DataInputDefImpl inDef : scriptTaskDef.getDataInputSetForRead()) {
				B1WorklistDataInput wdi = new B1WorklistDataInput();
				wdi.setWfInstanceId(this.workflowInstanceId);
				wdi.setTaskId(this.taskId);
				wdi.setLineId(String.format("%d", i + 1));
				wdi.setDataId(inDef.getId());
				Object inputValue = t.getDataInput(wdi.getDataId());
				if (null != inputValue && inputValue instanceof B1TaskInputInstance) {
					B1TaskInputInstance b1Input = (B1TaskInputInstance) inputValue;
					wdi.setObjType(b1Input.getObjType());
					wdi.setObjKey(b1Input.getKey());
					wdi.setCommandType(b1Input.getCommand());
					if (wdi.getCommandType() == B1TaskInputCommandTypeEnum.FieldMapping) {
						// Same target=source parsing as for user tasks: invalid pieces are logged
						// and skipped, and mapping ids follow piece position.
						String[] fldMappings = b1Input.getFieldMapping().split(";|,|\\s"); // ';' and ',' and
																// space
						for (int idx = 0; idx < fldMappings.length; ++idx) {
							String[] fields = fldMappings[idx].split("="); // target=source
							if (fields.length != 2) {
								LogHelper.getInstance().logError(B1WorklistEntity.class, "B1WorklistEntity",
										"Invalid fieldmapping format" + fldMappings[idx], new Object[0]);
							} else {
								B1WorklistDataInputFieldMapping mp = new B1WorklistDataInputFieldMapping();
								mp.wfInstanceId = this.workflowInstanceId;
								mp.taskId = this.taskId;
								mp.lineId = wdi.getLineId();
								mp.setInputID(String.format("%d",idx + 1));
								mp.setSourceFld(fields[1]);
								mp.setTargetFld(fields[0]);
								this.getDataInputFieldMappings().add(mp);
							}							
						}
					}
				}
				this.dataInputs.add(wdi);
				i += 1;
			}
		}
	}
	
	@SchemaName(isGetter=true)
	public String getSchemaName() {
		return schemaName;
	}
	
	@SchemaName(isSetter=true)
	public void setSchemaName(String schemaName) {
		this.schemaName = schemaName;
	}
	
	@FieldName(fieldName = "WFInstID")
	public String getWorkflowInstanceId() {
		return workflowInstanceId;
	}
	
	public void setWorkflowInstanceId(String workflowInstanceId) {
		this.workflowInstanceId = workflowInstanceId;
	}
	
	@FieldName(fieldName = "TaskID", isKey = true)
	public String getTaskId() {
		return taskId;
	}
	
	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}
	
	@FieldName(fieldName = "TaskType")
	public TaskTypeEnum getTaskType() {
		return taskType;
	}
	
	public void setTaskType(TaskTypeEnum taskType) {
		this.taskType = taskType;
	}
	
	@FieldName(fieldName = "TaskName")
	public String getTaskName() {
		return taskName;
	}
	
	public void setTaskName(String taskName) {
		this.taskName = taskName;
	}
	
	@FieldName(fieldName = "TaskDesc")
	public String getTaskDesc() {
		return taskDesc;
	}
	
	public void setTaskDesc(String taskDesc) {
		this.taskDesc = taskDesc;
	}
	
	@FieldName(fieldName = "WFID")
	public String getWorkflowId() {
		return workflowId;
	}
	
	public void setWorkflowId(String workflowId) {
		this.workflowId = workflowId;
	}
	
	@FieldName(fieldName = "WFName")
	public String getWorkflowName() {
		return workflowName;
	}
	
	public void setWorkflowName(String workflowName) {
		this.workflowName = workflowName;
	}
	
	@FieldName(fieldName = "ObjType")
	public String getObjType() {
		return objType;
	}
	
	public void setObjType(String objType) {
		this.objType = objType;
	}
	
	/**
	 * Starts as "" but the TaskEntity constructor sets it to null unless a user task sets it.
	 */
	private String objSubType = "";
	@FieldName(fieldName = "ObjSubType")
	public String getObjSubType() {
		return objSubType;
	}
	
	public void setObjSubType(String objSubType) {
		this.objSubType = objSubType;
	}
	
	private String forwardTo = "";
	private String transType;
	String objKey;
	String owner;
	TaskPriority priority;
	TaskStatusEnum status;
	Date enterDate;
	Date dueDate;
	Date updateDate;
	int durationInHours;
	int durationInDays;
	
	@FieldName(fieldName = "ForwardTo")
	public String getForwardTo() {
		return forwardTo;
	}
	
	public void setForwardTo(String forwardTo) {
		this.forwardTo = forwardTo;
	}
	
	@FieldName(fieldName = "Operation")
	public String getTransType() {
		return transType;
	}
	
	public void setTransType(String transType) {
		this.transType = transType;
	}
	
	@FieldName(fieldName = "ObjKey")
	public String getObjKey() {
		return objKey;
	}
	
	public void setObjKey(String objKey) {
		this.objKey = objKey;
	}
	
	@FieldName(fieldName = "Owner")
	public String getOwner() {
		return owner;
	}
	
	public void setOwner(String owner) {
		this.owner = owner;
	}
	
	@FieldName(fieldName = "Priority")
	public TaskPriority getPriority() {
		return priority;
	}
	
	public void setPriority(TaskPriority priority) {
		this.priority = priority;
	}
	
	@FieldName(fieldName = "Status")
	public TaskStatusEnum getStatus() {
		return status;
	}
	
	public void setStatus(TaskStatusEnum status) {
		this.status = status;
	}
	
	/**
	 * Stored as a B1 date with the time part in the auxiliary EnterTime column; the setter is
	 * package-private, so outside the package the constructor is the only way to set it.
	 */
	@FieldName(fieldName = "EnterDate", isB1DateTime = true, auxiliaryFieldName = "EnterTime")
	public Date getEnterDate() {
		return enterDate;
	}
	
	void setEnterDate(Date enterDate) {
		this.enterDate = enterDate;
	}
	
	@FieldName(fieldName = "DueDate", isB1DateTime = true, auxiliaryFieldName = "DueTime")
	public Date getDueDate() {
		return dueDate;
	}
	
	public void setDueDate(Date dueDate) {
		this.dueDate = dueDate;
	}
	
	/**
	 * Marked as the last-update column, with its time part in UpdateTime.
	 */
	@FieldName(fieldName = "UpdateDate", isLastUpdate = true, isB1DateTime = true, auxiliaryFieldName = "UpdateTime")
	public Date getUpdateDate() {
		return updateDate;
	}
	
	public void setUpdateDate(Date updateDate) {
		this.updateDate = updateDate;
	}
	
	@FieldName(fieldName = "DuraHours")
	public int getDurationInHours() {
		return durationInHours;
	}
	
	public void setDurationInHours(int durationInHours) {
		this.durationInHours = durationInHours;
	}
	
	@FieldName(fieldName = "DuraDays")
	public int getDurationInDays() {
		return durationInDays;
	}
	
	public void setDurationInDays(int durationInDays) {
		this.durationInDays = durationInDays;
	}
	
	/**
	 * Child rows are joined to this row by taskId; the list is returned live, so callers add to it
	 * directly.
	 */
	List<B1WorkListProcessor> potentialOwners = new LinkedList<>();
	@TableReference(isList=true,SubObjectType=B1WorkListProcessor.class,DBFieldMapping="taskId==>taskId")
	public List<B1WorkListProcessor> getPotentialOwners() {
		return potentialOwners;
	}
	
	/**
	 * Outputs, inputs and field mappings are filled by the constructor; notes start empty and are
	 * only reachable through getNotes.
	 */
	List<B1WorklistDataOutput> dataOutputs = new LinkedList<B1WorklistDataOutput>();
	List<B1WorklistDataInput> dataInputs = new LinkedList<B1WorklistDataInput>();
	List<B1WorklistDataInputFieldMapping> dataInputFieldMapping = new LinkedList<B1WorklistDataInputFieldMapping>();
	List<B1WorklistNote> notes = new LinkedList<B1WorklistNote>();

	@TableReference(isList = true, SubObjectType = B1WorklistDataOutput.class, DBFieldMapping="taskId==>taskId")
	public List<B1WorklistDataOutput> getDataOutputs() {
		return dataOutputs;
	}

	@TableReference(isList = true, SubObjectType = B1WorklistDataInput.class, DBFieldMapping="taskId==>taskId")
	public List<B1WorklistDataInput> getDataInputs() {
		return dataInputs;
	}

	@TableReference(isList = true, SubObjectType = B1WorklistDataInputFieldMapping.class, DBFieldMapping = "taskId==>taskId")
	public List<B1WorklistDataInputFieldMapping> getDataInputFieldMappings() {
		return dataInputFieldMapping;
	}
	
	@TableReference(isList = true, SubObjectType = B1WorklistNote.class, DBFieldMapping = "taskId==>taskId")
	public List<B1WorklistNote> getNotes() {
		return notes;
	}

	@Override
	public String getId() {
		return this.getTaskId();
	}

	@Override
	public void setId(String id) {
		this.setTaskId(id);
	}

	@Override
	public void setForceUpdate(boolean bForceUpdate) {
		this.bForceUpdate = bForceUpdate;
	}

	@Override
	public boolean isForceUpdate() {
		return this.bForceUpdate;
	}
	
	/**
	 * Has no FieldName annotation, so it is held in memory with the ";"-joined output ids and is
	 * not mapped to its own column.
	 */
	public String getOutputParamID( ) {
		return this.outputParamID;
	}
	
	public void setOutputParamID(String outputParamID) {
		this.outputParamID = outputParamID;
	}
	
	private boolean bForceUpdate = false;
	private String outputParamID;
	private String workListId;
	/**
	 * On insert, the SQL expression gives 1 when no row has a WorkListId yet, and otherwise the
	 * current maximum plus one.
	 */
	@FieldName(fieldName = "WorkListId",insertValueExpression="CASE WHEN MAX(\"WorkListId\") IS NULL THEN 1 ELSE (MAX(\"WorkListId\") + 1) END")
	public String getWorkListId() {
		return workListId;
	}
	
	public void setWorkListId(String workListId) {
		this.workListId = workListId;
	}
	
	/**
	 * Read flag stored as the string "N" by default; the setter takes any string.
	 */
	private String wasRead  = "N";
	@FieldName(fieldName="WasRead")
	public String getWasRead() {
		return wasRead;
	}
	
	public void setWasRead(String read) {
		this.wasRead = read;
	}
	
}
