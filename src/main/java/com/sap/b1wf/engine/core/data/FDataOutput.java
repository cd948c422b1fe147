package com.sap.b1wf.engine.core.data;

import com.sap.b1wf.engine.core.bpmn.data.DataOutput;

/**
 * {@link DataOutput} FEngine implementation
 * 
 */
public final class FDataOutput extends DataOutput {

}
