/*
 * Stand-in for the maker's mapping library (sap.b1.mapping.core), which is not available here.
 * Written from the engine's own calls to it.
 */
package sap.b1.mapping.core;

/**
 * An object mapped to a table through the getter annotations of sap.b1.mapping.core.annotation.
 * It is an interface because the entities that implement it extend other classes.
 */
public interface PersistentObject {

	String getId();

	void setId(String id);

	/**
	 * True when the next flush must write the object even if its fields look unchanged.
	 */
	boolean isForceUpdate();

	void setForceUpdate(boolean forceUpdate);
}
