/*
 * Holds a parsed BPMN process and maps it to the SWPD table through the field annotations on its
 * getters. All child elements live in one container that is created on first use, and element
 * lookup, element creation and validation all go through it. createProcessInstance builds the
 * runtime tree in order: a root execution, then data-object variables seeded from the trigger
 * parameters, then one nested execution per container node on the initial stack, and finally the
 * innermost execution is initialized at the initial flow object. The overload that takes a company
 * schema name also sets the schema and inserts the root execution.
 */
package sap.b1workflow.engine.entity.bpmn;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import sap.b1.mapping.core.PersistentObject;
import sap.b1.mapping.core.annotation.FieldName;
import sap.b1.mapping.core.annotation.TableName;
import sap.b1workflow.engine.bpmn.BpmnBaseElement;
import sap.b1workflow.engine.bpmn.BpmnFlowObject;
import sap.b1workflow.engine.bpmn.BpmnProcessDefinition;
import sap.b1workflow.engine.bpmn.BpmnProcessInstance;
import sap.b1workflow.engine.bpmn.data.DataIOAssociationDefinition;
import sap.b1workflow.engine.bpmn.data.DataObjectDefImpl;
import sap.b1workflow.engine.bpmn.process.BaseElementContainerImpl;
import sap.b1workflow.engine.bpmn.process.BaseElementImpl;
import sap.b1workflow.engine.bpmn.process.ConditionalEventDefinition;
import sap.b1workflow.engine.bpmn.process.FlowNodeImpl;
import sap.b1workflow.engine.bpmn.process.FlowObjectImpl;
import sap.b1workflow.engine.bpmn.process.GatewayImpl;
import sap.b1workflow.engine.bpmn.process.SequenceFlowImpl;
import sap.b1workflow.engine.bpmn.process.TimerDeclarationImpl;
import sap.b1workflow.engine.bpmn.runtime.InterpretableExecution;
import sap.b1workflow.engine.context.Context;
import sap.b1workflow.engine.delpoyment.ProcessDefinition;
import sap.b1workflow.engine.enumeration.ProcessDefinitionStatusEnum;
import sap.b1workflow.engine.enumeration.ProcessDefinitionTypeEnum;
import sap.b1workflow.engine.parser.bpmnparser.BpmnParse;
import sap.b1workflow.engine.script.ExpressionHelper;

@TableName(tableName = "SWPD",useCommonDB=true)
public class ProcessDefinitionEntity extends BaseElementImpl implements BpmnProcessDefinition,PersistentObject
		,ProcessDefinition {
	
	protected String name;
	protected String description;
	protected FlowObjectImpl initial;
	protected List<FlowObjectImpl> initialFlowObjectStack;
	private BaseElementContainerImpl container=null;
	protected String category;
	protected String key;
	protected String version;
	protected String deploymentId;
	protected String resourceName;
	protected int resourceID;
	protected ProcessDefinitionTypeEnum processDefinitionType=ProcessDefinitionTypeEnum.Unknown;
	protected ProcessDefinitionStatusEnum status;
	
	
	/**
	 * Created on the first call and kept, so every later call, and every method below, works on
	 * the same container instance.
	 */
	protected BaseElementContainerImpl getContainer(){
		if(null==container){
			container=new BaseElementContainerImpl(this);
		}
		
		return container;
	}

	public ProcessDefinitionEntity() {
		super(null, "process", null);

	}

	/**
	 * Overridden only to attach the ProcDefID key-column mapping; the value itself is still stored
	 * by the base element.
	 */
	@Override
	@FieldName(fieldName="ProcDefID",isKey=true)
	public String getId() {
		return super.getId();
	}
	
	public void setId(String id){
		super.setId(id);
	}

	@Override
	@FieldName(fieldName="Category",maxLength=50)
	public String getCategory() {
		return category;
	}

	@Override
	@FieldName(fieldName="Name")
	public String getName() {
		return name;
	}

	@FieldName(fieldName="ResourceID")
	public int getResourceID() {
		return resourceID;
	}

	public void setResourceID(int resourceID) {
		this.resourceID = resourceID;
	}
	
	@Override
	@FieldName(fieldName="Desc",maxLength=65535)
	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	@Override
	@FieldName(fieldName="Key")
	public String getKey() {
		return key;
	}

	@Override
	@FieldName(fieldName="Version")
	public String getVersion() {
		return version;
	}

	@Override
	public String getResourceName() {
		return resourceName;
	}

	@Override
	@FieldName(fieldName="DeploymtID")
	public String getDeploymentId() {
		return deploymentId;
	}
	
	public void setKey(String key){
		this.key=key;
	}
	
	public void setName(String name){
		this.name=name;
	}
	
	public void setCategory(String category){
		this.category=category;
	}
	
	public void setDeploymentId(String deploymentId){
		this.deploymentId=deploymentId;
	}
	
	public void setResourceName(String resourceName){
		this.resourceName=resourceName;
	}
	
	public void setVersion(String version){
		this.version=version;
	}
	
	protected boolean forceUpdate = false;
	public void setForceUpdate(boolean bForce) {
		forceUpdate = bForce;
	}
	public boolean isForceUpdate() {
		return forceUpdate;
	}
	
	/**
	 * Checks each container element that is a FlowNodeImpl, testing its input associations before
	 * its output associations, and returns the first association whose id equals the argument. It
	 * returns null when nothing matches, including when the argument is null, because equals(null)
	 * is false.
	 */
	public DataIOAssociationDefinition getDataAssocicationDefinitionById(String id){
		for(BpmnBaseElement baseEle:getContainer().getElements()){
			if(!(baseEle instanceof FlowNodeImpl))
				continue;
			FlowNodeImpl flowNode=(FlowNodeImpl)baseEle;
			for(DataIOAssociationDefinition asso:flowNode.DataInputAssociations){
				if(asso.getId().equals(id))
					return asso;
			}
			for(DataIOAssociationDefinition asso:flowNode.DataOutputAssociations){
				if(asso.getId().equals(id))
					return asso;
			}
		}
		return null;
	}
	
	@FieldName(fieldName="ProcType")
	public ProcessDefinitionTypeEnum getProcessDefinitionType(){
		return processDefinitionType;
	}
	
	public void setProcessDefinitionType(ProcessDefinitionTypeEnum processDefinitionType){
		this.processDefinitionType=processDefinitionType;
	}
	
	@FieldName(fieldName="Status")
	public ProcessDefinitionStatusEnum getStatus() {
		return status;
	}

	public void setStatus(ProcessDefinitionStatusEnum status) {
		this.status = status;
	}
	
	/**
	 * Timers are read from the initial flow object only. Without one, an empty list is returned
	 * instead of null, so callers can iterate without a null check.
	 */
	public List<TimerDeclarationImpl> getTimerDefinitions(){
		if(null!=initial)
			return initial.getElements(TimerDeclarationImpl.class);
		return new LinkedList<TimerDeclarationImpl>();
	}
	
	/**
	 * Returns the first conditional event definition found on the initial element. It returns null
	 * when there is no initial element or when that element has none.
	 */
	public ConditionalEventDefinition getConditionalEventDefinition(){
		if(initial==null)
			return null;
		List<ConditionalEventDefinition> list=initial.getElements(ConditionalEventDefinition.class);
		return list.size()>0?list.get(0):null;
	}

	
	@Override
	public BpmnFlowObject getInitial() {
		return initial;
	}

	@Override
	public String getDiagramResourceName() {
		return null;
	}
	
	@Override
	public BpmnProcessInstance createProcessInstance(List<?> trigParams){	
		// The definition and the self-reference as process instance are set before initialize,
		// because later steps and child executions read them from this root.
		InterpretableExecution processInstance = newProcessInstance();
		processInstance.setProcessDefinition(this);
		processInstance.setProcessInstance(processInstance);
		processInstance.initialize(null, null);
		// Each data object definition becomes one variable, keyed by its id and typed by its item
		// subject ref, with an initial value built from trigParams.
		for(DataObjectDefImpl def:getElements(DataObjectDefImpl.class)){
			processInstance.getDataObjectVars().setVariable(def.getId(), def.getItemSubjectRef()
					, ExpressionHelper.createNewDataInstance(def,trigParams));
		}
		
		InterpretableExecution scopeInstance = processInstance;

		List<FlowObjectImpl> initialActivities = getInitialFlowObjectStack();

		// Each container node on the stack gets a child execution under the current scope, and
		// that child becomes the new scope. As getInitialFlowObjectStack builds it, the stack
		// holds at most the initial element, so if initial is a container node exactly one child
		// is created.
		for (FlowObjectImpl initialActivity : initialActivities) {
			if (initialActivity instanceof FlowNodeImpl && ((FlowNodeImpl)initialActivity).isObjectContainer()) {

				scopeInstance = (InterpretableExecution) scopeInstance.createExecution();

				scopeInstance.initialize(initialActivity, scopeInstance.getSequenceFlow());
			}
		}

		// The innermost scope starts at the initial flow object, reusing whatever sequence flow
		// that scope already carries.
		scopeInstance.initialize(initial, scopeInstance.getSequenceFlow());	
		
		return processInstance;
	}
	
	/**
	 * The cast holds because newProcessInstance creates an ExecutionEntity. The child list and the
	 * schema are set before insert so that the stored row is written into the given company
	 * schema.
	 */
	public BpmnProcessInstance createProcessInstance(String companyDbName,List<?> trigParams) {
		ExecutionEntity processInstance=(ExecutionEntity)createProcessInstance(trigParams);
		processInstance.setExecutions(new ArrayList<ExecutionEntity>());
		processInstance.setSchemaName(companyDbName);
		processInstance.insert();		
		return processInstance;
		
	}
	
	
	/**
	 * The id comes from the engine configuration's generator for ExecutionEntity, so a process
	 * engine configuration must be available in Context.
	 */
	protected InterpretableExecution newProcessInstance() {
		ExecutionEntity processInstance = new ExecutionEntity();
		processInstance.setId(Context.getProcessEngineConfiguration().getIdGenerator().getNextId(ExecutionEntity.class));
		return processInstance;
	}

	/**
	 * Built once and cached under the object lock, so a later setInitial does not change the stack
	 * that was already returned.
	 */
	public synchronized List<FlowObjectImpl> getInitialFlowObjectStack() {
		if (initialFlowObjectStack == null) {
			initialFlowObjectStack = new ArrayList<FlowObjectImpl>();
			FlowObjectImpl startEvent = initial;
			if (startEvent != null) {
				initialFlowObjectStack.add(0, startEvent);
			}
		}
		return initialFlowObjectStack;
	}

	public void setInitial(FlowObjectImpl initial) {
		this.initial = initial;
		
	}

	@Override
	public String getPath() {
		return "swpd://"+getId();
	}
	
	public List<? extends BpmnBaseElement> getElements(){
		return getContainer().getElements();
	}
	
	@SuppressWarnings("unchecked")
	public <T extends BpmnBaseElement> T findElement(String elementId,boolean deepSearch){
		return (T)getContainer().findElement(elementId, deepSearch);
	}
	
	public void putChild(BpmnBaseElement element){
		getContainer().putChild(element);
	}
	
	public boolean contains(BpmnBaseElement baseEle) {
		return getContainer().contains(baseEle);
	}
	
	public FlowNodeImpl createFlowNode(String nodeId,String elementTag) {
		return BpmnParse.createFlowNode(getContainer(),nodeId, elementTag);
	}
	
	public GatewayImpl createGateway(String id,String elementTag) {
		return BpmnParse.createGateway(getContainer(),id, elementTag);
	}
	
	/**
	 * Uses a deep search. The cast fails with ClassCastException if the id belongs to an element
	 * that is not a sequence flow.
	 */
	public SequenceFlowImpl getSequenceFlow(String sequenceFlowId) {
		return (SequenceFlowImpl)getContainer().findElement(sequenceFlowId,true);
	}
	
	@Override
	public <T extends BpmnBaseElement> List<T> getElements(Class<T> clz) {
		return getContainer().getElements(clz);
	}
	
	@Override
	public ProcessDefinitionEntity getOwner(){
		return this;
	}
	
	/**
	 * Validates the base element and then every contained element without stopping at the first
	 * failure, so all errors are collected. A missing initial element always makes the result
	 * false, and its message is added only when errorContainer is not null.
	 */
	@Override
	public boolean isValid(List<String> errorContainer){
		boolean bIsValid=super.isValid(errorContainer);
		for(BpmnBaseElement obj:getContainer().getElements())
			if(!obj.isValid(errorContainer))
				bIsValid=false;
		if(null==initial){
			if(null!=errorContainer){
				errorContainer.add(String.format("There's no initial element found in process id=%s, name=%s"
						, getId(),getName()));
			}
			bIsValid=false;
		}
		return bIsValid;
	}
}
