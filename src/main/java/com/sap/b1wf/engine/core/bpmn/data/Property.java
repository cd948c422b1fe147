package com.sap.b1wf.engine.core.bpmn.data;

/**
 * A Property holds data of a Process or an Activity.
 * 
 */
public abstract class Property extends ItemAwareElement {

}
