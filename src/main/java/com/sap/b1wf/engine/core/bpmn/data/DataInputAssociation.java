package com.sap.b1wf.engine.core.bpmn.data;

import sap.b1workflow.engine.bpmn.data.DataIOAssociationDefinition;

/**
 * The DataInputAssociation maps data into the inputs of an Activity. The source, the target and
 * the assignments are kept by the older association definition.
 * 
 */
public abstract class DataInputAssociation extends DataIOAssociationDefinition {

	public DataInputAssociation() {
		super(null, "dataInputAssociation", null);
	}

}
