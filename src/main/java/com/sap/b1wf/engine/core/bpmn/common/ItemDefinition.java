package com.sap.b1wf.engine.core.bpmn.common;

import com.sap.b1wf.engine.core.bpmn.foundation.RootElement;

/**
 * An ItemDefinition defines the structure of the items that data elements
 * hold.
 * 
 */
public abstract class ItemDefinition extends RootElement {

}
