package com.sap.b1wf.engine.core.bpmn.events;

/**
 * A Terminate End Event ends all activities of the Process at once.
 * 
 */
public abstract class TerminateEventDefinition extends EventDefinition {

}
