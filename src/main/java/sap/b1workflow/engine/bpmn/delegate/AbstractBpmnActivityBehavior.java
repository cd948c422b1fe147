/*
 * Base behavior for activities whose data inputs and outputs are described by a flow node. prepare
 * opens a parameter scope on the execution and initializes the node's input and output data sets.
 * It then evaluates the input associations before the output associations, using one expression
 * manager for all of it. cleanup closes that scope, so each prepare must be matched by exactly one
 * cleanup.
 */
package sap.b1workflow.engine.bpmn.delegate;

import com.sap.b1wf.engine.script.ExpressionManager;

import java.util.List;

import sap.b1workflow.engine.bpmn.data.DataItemDefinition;
import sap.b1workflow.engine.bpmn.process.FlowNodeImpl;
import sap.b1workflow.engine.entity.bpmn.ExecutionEntity;
import sap.b1workflow.engine.script.ExpressionHelper;

public abstract class AbstractBpmnActivityBehavior extends FlowObjectActivityBehaviorImpl 
{
	/**
	 * Source of the data set definitions and association lists read during prepare.
	 */
	protected FlowNodeImpl flowNodeImpl;
	
	public AbstractBpmnActivityBehavior(FlowNodeImpl flowNodeImpl)
	{
		this.flowNodeImpl = flowNodeImpl;
	}
	/**
	 * Delegates unchanged, giving subclasses such as the task behavior a hook that still takes the
	 * default outgoing flow.
	 */
	@Override
	protected void leave(FlowObjectExecution execution) {
		super.leave(execution);
	}
	
	@Override
	public void prepare(FlowObjectExecution entity) {
		entity.pushParams();
		
		// The execution's own expression manager is used when it has one; any other execution, or
		// a null manager, gets a new one for this call.
		ExpressionManager expressionManager = null;
		if(entity instanceof ExecutionEntity){
			expressionManager = ((ExecutionEntity) entity).getExpressionManager();
		}
		if(null == expressionManager){
			expressionManager = new ExpressionManager();
		}
		List<? extends DataItemDefinition> inputSets = flowNodeImpl.getDataInputSetForRead(); 
		// Update the data input
		if (null != flowNodeImpl && null != inputSets && !inputSets.isEmpty()) {			
			ExpressionHelper.initDataSet(expressionManager, entity, inputSets);						
		}
		
		List<? extends DataItemDefinition> outputSets = flowNodeImpl.getDataOutputSetForRead();
		if (null != flowNodeImpl && null != outputSets && !outputSets.isEmpty()) {			
			ExpressionHelper.initDataSet(expressionManager, entity, outputSets);			
		}		
					
		this.evaluateDataInput(entity,expressionManager);
		this.evaluateDataOutput(entity,expressionManager);
	}
	@Override
	public void cleanup(FlowObjectExecution entity) {
		// Discards the parameter scope that prepare pushed.
		entity.popParams();
	}
	private void evaluateDataInput(FlowObjectExecution entity,ExpressionManager expressionManager)
	{
	
		List<? extends DataItemDefinition> inputSets = flowNodeImpl.getDataInputSetForRead();
		// Update the data input
		if (null != flowNodeImpl && null != flowNodeImpl.DataInputAssociations && null != inputSets && !inputSets.isEmpty()) {
			ExpressionHelper.doDataAssignment(expressionManager, entity, flowNodeImpl.DataInputAssociations, inputSets);
		}

	}
	private void evaluateDataOutput(FlowObjectExecution entity,ExpressionManager expressionManager)
	{
		List<? extends DataItemDefinition> outputSets = flowNodeImpl.getDataOutputSetForRead();
		if (null != flowNodeImpl && null != flowNodeImpl.DataOutputAssociations
				&& null != outputSets && !outputSets.isEmpty()) {			
			ExpressionHelper.doDataAssignment(expressionManager, entity, flowNodeImpl.DataOutputAssociations,outputSets);							
		}		
	}

}
