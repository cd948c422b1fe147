package com.sap.b1wf.engine.bpmn.util;

/**
 * A scope that can be saved and restored: push opens a new level, pop returns to the one before.
 */
public interface Stack {
	void push();
	void pop();
}
