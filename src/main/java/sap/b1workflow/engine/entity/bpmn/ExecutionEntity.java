package sap.b1workflow.engine.entity.bpmn;

import com.sap.b1wf.engine.script.ExpressionManager;

import java.util.Calendar;
import java.util.List;

import sap.b1.mapping.core.PersistentObject;
import sap.b1.mapping.core.annotation.FieldName;
import sap.b1.mapping.core.annotation.SchemaName;
import sap.b1.mapping.core.annotation.TableName;
import sap.b1workflow.engine.bpmn.BpmnExecution;
import sap.b1workflow.engine.bpmn.BpmnFlowObject;
import sap.b1workflow.engine.bpmn.BpmnSequenceFlow;
import sap.b1workflow.engine.bpmn.delegate.FlowObjectExecution;
import sap.b1workflow.engine.bpmn.process.FlowObjectImpl;
import sap.b1workflow.engine.bpmn.process.SequenceFlowImpl;
import sap.b1workflow.engine.bpmn.runtime.InterpretableExecution;
import sap.b1workflow.engine.entity.ExecutionVariableContextImpl;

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
	 * The data objects of the execution, serialized.
	 */
	@FieldName(fieldName="DataContex",maxLength=Integer.MAX_VALUE)
	public String getDataContext() {
		throw new UnsupportedOperationException("SCAFFOLD");
	}

	public void setDataContext(String dataContext) {
		throw new UnsupportedOperationException("SCAFFOLD");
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

	@Override
	public InterpretableExecution getProcessInstance() {
		return processInstance;
	}

	@Override
	public void setProcessInstance(InterpretableExecution processInstance) {
		this.processInstance = processInstance;
		this.processInstanceId = null == processInstance ? null : processInstance.getId();
	}

	@Override
	public ExecutionEntity getParent() {
		return parent;
	}

	@Override
	public List<ExecutionEntity> getExecutions() {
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
	 * Not stored: scripts and conditions are evaluated with it while the execution runs.
	 */
	public ExpressionManager getExpressionManager() {
		return expressionManager;
	}

	public void setExpressionManager(ExpressionManager expressionManager) {
		this.expressionManager = expressionManager;
	}

	@Override
	public void initialize(FlowObjectImpl flowObject, SequenceFlowImpl incoming) {
		throw new UnsupportedOperationException("SCAFFOLD");
	}

	/**
	 * Inserts this execution into its company database.
	 */
	public void insert() {
		throw new UnsupportedOperationException("SCAFFOLD");
	}

	@Override
	public String getEventName() {
		throw new UnsupportedOperationException("SCAFFOLD");
	}

	@Override
	public String getProcessBusinessKey() {
		throw new UnsupportedOperationException("SCAFFOLD");
	}

	@Override
	public boolean isProcessInstance() {
		throw new UnsupportedOperationException("SCAFFOLD");
	}

	@Override
	public void start() {
		throw new UnsupportedOperationException("SCAFFOLD");
	}

	/**
	 * Hands the signal to the behavior of the current flow object.
	 */
	@Override
	public void signal(String signalName, Object... signalData) {
		throw new UnsupportedOperationException("SCAFFOLD");
	}

	@Override
	public void take(BpmnSequenceFlow outgoingFlow) {
		throw new UnsupportedOperationException("SCAFFOLD");
	}

	@Override
	public void takeAll(List<? extends BpmnSequenceFlow> outgoingSequenceFlows, List<FlowObjectExecution> joinedExecutions) {
		throw new UnsupportedOperationException("SCAFFOLD");
	}

	@Override
	public FlowObjectExecution createExecution() {
		throw new UnsupportedOperationException("SCAFFOLD");
	}

	@Override
	public void end() {
		throw new UnsupportedOperationException("SCAFFOLD");
	}

	@Override
	public void terminate() {
		throw new UnsupportedOperationException("SCAFFOLD");
	}

	@Override
	public void inactivate() {
		throw new UnsupportedOperationException("SCAFFOLD");
	}

	@Override
	public List<FlowObjectExecution> findInactiveConcurrentExecutions(BpmnFlowObject currentActivity) {
		throw new UnsupportedOperationException("SCAFFOLD");
	}

	@Override
	public BpmnExecution findExecution(String executionId) {
		throw new UnsupportedOperationException("SCAFFOLD");
	}

	@Override
	public List<String> findActiveFlowElementIds() {
		throw new UnsupportedOperationException("SCAFFOLD");
	}

	@Override
	public void deleteCascade(String deleteReason) {
		throw new UnsupportedOperationException("SCAFFOLD");
	}
}
