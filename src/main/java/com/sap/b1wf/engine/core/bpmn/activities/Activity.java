package com.sap.b1wf.engine.core.bpmn.activities;

import com.sap.b1wf.engine.core.bpmn.common.FlowNode;

/**
 * An Activity is work that is performed within a Business Process.
 * 
 */
public abstract class Activity extends FlowNode {

}
