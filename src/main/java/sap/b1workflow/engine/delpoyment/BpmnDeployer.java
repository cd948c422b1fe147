package sap.b1workflow.engine.delpoyment;

import java.util.Map;

import sap.b1.mapping.core.id.IdGenerator;
import sap.b1workflow.engine.entity.bpmn.ProcessDefinitionEntity;
import sap.b1workflow.engine.parser.bpmnparser.BpmnParser;

/**
 * Deploys BPMN resources through the BPMN parser.
 */
public class BpmnDeployer implements Deployer {

	protected BpmnParser bpmnParser;

	protected IdGenerator idGenerator;

	public void setBpmnParser(BpmnParser bpmnParser) {
		this.bpmnParser = bpmnParser;
	}

	public void setIdGenerator(IdGenerator idGenerator) {
		this.idGenerator = idGenerator;
	}

	@Override
	public void deploy(Deployment deployment, ProcessDefinitionEntity processDefinition,
			Map<String, ProcessDefinitionEntity> cache) {
		throw new UnsupportedOperationException("SCAFFOLD");
	}
}
