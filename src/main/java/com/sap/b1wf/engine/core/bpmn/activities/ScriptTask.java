package com.sap.b1wf.engine.core.bpmn.activities;

/**
 * A Script Task is executed by the business process engine: the engine runs
 * the script when the Task is started.
 * 
 */
public abstract class ScriptTask extends Task {

}
