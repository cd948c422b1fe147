package com.sap.b1wf.engine.core.bpmn.events;

/**
 * A Conditional Event triggers when its condition becomes true.
 * 
 */
public abstract class ConditionalEventDefinition extends EventDefinition {

}
