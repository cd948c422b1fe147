/*
 * Final end event whose constructor sets only its inherited tag id and name.
 */
package com.sap.b1wf.engine.core.bpmn.events;

public final class FEndEvent extends EndEvent {

	public FEndEvent(String tagId, String tagName) {
		this.tagId = tagId;
		this.tagName = tagName;

	}

}
