package com.sap.b1wf.engine.core.humaninteraction;

import com.sap.b1wf.engine.core.bpmn.humaninteraction.UserTask;

/**
 * {@link UserTask} FEngine implementation
 * 
 */
public final class FUserTask extends UserTask {
}
