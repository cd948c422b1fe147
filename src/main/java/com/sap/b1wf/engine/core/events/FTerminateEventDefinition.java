/*
 * Terminate event definition whose only addition is a constructor that assigns the inherited tag
 * id.
 */
package com.sap.b1wf.engine.core.events;

import com.sap.b1wf.engine.core.bpmn.events.TerminateEventDefinition;

/**
 * {@link TerminateEventDefinition} FEngine implementation
 * 
 */
public final class FTerminateEventDefinition extends TerminateEventDefinition {

	public FTerminateEventDefinition(String tagId) {
		this.tagId = tagId;
	}	
}
