package com.sap.b1wf.engine.core.bpmn.humaninteraction;

import com.sap.b1wf.engine.core.bpmn.common.Resource;

/**
 * Potential Owners are a special type of human performer The Performer element
 * MAY include multiple "PotentialOwner" elements directly in its definition.
 * 
 */
public abstract class PotentialOwner extends HumanPerformer {

	/**
	 * Passes the resource up through HumanPerformer to ResourceRole.
	 */
	public PotentialOwner(Resource resource) {
		super(resource);
	}
}
