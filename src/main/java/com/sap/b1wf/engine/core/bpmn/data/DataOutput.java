/*
 * Data output that records whether it is a collection (false by default) and which output sets
 * refer to it.
 */
package com.sap.b1wf.engine.core.bpmn.data;

import java.util.ArrayList;
import java.util.List;

public class DataOutput extends ItemAwareElement {

	protected boolean isCollection = false;
	/**
	 * The wildcard type accepts a list of any OutputSet subtype, but through this type callers can
	 * add nothing except null.
	 */
	protected List<? extends OutputSet> outputSetRefs = new ArrayList<OutputSet>();

	public boolean isCollection() {
		return isCollection;
	}

	public void setCollection(boolean isCollection) {
		this.isCollection = isCollection;
	}

	public List<? extends OutputSet> getOutputSetRefs() {
		return outputSetRefs;
	}

	public void setOutputSetRefs(List<? extends OutputSet> outputSetRefs) {
		this.outputSetRefs = outputSetRefs;
	}

}
