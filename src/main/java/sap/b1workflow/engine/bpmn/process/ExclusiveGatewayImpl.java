/*
 * Gateway with the fixed element tag "exclusiveGateway"; direction and behavior are set through
 * GatewayImpl.
 */
package sap.b1workflow.engine.bpmn.process;

import sap.b1workflow.engine.bpmn.BpmnElementContainer;

public class ExclusiveGatewayImpl extends GatewayImpl {

	public ExclusiveGatewayImpl(String id, BpmnElementContainer parent) {
		super(id, "exclusiveGateway", parent);
	}

}
