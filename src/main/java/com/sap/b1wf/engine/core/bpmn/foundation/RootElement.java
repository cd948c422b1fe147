package com.sap.b1wf.engine.core.bpmn.foundation;

/**
 * All BPMN 2.0 elements that can be thought of as a root element MUST be
 * subclasses of the abstract type ROOT ELEMENT. ROOT ELEMENT is an abstract
 * type for unifying the definition of the Error, ItemDefinition, Message,
 * Process, Signal, Resource, and Global-* (Task, User Task, Manual Task, etc.)
 * elements. The purpose of the ROOT ELEMENT type is to make it easier to define
 * objects such as Definitions that can contain top-level BPMN 2.0 elements.
 * 
 */
public abstract class RootElement extends BaseElement {

}
