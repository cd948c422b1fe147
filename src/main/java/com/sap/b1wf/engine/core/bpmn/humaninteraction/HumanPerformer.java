package com.sap.b1wf.engine.core.bpmn.humaninteraction;

import com.sap.b1wf.engine.core.bpmn.common.Resource;
import com.sap.b1wf.engine.core.bpmn.process.Performer;

/**
 * A human performer is a performer that is a people, such as the actual
 * performer or owner of an Activity.
 * 
 */
public abstract class HumanPerformer extends Performer {

	/**
	 * Passes the resource up to ResourceRole, which stores it as resourceRef.
	 */
	public HumanPerformer(Resource resource) {
		super(resource);
	}
}
