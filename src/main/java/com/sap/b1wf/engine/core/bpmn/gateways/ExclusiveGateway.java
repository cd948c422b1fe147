package com.sap.b1wf.engine.core.bpmn.gateways;

import com.sap.b1wf.engine.core.bpmn.common.FlowNode;

/**
 * A diverging Exclusive Gateway creates alternative paths: only one of its
 * outgoing Sequence Flows is taken.
 * 
 */
public abstract class ExclusiveGateway extends FlowNode {

}
