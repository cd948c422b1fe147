package com.sap.b1wf.engine.core.data;

import com.sap.b1wf.engine.core.bpmn.data.DataInput;

/**
 * {@link DataInput} FEngine implementation
 * 
 */
public final class FDataInput extends DataInput {

}
