package sap.b1workflow.engine.entity.bpmn;

import com.sap.b1wf.engine.script.ExpressionManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;

import sap.b1.mapping.core.Condition;
import sap.b1.mapping.core.FieldCondition;
import sap.b1.mapping.core.PersistentObject;
import sap.b1.mapping.core.SchemaCondition;
import sap.b1.mapping.core.annotation.FieldName;
import sap.b1.mapping.core.annotation.SchemaName;
import sap.b1.mapping.core.annotation.TableName;
import sap.b1workflow.engine.bpmn.BpmnExecution;
import sap.b1workflow.engine.bpmn.BpmnFlowObject;
import sap.b1workflow.engine.bpmn.BpmnSequenceFlow;
import sap.b1workflow.engine.bpmn.delegate.ExecutionVariableScope;
import sap.b1workflow.engine.bpmn.delegate.FlowObjectExecution;
import sap.b1workflow.engine.bpmn.delegate.SignallableFlowObjectBehavior;
import sap.b1workflow.engine.bpmn.process.FlowObjectImpl;
import sap.b1workflow.engine.bpmn.process.SequenceFlowImpl;
import sap.b1workflow.engine.bpmn.runtime.AtomicOperation;
import sap.b1workflow.engine.bpmn.runtime.AtomicOperations;
import sap.b1workflow.engine.bpmn.runtime.InterpretableExecution;
import sap.b1workflow.engine.bpmn.runtime.job.AsyncContinuationJobHandler;
import sap.b1workflow.engine.command.context.CommandContext;
import sap.b1workflow.engine.context.Context;
import sap.b1workflow.engine.entity.ExecutionVariableContextImpl;
import sap.b1workflow.engine.enumeration.TaskTypeEnum;
import sap.b1workflow.engine.enumeration.TimerStatusEnum;
import sap.b1workflow.engine.persistence.manager.ProcessDefinitionManager;

/**
 * One execution of a process instance; the process instance is the root execution. Rows live in
 * OWEX, with history kept in AWEX. The data objects are stored in DataContex; the parameter scopes
 * and the expression manager are not stored.
 */
@TableName(tableName="OWEX",hisTableName="AWEX",logInstanceFieldName="LogInst")
public class ExecutionEntity extends ExecutionVariableContextImpl implements InterpretableExecution,PersistentObject{
	protected String id;
	protected String processInstanceId;
	protected InterpretableExecution processInstance;
	protected String processDefinitionId;
	protected ProcessDefinitionEntity processDefinition;
	protected String parentId;
	protected ExecutionEntity parent;
	protected List<ExecutionEntity> executions;
	protected String flowObjectId;
	protected FlowObjectImpl flowObject;
	protected SequenceFlowImpl sequenceFlow;
	protected String b1WorkflowInstanceId;
	protected String schemaName;
	protected boolean isActive = true;
	protected boolean isConcurrent = false;
	protected boolean isScope = true;
	protected boolean isEnded = false;
	protected ExpressionManager expressionManager;

	@SchemaName(isGetter=true)
	public String getSchemaName() {
		return schemaName;
	}

	@SchemaName(isSetter=true)
	public void setSchemaName(String schemaName) {
		this.schemaName = schemaName;
	}

	@Override
	@FieldName(fieldName="Id",isKey=true)
	public String getId() {
		return id;
	}

	@Override
	public void setId(String id) {
		this.id = id;
	}

	@Override
	@FieldName(fieldName="IsActive")
	public boolean isActive() {
		return isActive;
	}

	@Override
	public void setActive(boolean isActive) {
		this.isActive = isActive;
	}

	@Override
	@FieldName(fieldName="IsConCurr")
	public boolean isConcurrent() {
		return isConcurrent;
	}

	@Override
	public void setConcurrent(boolean isConcurrent) {
		this.isConcurrent = isConcurrent;
	}

	@Override
	@FieldName(fieldName="IsScope")
	public boolean isScope() {
		return isScope;
	}

	@Override
	public void setScope(boolean isScope) {
		this.isScope = isScope;
	}

	@Override
	@FieldName(fieldName="ProcInstId")
	public String getProcessInstanceId() {
		return processInstanceId;
	}

	public void setProcessInstanceId(String processInstanceId) {
		this.processInstanceId = processInstanceId;
	}

	@FieldName(fieldName="ParentId")
	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	@FieldName(fieldName="ProcDefId")
	public String getProcessDefinitionId() {
		return processDefinitionId;
	}

	public void setProcessDefinitionId(String processDefinitionId) {
		this.processDefinitionId = processDefinitionId;
	}

	/**
	 * The id of the flow object the execution is on.
	 */
	@FieldName(fieldName="ActId")
	public String getFlowObjectId() {
		return flowObjectId;
	}

	public void setFlowObjectId(String flowObjectId) {
		this.flowObjectId = flowObjectId;
	}

	/**
	 * The data objects of the execution, serialized. Only the process instance keeps them; the
	 * executions under it share its data objects and store none.
	 */
	@FieldName(fieldName="DataContex",maxLength=Integer.MAX_VALUE)
	public String getDataContext() {
		if (!isProcessInstance())
			return null;
		return getDataObjectVars().toSerializedString();
	}

	public void setDataContext(String dataContext) {
		if (null != dataContext && !dataContext.isEmpty())
			getDataObjectVars().fromSerializedString(dataContext);
	}

	/**
	 * The id of the ERP's workflow instance (OWFI) this execution belongs to.
	 */
	@FieldName(fieldName="B1WFInstId")
	public String getB1WorkflowInstanceId() {
		return b1WorkflowInstanceId;
	}

	public void setB1WorkflowInstanceId(String b1WorkflowInstanceId) {
		this.b1WorkflowInstanceId = b1WorkflowInstanceId;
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

	@Override
	public ProcessDefinitionEntity getProcessDefinition() {
		return processDefinition;
	}

	@Override
	public void setProcessDefinition(ProcessDefinitionEntity processDefinition) {
		this.processDefinition = processDefinition;
		this.processDefinitionId = null == processDefinition ? null : processDefinition.getId();
	}

	/**
	 * A reloaded execution gets its process instance from the same company on first use.
	 */
	@Override
	public InterpretableExecution getProcessInstance() {
		if (null == processInstance && null != processInstanceId) {
			if (processInstanceId.equals(id))
				processInstance = this;
			else
				processInstance = loadExecution(processInstanceId);
		}
		return processInstance;
	}

	@Override
	public void setProcessInstance(InterpretableExecution processInstance) {
		this.processInstance = processInstance;
		this.processInstanceId = null == processInstance ? null : processInstance.getId();
	}

	@Override
	public ExecutionEntity getParent() {
		if (null == parent && null != parentId)
			parent = loadExecution(parentId);
		return parent;
	}

	/**
	 * A reloaded execution reads its child executions from the company on first use.
	 */
	@Override
	public List<ExecutionEntity> getExecutions() {
		if (null == executions) {
			if (null != id && null != schemaName && null != Context.getCommandContext())
				executions = Context.getCommandContext().getExecutionManager().findExecutionsByParentId(schemaName, id);
			else
				executions = new ArrayList<ExecutionEntity>();
		}
		return executions;
	}

	public void setExecutions(List<ExecutionEntity> executions) {
		this.executions = executions;
	}

	@Override
	public BpmnFlowObject getFlowObject() {
		return flowObject;
	}

	@Override
	public SequenceFlowImpl getSequenceFlow() {
		return sequenceFlow;
	}

	@Override
	public boolean isEnded() {
		return isEnded;
	}

	/**
	 * Not stored: scripts and conditions are evaluated with it while the execution runs. Made
	 * when first asked for; each call binds the instance's data objects into it by their ids.
	 */
	public ExpressionManager getExpressionManager() {
		if (null == expressionManager)
			expressionManager = new ExpressionManager();
		ExecutionVariableScope dataObjects = getDataObjectVars();
		for (String name : dataObjects.getVariableNames())
			expressionManager.put(name, dataObjects.getVariable(name));
		return expressionManager;
	}

	public void setExpressionManager(ExpressionManager expressionManager) {
		this.expressionManager = expressionManager;
	}

	@Override
	public void initialize(FlowObjectImpl flowObject, SequenceFlowImpl incoming) {
		this.flowObject = flowObject;
		this.flowObjectId = null == flowObject ? null : flowObject.getId();
		this.sequenceFlow = incoming;
	}

	/**
	 * Completes an execution read from its row: the definition is resolved from ProcDefId (an
	 * execution under the instance takes the instance's, and shares its data objects) and the
	 * flow object found by ActId.
	 */
	public void restore() {
		if (null != processDefinition)
			return;
		if (isProcessInstance()) {
			processInstance = this;
			ProcessDefinitionManager manager = Context.getCommandContext().getProcessDefinitionManager();
			ProcessDefinitionEntity definition = manager.findLatestProcessDefinitionById(processDefinitionId);
			if (null == definition)
				throw new RuntimeException("Can't find the process definition id=" + processDefinitionId + " of execution id=" + id);
			processDefinition = manager.resolveProcessDefinition(definition);
		} else {
			InterpretableExecution instance = getProcessInstance();
			processDefinition = instance.getProcessDefinition();
			SetDataObjectContainer(instance);
		}
		if (null != flowObjectId)
			flowObject = processDefinition.findElement(flowObjectId, true);
	}

	/**
	 * Inserts this execution into its company database.
	 */
	public void insert() {
		Context.getCommandContext().getDefaultPersistentSession().insert(this);
	}

	@Override
	public String getEventName() {
		return null;
	}

	@Override
	public String getProcessBusinessKey() {
		return null;
	}

	@Override
	public boolean isProcessInstance() {
		return null != id && id.equals(processInstanceId);
	}

	@Override
	public void start() {
		performOperation(AtomicOperations.PROCESS_START);
	}

	/**
	 * Hands the signal to the behavior of the current flow object.
	 */
	@Override
	public void signal(String signalName, Object... signalData) {
		if (null == flowObject || !(flowObject.getFlowObjectBehavior() instanceof SignallableFlowObjectBehavior))
			throw new RuntimeException("Execution id=" + id + " is not waiting at a flow object that takes signals");
		((SignallableFlowObjectBehavior) flowObject.getFlowObjectBehavior()).signal(this, signalName, signalData);
	}

	@Override
	public void take(BpmnSequenceFlow outgoingFlow) {
		sequenceFlow = (SequenceFlowImpl) outgoingFlow;
		performOperation(AtomicOperations.TRANSITION_END);
	}

	/**
	 * Parallel fork and join. The joined executions (this one among them) are reused for the
	 * outgoing flows; more are created under the concurrent root as needed and the rest removed.
	 * When one flow leaves and no other path is still active, the concurrent root takes it alone.
	 */
	@Override
	public void takeAll(List<? extends BpmnSequenceFlow> outgoingSequenceFlows, List<FlowObjectExecution> joinedExecutions) {
		ExecutionEntity concurrentRoot = (isConcurrent && !isScope) ? getParent() : this;
		List<ExecutionEntity> recyclableExecutions = new LinkedList<ExecutionEntity>();
		for (FlowObjectExecution joined : joinedExecutions)
			recyclableExecutions.add((ExecutionEntity) joined);
		recyclableExecutions.remove(concurrentRoot);

		boolean otherPathsActive = false;
		for (ExecutionEntity child : concurrentRoot.getExecutions())
			if (child.isActive())
				otherPathsActive = true;

		if (outgoingSequenceFlows.size() == 1 && !otherPathsActive) {
			for (ExecutionEntity recyclable : recyclableExecutions)
				recyclable.remove();
			concurrentRoot.setActive(true);
			concurrentRoot.initialize(flowObject, null);
			concurrentRoot.take(outgoingSequenceFlows.get(0));
			return;
		}

		List<ExecutionEntity> outgoingExecutions = new ArrayList<ExecutionEntity>();
		for (int i = 0; i < outgoingSequenceFlows.size(); i++) {
			ExecutionEntity outgoing = recyclableExecutions.isEmpty() ? null : recyclableExecutions.remove(0);
			if (null == outgoing) {
				outgoing = (ExecutionEntity) concurrentRoot.createExecution();
				outgoing.setConcurrent(true);
				outgoing.setScope(false);
			}
			outgoing.setActive(true);
			outgoing.initialize(flowObject, null);
			outgoingExecutions.add(outgoing);
		}
		concurrentRoot.setActive(false);
		for (ExecutionEntity recyclable : recyclableExecutions)
			recyclable.remove();
		for (int i = 0; i < outgoingExecutions.size(); i++)
			outgoingExecutions.get(i).take(outgoingSequenceFlows.get(i));
	}

	/**
	 * A new child execution, inserted at once when the schema is known. It shares the process
	 * instance's data objects and ERP workflow instance.
	 */
	@Override
	public FlowObjectExecution createExecution() {
		ExecutionEntity child = new ExecutionEntity();
		child.setId(Context.getProcessEngineConfiguration().getIdGenerator().getNextId(ExecutionEntity.class));
		child.parent = this;
		child.parentId = id;
		child.setProcessDefinition(processDefinition);
		child.setProcessInstance(getProcessInstance());
		child.SetDataObjectContainer(getProcessInstance());
		child.schemaName = schemaName;
		child.b1WorkflowInstanceId = b1WorkflowInstanceId;
		child.executions = new ArrayList<ExecutionEntity>();
		child.initialize(flowObject, null);
		getExecutions().add(child);
		if (null != schemaName)
			child.insert();
		return child;
	}

	@Override
	public void end() {
		isActive = false;
		performOperation(AtomicOperations.ACTIVITY_END);
	}

	/**
	 * Ends the whole process instance: its waiting tasks are deleted as terminated, then every
	 * execution of it. Script tasks never wait; their rows stay, as when an instance ends.
	 */
	@Override
	public void terminate() {
		CommandContext commandContext = Context.getCommandContext();
		for (TaskEntity task : findInstanceTasks(commandContext)) {
			B1WorklistEntity worklist = commandContext.getB1WFObjectManager().findB1WorklistEntity(commandContext,
					schemaName, task.getId());
			if (null == worklist || TaskTypeEnum.ScriptTask != worklist.getTaskType())
				commandContext.getTaskManager().deleteTask(task, TaskEntity.DELETE_REASON_TERMINATED, false);
		}
		getProcessInstance().performOperation(AtomicOperations.PROCESS_END);
	}

	/**
	 * The tasks (OWTS) of this execution's process instance.
	 */
	protected List<TaskEntity> findInstanceTasks(CommandContext commandContext) {
		List<Condition> conditions = new LinkedList<Condition>();
		conditions.add(new SchemaCondition(schemaName));
		conditions.add(new FieldCondition(TaskEntity.class, "processInstanceId", getProcessInstance().getId()));
		return commandContext.getDefaultPersistentSession().selectList(TaskEntity.class, conditions);
	}

	@Override
	public void remove() {
		isActive = false;
		isEnded = true;
		if (null != getParent())
			getParent().getExecutions().remove(this);
		// A process instance is written first: the dispatch of its deletion reads its workflow
		// instance through the session, whose flush would otherwise write this changed execution
		// to the row already deleted.
		if (isProcessInstance())
			Context.getCommandContext().getDefaultPersistentSession().update(this);
		Context.getCommandContext().getDefaultPersistentSession().delete(this);
	}

	@Override
	public void inactivate() {
		isActive = false;
	}

	@Override
	public List<FlowObjectExecution> findInactiveConcurrentExecutions(BpmnFlowObject currentActivity) {
		List<FlowObjectExecution> inactiveExecutions = new ArrayList<FlowObjectExecution>();
		if (isConcurrent) {
			for (ExecutionEntity sibling : getParent().getExecutions()) {
				if (!sibling.isActive() && currentActivity.getId().equals(sibling.getFlowObjectId()))
					inactiveExecutions.add(sibling);
			}
		} else if (!isActive) {
			inactiveExecutions.add(this);
		}
		return inactiveExecutions;
	}

	/**
	 * Runs the operation through the command context, unless it is asynchronous here: then the
	 * execution is positioned on the flow object it enters and an async-continuation job (which
	 * the company's job fetcher runs) goes on from there.
	 */
	@Override
	public void performOperation(AtomicOperation operation) {
		if (operation.isAsync(this)) {
			SequenceFlowImpl incoming = sequenceFlow;
			initialize(null == incoming ? flowObject : incoming.getDestination(), null);
			// written before the job, which another thread may run at once
			Context.getCommandContext().getDefaultPersistentSession().update(this);
			TimerJobEntity job = new TimerJobEntity();
			job.setAsync(true);
			job.setSchemaName(schemaName);
			job.setStatus(TimerStatusEnum.Scheduled);
			job.setStartTime(Calendar.getInstance());
			job.setJobHandlerType(AsyncContinuationJobHandler.TYPE);
			job.setJobHandlerConfiguration(id);
			Context.getCommandContext().getDefaultPersistentSession().insert(job);
			return;
		}
		Context.getCommandContext().performOperation(operation, this);
	}

	@Override
	public BpmnExecution findExecution(String executionId) {
		if (executionId.equals(id))
			return this;
		for (ExecutionEntity child : getExecutions()) {
			BpmnExecution found = child.findExecution(executionId);
			if (null != found)
				return found;
		}
		return null;
	}

	@Override
	public List<String> findActiveFlowElementIds() {
		List<String> activeIds = new ArrayList<String>();
		collectActiveFlowElementIds(activeIds);
		return activeIds;
	}

	protected void collectActiveFlowElementIds(List<String> activeIds) {
		if (isActive && null != flowObjectId)
			activeIds.add(flowObjectId);
		for (ExecutionEntity child : getExecutions())
			child.collectActiveFlowElementIds(activeIds);
	}

	/**
	 * Deletes the process instance's open tasks with the reason given, then this execution and
	 * those under it. Nothing is ended: the ERP's workflow instance is left as it is.
	 */
	@Override
	public void deleteCascade(String deleteReason) {
		CommandContext commandContext = Context.getCommandContext();
		for (TaskEntity task : findInstanceTasks(commandContext))
			commandContext.getTaskManager().deleteTask(task, deleteReason, false);
		deleteTree(commandContext);
	}

	protected void deleteTree(CommandContext commandContext) {
		for (ExecutionEntity child : getExecutions())
			child.deleteTree(commandContext);
		commandContext.getDefaultPersistentSession().delete(this);
	}

	/**
	 * An execution of the same company read from its row and completed.
	 */
	protected ExecutionEntity loadExecution(String executionId) {
		return Context.getCommandContext().getExecutionManager().findExecutionById(schemaName, Long.parseLong(executionId));
	}
}
