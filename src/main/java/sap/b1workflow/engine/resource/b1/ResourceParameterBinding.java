/*
 * Mutable bean that ties a parameter reference string to an expression and to the parameter
 * definition it refers to. It does not override equals or hashCode, so as a map key in
 * B1UserResourceProvider each instance is compared by identity. That provider reads only the
 * reference.
 */
package sap.b1workflow.engine.resource.b1;

import sap.b1workflow.engine.resource.ResourceParameterDefinition;
import sap.b1workflow.engine.script.DefaultExpression;

public class ResourceParameterBinding {

	/**
	 * Compared as an exact string; the user provider acts only on "tns:ID".
	 */
	protected String parameterRef;
	protected DefaultExpression  expression;
	protected ResourceParameterDefinition resourceParameterDefinition;
	
	public ResourceParameterDefinition getResourceParameterDefinition() {
		return resourceParameterDefinition;
	}
	public void setResourceParameterDefinition(ResourceParameterDefinition resourceParameterDefinition) {
		this.resourceParameterDefinition = resourceParameterDefinition;
	}
	public String getParameterRef() {
		return parameterRef;
	}
	public void setParameterRef(String parameterRef) {
		this.parameterRef = parameterRef;
	}
	public DefaultExpression getExpression() {
		return expression;
	}
	public void setExpression(DefaultExpression expression) {
		this.expression = expression;
	}
	

}
