/*
 * Abstract base for task definitions. It passes the id, element tag and parent to FlowNodeImpl and
 * adds a key string.
 */
package sap.b1workflow.engine.bpmn.activity;

import sap.b1workflow.engine.bpmn.BpmnElementContainer;
import sap.b1workflow.engine.bpmn.process.FlowNodeImpl;

/**
 * Base class of BPMN task definitions.
 */
public abstract class TaskDefinition extends FlowNodeImpl  {
	
	/**
	 * Stays null until setKey is called.
	 */
	protected String key;
 
	public TaskDefinition(String id, String elementTag, BpmnElementContainer parent) {
		super(id, elementTag, parent);
	}

	public String getKey() {
		return key;
	}
	
	public void setKey(String key) {
		this.key = key;
	}
}
