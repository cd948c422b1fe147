package com.sap.b1wf.engine.core.bpmn.data;

import sap.b1workflow.engine.bpmn.data.DataIOAssociationDefinition;

/**
 * The DataOutputAssociation maps the outputs of an Activity to data. The source, the target and
 * the assignments are kept by the older association definition.
 * 
 */
public abstract class DataOutputAssociation extends DataIOAssociationDefinition {

	public DataOutputAssociation() {
		super(null, "dataOutputAssociation", null);
	}

}
