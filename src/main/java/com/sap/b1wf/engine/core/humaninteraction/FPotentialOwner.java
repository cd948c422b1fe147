/*
 * Potential owner that can only be built from a resource, which is passed to the parent
 * constructor; declaring this constructor removes the implicit no-argument one.
 */
package com.sap.b1wf.engine.core.humaninteraction;

import com.sap.b1wf.engine.core.bpmn.common.Resource;
import com.sap.b1wf.engine.core.bpmn.humaninteraction.PotentialOwner;

/**
 * {@link PotentialOwner} FEngine implementation
 * 
 */
public final class FPotentialOwner extends PotentialOwner {

	public FPotentialOwner(Resource resource) {
		super(resource);
	}
}
