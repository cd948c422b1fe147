package com.sap.b1wf.engine.core.gateways;

import com.sap.b1wf.engine.core.bpmn.gateways.ParallelGateway;

/**
 * {@link ParallelGateway} FEngine implementation
 * 
 */
public final class FParallelGateway extends ParallelGateway {	
}
