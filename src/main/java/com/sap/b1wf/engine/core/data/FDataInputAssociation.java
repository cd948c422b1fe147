package com.sap.b1wf.engine.core.data;

import com.sap.b1wf.engine.core.bpmn.data.DataInputAssociation;

/**
 * {@link DataInputAssociation} FEngine implementation
 * 
 */
public final class FDataInputAssociation extends DataInputAssociation {
}
