package sap.b1workflow.engine.persistence.manager;

import sap.b1workflow.engine.persistence.AbstractManager;

/**
 * Finds and stores deployed resources (table SWRS).
 */
public class ResourceManager extends AbstractManager {

	public ResourceManager() {
		super();
	}
}
