package sap.b1workflow.engine.bpmn.behavior;

import sap.b1workflow.engine.bpmn.delegate.FlowObjectActivityBehaviorImpl;

/**
 * Base of the gateway behaviors. Executing a gateway leaves it; subclasses choose the flows in
 * leave. The parser sets a gateway's direction on the gateway itself, so a behavior gives
 * Unspecified.
 */
public abstract class GatewayBehavior extends FlowObjectActivityBehaviorImpl {

	public GatewayDirection getDirection() {
		return GatewayDirection.Unspecified;
	}
}
