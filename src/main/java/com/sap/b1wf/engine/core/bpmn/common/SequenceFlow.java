package com.sap.b1wf.engine.core.bpmn.common;

/**
 * A Sequence Flow is used to show the order of Flow Elements in a Process.
 * 
 */
public abstract class SequenceFlow extends FlowElement {

}
