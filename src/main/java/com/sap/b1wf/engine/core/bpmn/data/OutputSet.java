package com.sap.b1wf.engine.core.bpmn.data;

import com.sap.b1wf.engine.core.bpmn.foundation.BaseElement;

/**
 * A set of the data outputs of the InputOutputSpecification.
 * 
 */
public abstract class OutputSet extends BaseElement {

}
