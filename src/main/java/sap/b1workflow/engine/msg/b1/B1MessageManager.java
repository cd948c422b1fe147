package sap.b1workflow.engine.msg.b1;

import sap.b1workflow.engine.persistence.AbstractManager;

/**
 * Data access for the ERP's messages (SWFQ, history AWFQ). GenericManagerFactory makes one per
 * request through the public no-argument constructor.
 */
public class B1MessageManager extends AbstractManager {

	public B1MessageManager() {
		super();
	}
}
