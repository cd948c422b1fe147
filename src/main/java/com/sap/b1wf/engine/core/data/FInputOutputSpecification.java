/*
 * Adds lookups of a data input or a data output by tag id, scanning the inherited lists.
 */
package com.sap.b1wf.engine.core.data;

import com.sap.b1wf.engine.core.bpmn.data.DataInput;
import com.sap.b1wf.engine.core.bpmn.data.DataOutput;
import com.sap.b1wf.engine.core.bpmn.data.InputOutputSpecification;
import com.sap.b1wf.engine.core.bpmn.data.ItemAwareElement;

/**
 * {@link InputOutputSpecification} FEngine implementation
 * 
 */
public final class FInputOutputSpecification extends InputOutputSpecification {
	/**
	 * Tag ids match ignoring case; returns the first match in list order, or null when none
	 * matches or tagId is null.
	 */
	public ItemAwareElement getDataOutput(String tagId) {
		for (DataOutput dataOutput : this.getDataOutputs())
			if (dataOutput.getTagId().equalsIgnoreCase(tagId))
				return dataOutput;
		return null;
	}

	public ItemAwareElement getDataInput(String tagId) {
		for (DataInput dataInput : this.getDataInputs())
			if (dataInput.getTagId().equalsIgnoreCase(tagId))
				return dataInput;
		return null;
	}
}
