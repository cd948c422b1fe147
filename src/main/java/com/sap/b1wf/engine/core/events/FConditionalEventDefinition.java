/*
 * Adds a multiInst flag to the conditional event definition; the flag is false until setMultiInst
 * is called.
 */
package com.sap.b1wf.engine.core.events;

import com.sap.b1wf.engine.core.bpmn.events.ConditionalEventDefinition;

/**
 * {@link ConditionalEventDefinition} FEngine implementation
 * 
 */
public final class FConditionalEventDefinition extends ConditionalEventDefinition {
	
	private boolean multiInst;

	public boolean isMultiInst() {
		return multiInst;
	}
	public void setMultiInst(boolean multiInst) {
		this.multiInst = multiInst;
	}
	
}
