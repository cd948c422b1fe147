package com.sap.b1wf.engine.core.bpmn.humaninteraction;

import com.sap.b1wf.engine.core.bpmn.activities.Task;

/**
 * A Manual Task is a Task that is used to model work that is expected to be
 * performed by a person with no software system aiding in its execution.
 * 
 * 
 */
public abstract class ManualTask extends Task {

}
