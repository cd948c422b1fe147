/*
 * Base for gateways: a flow object with a gateway direction, set directly or copied from the
 * behavior that is attached.
 */
package sap.b1workflow.engine.bpmn.process;

import sap.b1workflow.engine.bpmn.BpmnElementContainer;
import sap.b1workflow.engine.bpmn.BpmnGateway;
import sap.b1workflow.engine.bpmn.behavior.GatewayBehavior;
import sap.b1workflow.engine.bpmn.behavior.GatewayDirection;

public class GatewayImpl extends FlowObjectImpl implements BpmnGateway {
	
	protected GatewayDirection direction;

	public GatewayImpl(String id, String elementTag, BpmnElementContainer parent) {
		super(id, elementTag, parent);
	}

	@Override
	public GatewayDirection getGatewayDirection() {
		return direction;
	}

	public void setGatewayDirection(GatewayDirection direction) {
		this.direction = direction;
	}

	/**
	 * The behavior is stored as the flow-object behavior. A non-null behavior overwrites the
	 * direction with its own, and a null one clears the behavior but keeps the old direction; a
	 * later setGatewayDirection overrides either.
	 */
	public void setGatewayBehavior(GatewayBehavior behav) {
		flowObjBehavior = behav;
		if (null != behav)
			direction = behav.getDirection();
	}
}
