package com.sap.b1wf.engine.core.bpmn.common;

import sap.b1workflow.engine.resource.ResourceParameterDefinition;

/**
 * A ResourceParameter is a parameter of a Resource; its id, name, type and
 * required flag are those of the older parameter definition.
 * 
 */
public abstract class ResourceParameter extends ResourceParameterDefinition {

}
