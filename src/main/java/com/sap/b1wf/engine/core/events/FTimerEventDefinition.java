package com.sap.b1wf.engine.core.events;

import com.sap.b1wf.engine.core.bpmn.events.TimerEventDefinition;

/**
 * {@link TimerEventDefinition} FEngine implementation
 * 
 */
public final class FTimerEventDefinition extends TimerEventDefinition {
}
