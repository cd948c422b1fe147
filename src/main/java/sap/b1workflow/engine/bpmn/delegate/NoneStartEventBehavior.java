/*
 * Keeps every inherited default, so execution passes straight to the outgoing flow.
 */
package sap.b1workflow.engine.bpmn.delegate;

public class NoneStartEventBehavior extends FlowObjectActivityBehaviorImpl{

	
}
