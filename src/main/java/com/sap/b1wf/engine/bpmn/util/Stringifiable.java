package com.sap.b1wf.engine.bpmn.util;

/**
 * An object that is stored as text (its toString) and rebuilt from it.
 */
public interface Stringifiable {

	@Override
	String toString();

	/**
	 * Fills this object from text made by toString.
	 */
	void fromString(String serialized);
}
