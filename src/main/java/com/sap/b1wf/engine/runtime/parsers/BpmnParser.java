package com.sap.b1wf.engine.runtime.parsers;

import com.sap.b1wf.engine.core.activities.FScriptTask;
import com.sap.b1wf.engine.core.bpmn.activities.Task;
import com.sap.b1wf.engine.core.bpmn.common.FlowElement;
import com.sap.b1wf.engine.core.bpmn.events.FEndEvent;
import com.sap.b1wf.engine.core.common.FSequenceFlow;
import com.sap.b1wf.engine.core.events.FStartEvent;
import com.sap.b1wf.engine.core.gateways.FExclusiveGateway;
import com.sap.b1wf.engine.core.gateways.FParallelGateway;
import com.sap.b1wf.engine.core.humaninteraction.FManualTask;
import com.sap.b1wf.engine.core.humaninteraction.FUserTask;
import com.sap.b1wf.engine.core.process.FProcess;
import com.sap.b1wf.engine.entity.bpmn.ProcessDefinitionEntity;
import com.sap.b1wf.engine.entity.bpmn.ResourceEntity;

import sap.b1workflow.engine.bpmn.activity.HumanInvolvedTask;
import sap.b1workflow.engine.bpmn.activity.ManualTaskDefinition;
import sap.b1workflow.engine.bpmn.activity.ScriptTaskDefinition;
import sap.b1workflow.engine.bpmn.activity.UserTaskDefinition;
import sap.b1workflow.engine.bpmn.process.BpmnEventImpl;
import sap.b1workflow.engine.bpmn.process.FlowElementImpl;
import sap.b1workflow.engine.bpmn.process.ParallelGatewayImpl;
import sap.b1workflow.engine.bpmn.process.SequenceFlowImpl;
import sap.b1workflow.engine.bpmn.process.StartEventImpl;

/**
 * Parses the BPMN text of a resource into the model of the given process definition. The XML is
 * read by the older parser (sap.b1workflow.engine.parser.bpmnparser), whose model is then mirrored
 * here: each flow node and sequence flow of the process becomes its F-class, keyed by its id as tag
 * id and carrying its name as tag name.
 */
public final class BpmnParser extends Parser<FProcess> {

	private ProcessDefinitionEntity processDefinition;
	private ResourceEntity resource;

	public BpmnParser(ProcessDefinitionEntity processDefinition, ResourceEntity resource) {
		this.processDefinition = processDefinition;
		this.resource = resource;
	}

	/**
	 * Fills the given definition when it is an FProcess, otherwise a new FProcess carrying its
	 * columns, and returns it. As in the older parser, the definition's id, key, name, description
	 * and type win over the BPMN's, which fill only what is left null. Malformed or unsupported
	 * BPMN throws and adds nothing.
	 */
	@Override
	public FProcess parse() {
		FProcess process = processDefinition instanceof FProcess ? (FProcess) processDefinition
				: new FProcess(processDefinition);
		sap.b1workflow.engine.entity.bpmn.ProcessDefinitionEntity row = new sap.b1workflow.engine.entity.bpmn.ProcessDefinitionEntity();
		row.setId(process.getId());
		row.setKey(process.getKey());
		row.setName(process.getName());
		row.setDescription(process.getDescription());
		if (null != process.getType())
			row.setProcessDefinitionType(process.getType());
		sap.b1workflow.engine.entity.bpmn.ProcessDefinitionEntity parsed = new sap.b1workflow.engine.parser.bpmnparser.BpmnParser()
				.parse(row, resource.getName(), resource.getBytes());
		process.setKey(parsed.getKey());
		process.setName(parsed.getName());
		process.setDescription(parsed.getDescription());
		process.setType(parsed.getProcessDefinitionType());
		for (FlowElementImpl element : parsed.getElements(FlowElementImpl.class))
			process.putChild(mirror(element));
		return process;
	}

	private static FlowElement mirror(FlowElementImpl element) {
		if (element instanceof SequenceFlowImpl)
			return new FSequenceFlow(element.getId(), element.getName());
		if (element instanceof BpmnEventImpl && !(element instanceof StartEventImpl))
			return new FEndEvent(element.getId(), element.getName());
		FlowElement node;
		if (element instanceof StartEventImpl)
			node = new FStartEvent();
		else if (element instanceof UserTaskDefinition)
			node = new FUserTask();
		else if (element instanceof ManualTaskDefinition)
			node = new FManualTask();
		else if (element instanceof ScriptTaskDefinition)
			node = new FScriptTask();
		else if (element instanceof ParallelGatewayImpl)
			node = new FParallelGateway();
		else
			// the older parse admits no other flow element
			node = new FExclusiveGateway();
		node.setTagId(element.getId());
		node.setTagName(element.getName());
		if (element instanceof HumanInvolvedTask) {
			((Task) node).setPriority(((HumanInvolvedTask) element).getTaskPriority());
			((Task) node).setDueHours((long) ((HumanInvolvedTask) element).getDurationInHours());
		}
		return node;
	}
}
