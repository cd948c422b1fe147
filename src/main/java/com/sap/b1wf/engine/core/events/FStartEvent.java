/*
 * Lets a start event carry a data object as its start parameter, which stays null until
 * setStartParam is called.
 */
package com.sap.b1wf.engine.core.events;

import com.sap.b1wf.engine.core.bpmn.data.DataObject;
import com.sap.b1wf.engine.core.bpmn.events.StartEvent;

/**
 * {@link StartEvent} FEngine implementation
 * 
 */
public final class FStartEvent extends StartEvent {
	private DataObject startParam;

	public DataObject getStartParam() {
		return startParam;
	}

	public void setStartParam(DataObject startParam) {
		this.startParam = startParam;
	}
}
