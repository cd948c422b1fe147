package com.sap.b1wf.engine.core.bpmn.gateways;

import com.sap.b1wf.engine.core.bpmn.common.FlowNode;

/**
 * A Parallel Gateway creates parallel paths (fork) and synchronizes them
 * (join).
 * 
 */
public abstract class ParallelGateway extends FlowNode {

}
