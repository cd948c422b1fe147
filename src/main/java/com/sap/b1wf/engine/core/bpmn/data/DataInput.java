package com.sap.b1wf.engine.core.bpmn.data;

import sap.b1workflow.engine.bpmn.BpmnDataInputDef;

/**
 * A Data Input is a declaration that a particular kind of data will be used as
 * input of the InputOutputSpecification.
 * 
 */
public class DataInput extends ItemAwareElement implements BpmnDataInputDef {

}
