package com.sap.b1wf.engine.core.bpmn.process;

import com.sap.b1wf.engine.core.bpmn.activities.ResourceRole;
import com.sap.b1wf.engine.core.bpmn.common.Resource;

/**
 * A performer defines the runtime participant(s) who is responsible for
 * performing a task.
 * 
 */
public abstract class Performer extends ResourceRole {

	/**
	 * Passes the resource up to ResourceRole, which stores it as resourceRef.
	 */
	public Performer(Resource resource) {
		super(resource);
	}

}
