/*
 * Generic provider of resources of type T, fetched by parameter definitions or queried by bound
 * values, either as a string result or as a list of objects.
 */
package sap.b1workflow.engine.bpmn;

import java.util.List;
import java.util.Map;

import sap.b1workflow.engine.resource.ResourceParameterDefinition;
import sap.b1workflow.engine.resource.b1.ResourceParameterBinding;

public interface BpmnResourceProvider<T> {

	List<T> getResource(ResourceParameterDefinition... params);
	
	String queryResource(Map<ResourceParameterBinding, Object> queryData);
	
	List<T> queryResourceObject(Map<ResourceParameterBinding, Object> queryData);
}
