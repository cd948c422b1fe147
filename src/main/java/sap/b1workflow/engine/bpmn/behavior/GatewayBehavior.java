package sap.b1workflow.engine.bpmn.behavior;

import sap.b1workflow.engine.bpmn.delegate.FlowObjectActivityBehaviorImpl;

/**
 * Base of the gateway behaviors. Executing a gateway leaves it; subclasses choose the flows in
 * leave. The direction is Unspecified until set.
 */
public abstract class GatewayBehavior extends FlowObjectActivityBehaviorImpl {

	protected GatewayDirection direction = GatewayDirection.Unspecified;

	public GatewayDirection getDirection() {
		return direction;
	}

	public void setDirection(GatewayDirection direction) {
		this.direction = direction;
	}
}
