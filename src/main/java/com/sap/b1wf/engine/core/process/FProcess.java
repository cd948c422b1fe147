/*
 * Extends a process definition entity with a list of data objects and with lookups by tag id over
 * those data objects and the inherited flow elements. The copying constructor turns a stored
 * definition into an FProcess; the data object list always starts empty and is filled through
 * getDataObjects.
 */
package com.sap.b1wf.engine.core.process;

import com.sap.b1wf.engine.core.bpmn.common.FlowElement;
import com.sap.b1wf.engine.core.bpmn.common.FlowNode;
import com.sap.b1wf.engine.core.bpmn.common.SequenceFlow;
import com.sap.b1wf.engine.core.bpmn.data.DataObject;
import com.sap.b1wf.engine.core.bpmn.gateways.ExclusiveGateway;
import com.sap.b1wf.engine.entity.bpmn.ProcessDefinitionEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * {@link ProcessDefinitionEntity} FEngine implementation
 */
public final class FProcess extends ProcessDefinitionEntity {
	
	public FProcess(){
		
	}
	
	/**
	 * Copies the definition's header fields one by one; a field added to ProcessDefinitionEntity
	 * must also be copied here, or it is lost in the copy.
	 */
	public FProcess(ProcessDefinitionEntity process){
		this.setId(process.getId());
		this.setDeploymentId(process.getDeploymentId());
		this.setResourceId(process.getResourceId());
		this.setKey(process.getKey());
		this.setName(process.getName());
		this.setDescription(process.getDescription());
		this.setCategory(process.getCategory());
		this.setVersion(process.getVersion());
		this.setType(process.getType());
		this.setStatus(process.getStatus());
		this.setStartType(process.getStartType());
	}

	private List<DataObject> dataObjects = new ArrayList<DataObject>();

	/**
	 * Returns the live list, so callers add data objects to this process through it.
	 */
	public List<DataObject> getDataObjects() {
		return dataObjects;
	}

	/**
	 * Matches ignoring case, unlike the flow lookups below, which use exact equals: "Task1" finds
	 * "task1" here but not through getFlowNode.
	 */
	public DataObject getDataObject(String tagId) {
		for (DataObject dataObject : this.dataObjects)
			if (dataObject.getTagId().equalsIgnoreCase(tagId))
				return dataObject;
		return null;
	}
	
	/**
	 * Skips elements that share the tag id but are not flow nodes, such as sequence flows, and
	 * returns null when no flow node matches.
	 */
	public FlowNode getFlowNode(String tagId){
		for(FlowElement element : getFlowElements())
			if(element instanceof FlowNode && element.getTagId().equals(tagId))
				return (FlowNode) element;
		return null;
	}
	
	public SequenceFlow getSequenceFlow(String tagId){
		for(FlowElement element : getFlowElements())
			if(element instanceof SequenceFlow && element.getTagId().equals(tagId))
				return (SequenceFlow) element;
		return null;
	}
	
	public ExclusiveGateway getExclusiveGateway(String tagId){
		for(FlowElement element : getFlowElements())
			if(element instanceof ExclusiveGateway && element.getTagId().equals(tagId))
				return (ExclusiveGateway) element;
		return null;
	}
}
