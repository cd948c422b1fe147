package com.sap.b1wf.engine.core.bpmn.events;

import com.sap.b1wf.engine.core.bpmn.common.FlowNode;

/**
 * The Start Event indicates where a particular Process will start.
 * 
 */
public abstract class StartEvent extends FlowNode {

}
