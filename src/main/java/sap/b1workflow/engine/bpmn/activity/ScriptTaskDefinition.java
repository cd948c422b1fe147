/*
 * Script task definition holding the script text and its format. The format is set in the
 * constructor.
 */
package sap.b1workflow.engine.bpmn.activity;

import sap.b1workflow.engine.bpmn.BpmnElementContainer;

public class ScriptTaskDefinition extends TaskDefinition {
	
	/**
	 * Script text that ScriptTaskActivityBehavior evaluates. While it is null, nothing is
	 * evaluated.
	 */
	public String Script;
	
	/**
	 * Format of the script; defaults to JavaScript.
	 */
	public String ScriptFormat ;

	public ScriptTaskDefinition(String id, BpmnElementContainer parent) {
		super(id, "scriptTask", parent);
		ScriptFormat = "text/javascript";
	}
}
