/*
 * Item-aware data object with a collection flag that, unlike DataOutput's, defaults to true.
 */
package com.sap.b1wf.engine.core.bpmn.data;

public abstract class DataObject extends ItemAwareElement {

	protected boolean isCollection = true;

	public boolean isCollection() {
		return isCollection;
	}

	public void setCollection(boolean isCollection) {
		this.isCollection = isCollection;
	}

}
