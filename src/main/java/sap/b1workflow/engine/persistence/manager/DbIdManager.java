package sap.b1workflow.engine.persistence.manager;

import sap.b1workflow.engine.persistence.AbstractManager;

/**
 * Keeps the next ids in table SWID of the common database.
 */
public class DbIdManager extends AbstractManager implements IdManager {

	public DbIdManager() {
		super();
	}
}
