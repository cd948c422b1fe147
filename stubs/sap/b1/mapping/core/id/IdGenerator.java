/*
 * Stand-in for the maker's mapping library (sap.b1.mapping.core), which is not available here.
 * Written from the engine's own calls to it.
 */
package sap.b1.mapping.core.id;

import sap.b1.mapping.core.PersistentObject;

/**
 * Hands out new ids for persistent objects.
 */
public interface IdGenerator {

	/**
	 * @return a new id for an object of the given class
	 */
	String getNextId(Class<? extends PersistentObject> type);
}
