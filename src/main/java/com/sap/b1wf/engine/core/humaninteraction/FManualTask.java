package com.sap.b1wf.engine.core.humaninteraction;

import com.sap.b1wf.engine.core.bpmn.humaninteraction.ManualTask;

/**
 * {@link ManualTask} FEngine implementation
 * 
 */
public final class FManualTask extends ManualTask {

}
