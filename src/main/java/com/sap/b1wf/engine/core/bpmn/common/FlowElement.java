package com.sap.b1wf.engine.core.bpmn.common;

import com.sap.b1wf.engine.core.bpmn.foundation.BaseElement;

/**
 * The FlowElement class is the abstract super class for BPMN 2.0 elements that
 * are contained inside a flow element container (Process and Sub-Process). It
 * is only possible to use objects that are sub-classed from FlowElement inside
 * FlowElements containers. The FlowElement is also able to define a set of
 * Properties that can be used in a Process execution. The Property describes
 * the properties a FlowElement has. These properties might be used by the
 * process engine to decide, for example, how to execute this node.
 * 
 */
public abstract class FlowElement extends BaseElement {

}
