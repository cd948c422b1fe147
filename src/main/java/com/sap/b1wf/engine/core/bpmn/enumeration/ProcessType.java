package com.sap.b1wf.engine.core.bpmn.enumeration;

/**
 * The BPMN processType of a Process: None, Public or Private.
 */
public enum ProcessType {
	None, Public, Private
}
