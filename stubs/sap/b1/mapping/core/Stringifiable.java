/*
 * Stand-in for the maker's mapping library (sap.b1.mapping.core), which is not available here.
 * Written from the engine's own calls to it.
 */
package sap.b1.mapping.core;

/**
 * An object that is stored as text and rebuilt from it.
 */
public interface Stringifiable {

	String toSerializedString();

	/**
	 * Fills this object from text made by toSerializedString.
	 */
	void fromSerializedString(String serialized);
}
