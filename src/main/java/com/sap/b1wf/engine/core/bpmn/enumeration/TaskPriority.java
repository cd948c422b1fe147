package com.sap.b1wf.engine.core.bpmn.enumeration;

/**
 * Priority of a human task; the work list stores it in OWLS.Priority.
 */
public enum TaskPriority {
	Low("L"),
	Medium("M"),
	High("H");

	final String id;

	TaskPriority(String id) {
		this.id = id;
	}

	/**
	 * Yields the one-letter code stored in the database, e.g. Medium gives M.
	 */
	@Override
	public String toString() {
		return id;
	}
}
