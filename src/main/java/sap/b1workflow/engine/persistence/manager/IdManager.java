package sap.b1workflow.engine.persistence.manager;

import sap.b1.mapping.core.PersistentObject;
import sap.b1workflow.engine.persistence.Session;

/**
 * The session that hands out the ids of the persistent objects (table SWID).
 */
public interface IdManager extends Session {

	/**
	 * The next free id of the given persistent type.
	 */
	String getNextId(Class<? extends PersistentObject> type);
}
