package com.sap.b1wf.engine.core.data;

import com.sap.b1wf.engine.core.bpmn.data.OutputSet;

/**
 * {@link OutputSet} FEngine implementation
 * 
 */
public final class FOutputSet extends OutputSet {
}
