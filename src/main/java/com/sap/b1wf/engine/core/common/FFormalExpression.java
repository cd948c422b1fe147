/*
 * Final formal expression built from its text and, optionally, a tag id.
 */
package com.sap.b1wf.engine.core.common;

import com.sap.b1wf.engine.core.bpmn.common.FormalExpression;

public final class FFormalExpression extends FormalExpression {

	public FFormalExpression(String tagId, String text) {
		this.tagId = tagId;
		this.text = text;
	}

	/**
	 * Sets only the text; tagId is not assigned here.
	 */
	public FFormalExpression(String text) {
		this.text = text;
	}

}
