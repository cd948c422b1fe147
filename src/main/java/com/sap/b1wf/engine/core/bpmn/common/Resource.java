package com.sap.b1wf.engine.core.bpmn.common;

import sap.b1workflow.engine.resource.ResourceImpl;

/**
 * The Resource class is used to specify resources that can be referenced by
 * Activities. It builds on the older resource, which keeps its parameters.
 * 
 */
public abstract class Resource extends ResourceImpl {

	public Resource() {
		super(null, "resource", null);
	}

}
