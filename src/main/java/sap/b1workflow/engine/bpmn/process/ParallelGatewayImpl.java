/*
 * Gateway with the fixed element tag "parallelGateway"; direction and behavior are set through
 * GatewayImpl.
 */
package sap.b1workflow.engine.bpmn.process;

import sap.b1workflow.engine.bpmn.BpmnElementContainer;

public class ParallelGatewayImpl extends GatewayImpl {

	public ParallelGatewayImpl(String id, BpmnElementContainer parent) {
		super(id, "parallelGateway", parent);
	}

}
