package com.sap.b1wf.engine.core.data;

import com.sap.b1wf.engine.core.bpmn.data.InputSet;

/**
 * {@link InputSet} FEngine implementation
 * 
 */
public final class FInputSet extends InputSet {
}
