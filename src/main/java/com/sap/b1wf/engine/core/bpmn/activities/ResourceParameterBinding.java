package com.sap.b1wf.engine.core.bpmn.activities;

/**
 * Binds a parameter of the role's Resource to an expression; the parameter
 * reference and the expression are kept by the older binding.
 * 
 */
public class ResourceParameterBinding extends
		sap.b1workflow.engine.resource.b1.ResourceParameterBinding {

}
