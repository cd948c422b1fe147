package com.sap.b1wf.engine.runtime.parsers;

import com.sap.b1wf.engine.core.process.FProcess;
import com.sap.b1wf.engine.entity.bpmn.ProcessDefinitionEntity;
import com.sap.b1wf.engine.entity.bpmn.ResourceEntity;

/**
 * Parses the BPMN text of a resource into the model of the given process definition.
 */
public final class BpmnParser extends Parser<FProcess> {

	private ProcessDefinitionEntity processDefinition;
	private ResourceEntity resource;

	public BpmnParser(ProcessDefinitionEntity processDefinition, ResourceEntity resource) {
		this.processDefinition = processDefinition;
		this.resource = resource;
	}

	@Override
	public FProcess parse() {
		throw new UnsupportedOperationException("SCAFFOLD");
	}
}
