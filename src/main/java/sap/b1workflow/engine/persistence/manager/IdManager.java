package sap.b1workflow.engine.persistence.manager;

import sap.b1workflow.engine.persistence.Session;

/**
 * The session that hands out the ids of the persistent objects (table SWID).
 */
public interface IdManager extends Session {
}
