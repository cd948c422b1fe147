/*
 * Gives a BPMN execution access to its variables. Data objects live in one scope, shared through a
 * container process instance when one is set. Input and output parameters live in a current pair
 * of scopes that pushParams and popParams manage like frames on two parallel stacks. pushParams
 * must run before the parameter getters and setters, because the current pair is null until then.
 * Setters only change variables that already exist in the target scope.
 */
package sap.b1workflow.engine.entity;

import java.util.Stack;

import sap.b1.log.LogHelper;
import sap.b1workflow.engine.bpmn.BpmnProcessInstance;
import sap.b1workflow.engine.bpmn.delegate.ExecutionVariableContext;
import sap.b1workflow.engine.bpmn.delegate.ExecutionVariableScope;

public class ExecutionVariableContextImpl implements ExecutionVariableContext {
	private final static Class<?> CLS = ExecutionVariableContextImpl.class;
	/**
	 * Used only when no container is set, or when the container is this same object.
	 */
	ExecutionVariableScopeImpl dataObjectVars = new ExecutionVariableScopeImpl();
	/**
	 * These stacks hold the saved outer frames, while the current frame is kept in the two fields
	 * below. Both stacks are always pushed and popped together, so their sizes stay equal.
	 */
	Stack<ExecutionVariableScope> inputParams = new Stack<ExecutionVariableScope>();
	Stack<ExecutionVariableScope> outputParams = new Stack<ExecutionVariableScope>();
	ExecutionVariableScopeImpl inputParamVars = null;
	ExecutionVariableScopeImpl outputParamVars = null;
	protected BpmnProcessInstance dataObjectContainer = null;

	public void SetDataObjectContainer(BpmnProcessInstance dataObjContainer){
		this.dataObjectContainer = dataObjContainer;
	}

	@Override
	public ExecutionVariableScope getDataObjectVars() {
		// The identity check stops a container that is this same object from calling back into
		// itself without end.
		if(null != dataObjectContainer && this != dataObjectContainer){
			return dataObjectContainer.getDataObjectVars();
		}
		return dataObjectVars;
	}

	@Override
	public ExecutionVariableScope getInputParamVars() {
		return inputParamVars;
	}

	@Override
	public ExecutionVariableScope getOutputParamVars() {
		return outputParamVars;
	}

	/**
	 * Needs a current frame from pushParams. It returns null both for a missing name and for a
	 * stored null.
	 */
	public Object getDataInput(String strInputParaName) {
		LogHelper.getInstance().logDebug(CLS, "getDataInput", "getDataInput(" + strInputParaName + ")");
		if(getInputParamVars().hasVariable(strInputParaName ))
			return getInputParamVars().getVariable(strInputParaName);
		else
			return null;
	}

	public Object getDataOutput(String strParaName) {
		LogHelper.getInstance().logDebug(ExecutionVariableContextImpl.class, "getDataOutput", "calling getDataOutput(%s)\n",strParaName);
		if(getOutputParamVars().hasVariable(strParaName)){
			Object oResult = getOutputParamVars().getVariable(strParaName);
			LogHelper.getInstance().logDebug(ExecutionVariableContextImpl.class, "getDataOutput", "Found it, return value is %s\n",oResult);
			return oResult;
		}else
			return null;
	}

	/**
	 * Ignores names not already declared in the output scope. It passes a null item subject, so
	 * the scope's setVariable can only update an existing key.
	 */
	public void setDataOutput(String strParaName, Object value) {
		if(getOutputParamVars().hasVariable(strParaName))
			getOutputParamVars().setVariable(strParaName, null, value);
	}

	public Object getDataObject(String strParaName){
		if(getDataObjectVars().hasVariable(strParaName)){
			// Logs at info level, and the lookup happens twice: once for the log line and once for
			// the return.
			LogHelper.getInstance().logInfo(ExecutionVariableContextImpl.class, "getDataObject","!!!DEBUG: In getDataObject(%s)=%s\n",strParaName,getDataObjectVars().getVariable(strParaName));
			return getDataObjectVars().getVariable(strParaName);
		}
		else{
			LogHelper.getInstance().logInfo(ExecutionVariableContextImpl.class, "getDataObject","!!!DEBUG: In getDataObject(%s), can't find it\n",strParaName);
			return null;
		}
	}

	/**
	 * Like setDataOutput, this only overwrites a data object that already exists.
	 */
	public void setDataObject(String strParaName, Object value) {
		if(getDataObjectVars().hasVariable(strParaName))
			getDataObjectVars().setVariable(strParaName, null, value);
	}

	@Override
	public void pushParams() {
		// On the first call there is no current frame, so nothing is saved. For example, two
		// pushes leave one saved frame and a fresh current pair.
		if(null != this.getInputParamVars()){
			inputParams.push(getInputParamVars());
			outputParams.push(getOutputParamVars());
		}
		inputParamVars = new ExecutionVariableScopeImpl();
		outputParamVars = new ExecutionVariableScopeImpl();
	}

	@Override
	public void popParams() {
		// Empties the current frame's scopes before dropping them, so any other holder of those
		// scope objects sees them empty.
		if(null != inputParamVars){
			inputParamVars.removeAllVariables();
			outputParamVars.removeAllVariables();
		}
		// When nothing is saved, the context returns to its state before any push, with both
		// current scopes null. For example, after push, push, pop, pop, the first pop restores the
		// first frame and the second pop sets both to null.
		if(0 == inputParams.size()){
			inputParamVars = null;
			outputParamVars = null;
		}else{
			inputParamVars =(ExecutionVariableScopeImpl) inputParams.pop();
			outputParamVars = (ExecutionVariableScopeImpl) outputParams.pop();
		}
	}
}
