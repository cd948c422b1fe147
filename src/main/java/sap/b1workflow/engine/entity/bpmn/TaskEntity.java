/*
 * Represents a workflow task stored in the OWTS table, with AWTS named as its history table. The
 * task is tied to one execution and copies that execution's ids and schema when it is set. Name,
 * key and description come from the task definition. setStartTime derives the expected end from
 * the definition's duration. complete removes the task through the task manager and then signals
 * the owning execution with the trigger parameters. When only the execution id is known, the
 * execution is loaded on demand from the execution manager of the current command context.
 */
package sap.b1workflow.engine.entity.bpmn;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import sap.b1.mapping.core.PersistentObject;
import sap.b1.mapping.core.annotation.FieldName;
import sap.b1.mapping.core.annotation.SchemaName;
import sap.b1.mapping.core.annotation.TableName;
import sap.b1workflow.engine.bpmn.activity.HumanInvolvedTask;
import sap.b1workflow.engine.bpmn.activity.Task;
import sap.b1workflow.engine.bpmn.activity.TaskDefinition;
import sap.b1workflow.engine.bpmn.delegate.DelegateExecution;
import sap.b1workflow.engine.bpmn.delegate.DelegateTask;
import sap.b1workflow.engine.config.WorkflowEngineConfig;
import sap.b1workflow.engine.context.Context;
import sap.b1workflow.engine.entity.ExecutionVariableContextImpl;

@TableName(tableName="OWTS",hisTableName="AWTS",logInstanceFieldName="LogInst")
public class TaskEntity extends ExecutionVariableContextImpl implements Task,DelegateTask,PersistentObject{
	protected String id;
	protected String processDefinitionId;
	protected TaskDefinition taskDefinition;
	protected String processInstanceId;
	protected ExecutionEntity processInstance;
	protected ExecutionEntity execution;
	protected String executionId;
	protected String name;
	protected String description;
	protected String owner;
	protected String assignee;
	protected Date startTime;
	protected Date endTime;
	protected Date expectedEndTime ;
	protected String deleteReason;
	protected String schemaName;
	protected String operation;
	protected String key;
	
	/**
	 * Reasons passed to the task manager's deleteTask; complete uses DELETE_REASON_COMPLETED.
	 */
	public static final String DELETE_REASON_COMPLETED = "completed";
	  public static final String DELETE_REASON_DELETED = "deleted";
	  public static final String DELETE_REASON_TERMINATED = "terminated";

	/**
	 * Schema getter and setter pair that selects which company schema the row belongs to;
	 * setExecution copies it from the execution.
	 */
	@SchemaName(isGetter=true)
	public String getSchemaName() {
		return schemaName;
	}
	
	@SchemaName(isSetter=true)
	public void setSchemaName(String schemaName) {
		this.schemaName = schemaName;
	}
	

	@FieldName(fieldName="DelReason")
	public String getDeleteReason() {
		return deleteReason;
	}

	public void setDeleteReason(String deleteReason) {
		this.deleteReason = deleteReason;
	}

	@Override
	@FieldName(fieldName="Id",isKey=true)
	public String getId() {		
		return id;
	}
	
	@FieldName(fieldName="ProcDefId")
	public String getProcessDefinitionId() {
		return processDefinitionId;
	}

	@FieldName(fieldName="ProcInsId")
	public String getProcessInstanceId() {
		return processInstanceId;
	}

	@FieldName(fieldName="ExeId")
	public String getExecutionId() {
		return executionId;
	}

	@FieldName(fieldName="Name")
	public String getName() {
		return name;
	}

	@FieldName(fieldName="Desc")
	public String getDescription() {
		return description;
	}

	@FieldName(fieldName="Owner")
	public String getOwner() {
		return owner;
	}

	@FieldName(fieldName="Assignee")
	public String getAssignee() {
		return assignee;
	}

	@FieldName(fieldName="StartTime")
	public Date getStartTime() {
		return startTime;
	}
	
	/**
	 * The EndTime column stores the expected end time; endTime itself carries no field mapping.
	 */
	@FieldName(fieldName="EndTime")
	public Date getExpectedEndTime() {		
		return expectedEndTime;
	}
	
	@FieldName(fieldName="Key")
	public String getKey(){
		return key;
	}
	
	public void setExpectedEndTime(Date dt){
		this.expectedEndTime=dt;
	}
	
	public Date getEndTime() {
		return endTime;
	} 

	public void setEndTime(Date endTime) {
		this.endTime = endTime;
	}
	
	public void setId(String id) {
		this.id = id;
	}
	
	protected boolean forceUpdate = false;
	public void setForceUpdate(boolean bForce) {
		forceUpdate = bForce;
	}
	public boolean isForceUpdate() {
		return forceUpdate;
	}
	
	public void setProcessDefinitionId(String processDefinitionId) {
		this.processDefinitionId = processDefinitionId;
	}

	public void setProcessInstanceId(String processInstanceId) {
		this.processInstanceId = processInstanceId;
	}
	
	public void setExecutionId(String executionId) {
		this.executionId = executionId;
	}
	
	public void setName(String name){
		this.name=name;
	}
	
	public void setDescription(String description){
		this.description=description;
	}
	
	public void setOwner(String owner){
		this.owner=owner;
	}
	
	public void setAssignee(String assignee) {
		this.assignee = assignee;
		
	}
	
	/**
	 * First sets expectedEndTime to a far-future placeholder. If the task definition is a
	 * HumanInvolvedTask with a positive duration, the placeholder is replaced by the start time
	 * plus that many hours, for example a 09:00 start with 8 hours gives 17:00. The task
	 * definition must therefore be set before this call for the duration to apply, and startTime
	 * must not be null in that case because Calendar.setTime rejects null.
	 */
	public void setStartTime(Date startTime){
		this.startTime=startTime;
		Calendar c=Calendar.getInstance();
		c.clear();
		c.set(9999, 11, 30);
		expectedEndTime=c.getTime();
		if(taskDefinition!=null&&taskDefinition instanceof HumanInvolvedTask){
			int nDurationInHours=((HumanInvolvedTask)taskDefinition).getDurationInHours();
			if(nDurationInHours>0){
				c.clear();
				c.setTime(startTime);
				c.add(Calendar.HOUR_OF_DAY, nDurationInHours);
				expectedEndTime=c.getTime();
			}
		}
		
	}
	
	/**
	 * Loads the execution lazily by parsing executionId as a long, so a non-numeric id throws
	 * NumberFormatException, and a command context must be active.
	 */
	public ExecutionEntity getExecution(){
		if(null==execution&&null!=executionId)
			execution=Context.getCommandContext().getExecutionManager().findExecutionById(getSchemaName(),
					Long.parseLong(executionId));
		return execution;
	}
	
	/**
	 * The argument must be an ExecutionEntity. A null argument clears the execution and the id
	 * links but not the schema name, and then throws.
	 */
	public void setExecution(DelegateExecution execution){
		if(execution!=null){
			this.execution=(ExecutionEntity)execution;
			this.executionId=this.execution.getId();
			this.processInstanceId=this.execution.getProcessInstanceId();
			this.processDefinitionId=this.execution.getProcessDefinitionId();
			this.schemaName=this.execution.getSchemaName();
		}
		else{
			this.execution=null;
			this.executionId=null;
			this.processInstanceId=null;
			this.processDefinitionId=null;
			throw new RuntimeException("A null execution has been set to the task");
			
		}
	}

	public void setKey(String key) {
		this.key=key;
		
	}
	
	public TaskDefinition getTaskDefinition() {
		return taskDefinition;
	}

	/**
	 * The name is read from the definition's "name" property, and the description comes only from
	 * its first documentation entry. A null definition leaves the earlier name, key and
	 * description unchanged.
	 */
	public void setTaskDefinition(TaskDefinition taskDefinition) {
		this.taskDefinition = taskDefinition;
		if(null!=taskDefinition){
			this.setName((String)taskDefinition.getProperty("name"));
			this.setKey(taskDefinition.getKey());
			if(taskDefinition.getDocumentations().size()>0)
				this.setDescription(taskDefinition.getDocumentations().get(0).getContent());
		}
		
	}	
	
	/**
	 * Inserts this task through the current command context's default persistent session.
	 */
	public void insert(ExecutionEntity execution) {
		    Context.getCommandContext().getDefaultPersistentSession().insert(this);
	 
	  }
	
	/**
	 * The task is deleted before the execution is signalled. If executionId is blank, the
	 * exception is thrown after the delete call has already run.
	 */
	public void complete(List<?> trigParams){
		Context.getCommandContext().getTaskManager().deleteTask(this, DELETE_REASON_COMPLETED, false);
		if(executionId!=null&&!executionId.trim().isEmpty()){			
			getExecution().signal("TaskEntity",this,trigParams);
		}
		else
			throw new RuntimeException("Invalid task id="+getId()+": execution Id does not found.");
		
	}

	/**
	 * Creates a task starting now, with a newly generated id.
	 * @return the new task
	 */
	public static TaskEntity create(){
		// Sets the start time on a task that has no definition yet, so its expected end is the
		// far-future placeholder until setStartTime is called again.
		TaskEntity task=new TaskEntity();
		task.setStartTime(new Date());
		task.setId(WorkflowEngineConfig.getDefaultInstance().getIdGenerator().getNextId(TaskEntity.class));
		return task;
	}
	
	/**
	 * Copied on both set and get so that callers cannot change the stored last-update value in
	 * place.
	 */
	protected Calendar lastUpdate = null;

	@FieldName(fieldName="LastUpdate",isLastUpdate=true)
	public Calendar getLastUpdate() {
		if(null==lastUpdate)
			return null;
		return (Calendar)lastUpdate.clone();
	}

	public void setLastUpdate(Calendar lastUpdate) {
		if(null==lastUpdate)
			this.lastUpdate = null;
		else
			this.lastUpdate = (Calendar) lastUpdate.clone();
	}
}
