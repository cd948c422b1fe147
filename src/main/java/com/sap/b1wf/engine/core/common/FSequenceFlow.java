/*
 * Final sequence flow whose constructor only records the inherited tag id and name.
 */
package com.sap.b1wf.engine.core.common;

import com.sap.b1wf.engine.core.bpmn.common.SequenceFlow;

public final class FSequenceFlow extends SequenceFlow {

	public FSequenceFlow(String tagId, String tagName) {
		this.tagId = tagId;
		this.tagName = tagName;
	}

}
