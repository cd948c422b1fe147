package com.sap.b1wf.engine.core.bpmn.common;

/**
 * The FlowNode element is used to provide a single element as the source and
 * target Sequence Flow associations, instead of the individual associations of
 * the elements that can connect to Sequence Flows.
 * 
 */
public abstract class FlowNode extends FlowElement {

}
