/*
 * Final item definition that adds a B1Object flag, false by default, and a structure reference
 * string.
 */
package com.sap.b1wf.engine.core.common;

import com.sap.b1wf.engine.core.bpmn.common.ItemDefinition;

public final class FItemDefinition extends ItemDefinition {

	/**
	 * Indicate this FItemDefinition is a B1Object.
	 */
	private boolean isB1Object = false;
	/**
	 * Private to this class, so only these accessors read or write it; it starts null until
	 * setStructureRef is called.
	 */
	private String structureRef;

	public boolean isB1Object() {
		return isB1Object;
	}

	public void setB1Object(boolean isB1Object) {
		this.isB1Object = isB1Object;
	}

	public String getStructureRef() {
		return structureRef;
	}

	public void setStructureRef(String structureRef) {
		this.structureRef = structureRef;
	}

}
