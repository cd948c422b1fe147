package com.sap.b1wf.engine.core.bpmn.events;

import com.sap.b1wf.engine.core.bpmn.common.FlowNode;

/**
 * The End Event indicates where a Process will end.
 * 
 */
public abstract class EndEvent extends FlowNode {

}
