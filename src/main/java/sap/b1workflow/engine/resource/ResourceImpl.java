/*
 * Represents a BPMN resource element that owns a mutable list of parameter definitions and can
 * look them up by id.
 */
package sap.b1workflow.engine.resource;

import java.util.ArrayList;
import java.util.List;

import sap.b1workflow.engine.bpmn.BpmnElementContainer;
import sap.b1workflow.engine.bpmn.BpmnResource;
import sap.b1workflow.engine.bpmn.process.BaseElementImpl;

public class ResourceImpl extends BaseElementImpl implements BpmnResource{

	public ResourceImpl(String id, String elementTag,
			BpmnElementContainer parent) {
		super(id, elementTag, parent);
	}
	
	private ArrayList<ResourceParameterDefinition> parameters = new ArrayList<ResourceParameterDefinition>();

	/**
	 * Linear scan over the same list getParameters exposes, so definitions added through that live
	 * list are found here.
	 */
	public boolean hasParameter(String paraid){
		for (ResourceParameterDefinition para : getParameters()){
			if (para.id.equals(paraid))
				return true;
		}
		return false;
	}
	
	public List<ResourceParameterDefinition> getParameters() {
		return parameters;
	}
	

}
