package sap.b1workflow.engine.delpoyment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sap.b1workflow.engine.entity.bpmn.ProcessDefinitionEntity;

/**
 * Parsed process definitions by id; a definition not yet cached is deployed by the deployers.
 */
public class DeploymentCache {

	protected Map<String, ProcessDefinitionEntity> processDefinitionCache = new HashMap<String, ProcessDefinitionEntity>();

	protected List<Deployer> deployers;

	public DeploymentCache() {
	}

	public void setDeployers(List<Deployer> deployers) {
		this.deployers = deployers;
	}

	public com.sap.b1wf.engine.entity.bpmn.ProcessDefinitionEntity findDefinition(String processDefinitionId) {
		throw new UnsupportedOperationException("SCAFFOLD");
	}
}
