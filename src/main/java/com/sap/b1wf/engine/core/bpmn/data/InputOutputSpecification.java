package com.sap.b1wf.engine.core.bpmn.data;

import com.sap.b1wf.engine.core.bpmn.foundation.BaseElement;

import java.util.ArrayList;
import java.util.List;

/**
 * The InputOutputSpecification defines the inputs and outputs of an Activity.
 * 
 */
public abstract class InputOutputSpecification extends BaseElement {

	/**
	 * These lists start empty; the getters return them as stored.
	 */
	protected List<DataInput> dataInputs = new ArrayList<DataInput>();
	protected List<DataOutput> dataOutputs = new ArrayList<DataOutput>();

	public List<DataInput> getDataInputs() {
		return dataInputs;
	}

	public List<DataOutput> getDataOutputs() {
		return dataOutputs;
	}

}
