/*
 * Concrete, non-extendable resource role that only forwards the given Resource to ResourceRole's
 * constructor.
 */
package com.sap.b1wf.engine.core.activities;

import com.sap.b1wf.engine.core.bpmn.activities.ResourceRole;
import com.sap.b1wf.engine.core.bpmn.common.Resource;

public final class FResourceRole extends ResourceRole {

	public FResourceRole(Resource resource) {
		super(resource);
	}

}
