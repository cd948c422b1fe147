package com.sap.b1wf.engine.core.bpmn.data;

import com.sap.b1wf.engine.core.bpmn.foundation.BaseElement;

import sap.b1workflow.engine.bpmn.data.DataItemDefinition;

/**
 * Elements that hold or convey items: data objects, inputs, outputs and
 * properties. The item subject is kept as the older DataItemDefinition keeps
 * it.
 * 
 */
public abstract class ItemAwareElement extends BaseElement implements
		DataItemDefinition {

	protected String itemSubjectRef;

	@Override
	public String getItemSubjectRef() {
		return itemSubjectRef;
	}

	@Override
	public void setItemSubjectRef(String itemSubjectRef) {
		this.itemSubjectRef = itemSubjectRef;
	}

}
