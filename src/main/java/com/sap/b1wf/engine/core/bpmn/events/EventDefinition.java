package com.sap.b1wf.engine.core.bpmn.events;

import com.sap.b1wf.engine.core.bpmn.foundation.RootElement;

import sap.b1workflow.engine.bpmn.BpmnEventDefinition;

/**
 * Event Definitions refer to the triggers of Catch Events and the results of
 * Throw Events.
 * 
 */
public abstract class EventDefinition extends RootElement implements
		BpmnEventDefinition {

}
