/*
 * Abstract base that ties a role to one Resource and a list of parameter bindings. Both are held
 * in protected fields, so subclasses can reach them directly as well as through the accessors.
 */
package com.sap.b1wf.engine.core.bpmn.activities;

import com.sap.b1wf.engine.core.bpmn.common.Resource;
import com.sap.b1wf.engine.core.bpmn.foundation.BaseElement;

import java.util.ArrayList;
import java.util.List;

public abstract class ResourceRole extends BaseElement {

	protected Resource resourceRef;

	public ResourceRole(Resource resource) {
		this.resourceRef = resource;
	}

	/**
	 * Starts as an empty list rather than null, so callers can add bindings without first calling
	 * the setter. The setter swaps in the caller's list reference.
	 */
	protected List<ResourceParameterBinding> resourceParameterBindings = new ArrayList<ResourceParameterBinding>();

	public Resource getResourceRef() {
		return resourceRef;
	}

	public void setResourceRef(Resource resourceRef) {
		this.resourceRef = resourceRef;
	}

	/**
	 * Returns the live list, so any change a caller makes also changes this role's bindings.
	 */
	public List<ResourceParameterBinding> getResourceParameterBindings() {
		return resourceParameterBindings;
	}

	public void setResourceParameterBindings(
			List<ResourceParameterBinding> resourceParameterBindings) {
		this.resourceParameterBindings = resourceParameterBindings;
	}

}
