package com.sap.b1wf.engine.core.bpmn.foundation;

import sap.b1workflow.engine.bpmn.process.BaseElementImpl;

/**
 * BaseElement is the abstract super class for most BPMN 2.0 elements. It
 * builds on the older element base, so every element of this model is also a
 * BpmnBaseElement. The tag fields hold the id and name of the element's tag in
 * the BPMN file.
 * 
 */
public abstract class BaseElement extends BaseElementImpl {

	protected String tagId;
	protected String tagName;

	/**
	 * Subclasses whose constructor takes the tag fill them themselves; the others get them
	 * through the setters. The older id, tag and parent start as null.
	 */
	public BaseElement() {
		super(null, null, null);
	}

	public String getTagId() {
		return tagId;
	}

	public void setTagId(String tagId) {
		this.tagId = tagId;
	}

	public void setTagName(String tagName) {
		this.tagName = tagName;
	}

}
