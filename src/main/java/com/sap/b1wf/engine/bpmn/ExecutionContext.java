package com.sap.b1wf.engine.bpmn;

import com.sap.b1wf.engine.bpmn.util.Stack;
import com.sap.b1wf.engine.bpmn.util.VariableContainer;

/**
 * Holds process-wide data objects plus input/output containers scoped by push and pop.
 */
public abstract class ExecutionContext implements Stack {

	private java.util.Stack<VariableContainer> inputStack = new java.util.Stack<VariableContainer>();
	private java.util.Stack<VariableContainer> outputStack = new java.util.Stack<VariableContainer>();
	
	protected ExecutionContext parentContext = null;
	
	
    protected VariableContainer dataObjects = new VariableContainer();
    /**
     * Null until the first push; getInputObject and getOutputObject throw NullPointerException
     * before that or after the last pop.
     */
    protected VariableContainer inputObjects = null;
    protected VariableContainer outputObjects = null;

    public ExecutionContext() {
    }

    public void setParentContext(ExecutionContext ctx) {
    	this.parentContext = ctx;
    }
    
    /**
     * Get the 'input' that was set
     * when a thread was initiated.
     * @param inputName the input name
     * @return variable value
     */
    public Object getInputObject(String inputName) {
        Object val = null;
        if(this.inputObjects.hasVariable(inputName))
        	val = this.inputObjects.getVariable(inputName);
        return val;
    }

    /**
     * Get the 'ouput' that was set
     * when a thread was completed.
     * @param outputName the output name
     * @return variable value
     */
    public Object getOutputObject(String outputName) {
        Object val = null;
        if(this.outputObjects.hasVariable(outputName))
        	val = this.outputObjects.getVariable(outputName);
        return val;
    }
    
    /**
     * Get the variable that could be used
     * during the whole process execution
     * @param name the variable name
     * @return variable value
     */
    public Object getDataObject(String name) {
        Object val = null;
    	if(this.dataObjects.hasVariable(name))
    		val = this.dataObjects.getVariable(name);
    	return val;
    }
    
    /**
     * Saves the current input/output pair only if one exists, then starts an empty pair. The first
     * push saves nothing, so three pushes leave two saved pairs.
     */
    @Override
    public void push() {
        if(null != this.inputObjects){
    		this.inputStack.push(this.inputObjects);
    		this.outputStack.push(this.outputObjects);
        }
    	this.inputObjects = new VariableContainer();
    	this.outputObjects = new VariableContainer();
    }

    /**
     * Restores the last saved pair; with nothing saved it clears both to null. Both stacks are
     * always pushed and popped together, so they stay the same size.
     */
    @Override
    public void pop() {
    	if(inputStack.size() <= 0){
    		this.inputObjects = null;
    		this.outputObjects = null;
    	}else{
    		this.inputObjects = inputStack.pop();
    		this.outputObjects = this.outputStack.pop();
    	}
    }
}
