package com.sap.b1wf.engine.core.data;

import com.sap.b1wf.engine.core.bpmn.data.DataOutputAssociation;

/**
 * {@link DataOutputAssociation} FEngine implementation
 * 
 */
public final class FDataOutputAssociation extends DataOutputAssociation {

}
