/*
 * Lifecycle contract for executions: start, end and terminate, none taking arguments.
 */
package com.sap.b1wf.engine.bpmn;

public interface ExecutionBehavior {
	public void start();
	public void end();
	public void terminate();
}
