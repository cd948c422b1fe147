package com.sap.b1wf.engine.core.gateways;

import com.sap.b1wf.engine.core.bpmn.gateways.ExclusiveGateway;

/**
 * {@link ExclusiveGateway} FEngine implementation
 * 
 */
public final class FExclusiveGateway extends ExclusiveGateway {
}
