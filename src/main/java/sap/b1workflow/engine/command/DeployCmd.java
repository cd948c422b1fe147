/*
 * Deploys in three passes. First, each name-to-bytes entry of the builder becomes a new resource
 * entity with a generated id and revision "1". Next, each resource gets a process definition that
 * the deployment cache parses and returns. Last, the session inserts all resources and then all
 * definitions.
 */
package sap.b1workflow.engine.command;

import com.sap.b1wf.engine.command.CommandBase;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import sap.b1workflow.engine.command.context.CommandContext;
import sap.b1workflow.engine.config.WorkflowEngineConfig;
import sap.b1workflow.engine.context.Context;
import sap.b1workflow.engine.delpoyment.Deployment;
import sap.b1workflow.engine.delpoyment.DeploymentBuilder;
import sap.b1workflow.engine.entity.ResourceEntity;
import sap.b1workflow.engine.entity.bpmn.ProcessDefinitionEntity;
import sap.b1workflow.engine.enumeration.ProcessDefinitionStatusEnum;
import sap.b1workflow.engine.persistence.PersistentSession;

/**
 * Deploys what the builder collected: each resource becomes an SWRS row and, parsed, a process
 * definition (SWPD row, status Imported, version 1) in the deployment cache.
 */
public class DeployCmd extends CommandBase<Deployment> {

	protected DeploymentBuilder deploymentBuilder;

	public DeployCmd(DeploymentBuilder deploymentBuilder, String companyDbName) {
		super(companyDbName);
		this.deploymentBuilder = deploymentBuilder;
	}

	@Override
	public Deployment execute(CommandContext commandContext) {
		// The engine configuration comes from the static Context and supplies both the id
		// generator and the deployment cache.
		WorkflowEngineConfig config = Context.getProcessEngineConfiguration();
		Deployment deployment = new Deployment();
		deployment.setId(deploymentBuilder.getDeploymentId());
		for (Map.Entry<String, byte[]> entry : deploymentBuilder.getResources().entrySet()) {
			ResourceEntity resource = new ResourceEntity();
			// The generated id must be numeric, because it is parsed as an int when the definition
			// is built.
			resource.setId(config.getIdGenerator().getNextId(ResourceEntity.class));
			resource.setName(entry.getKey());
			resource.setBytes(entry.getValue());
			resource.setDeploymentId(deployment.getId());
			resource.setRev("1");
			resource.setNew(true);
			deployment.addResource(resource);
		}

		// Every resource is parsed before anything is stored, so a malformed one stores nothing.
		List<ProcessDefinitionEntity> definitions = new ArrayList<ProcessDefinitionEntity>();
		for (ResourceEntity resource : deployment.getResources()) {
			ProcessDefinitionEntity definition = new ProcessDefinitionEntity();
			// A resource id of "42" gives resource id 42 on the definition; a non-numeric id
			// throws NumberFormatException while parsing, before any insert.
			definition.setResourceID(Integer.parseInt(resource.getId()));
			definition.setDeploymentId(deployment.getId());
			definition.setVersion("1");
			definition.setStatus(ProcessDefinitionStatusEnum.Imported);
			// The object the cache returns, not the one passed in, is what gets inserted.
			definitions.add(config.getDeploymentCache().deploy(deployment, definition));
		}

		// Resources are inserted before definitions, and the new flag is cleared just before each
		// resource's insert.
		PersistentSession session = commandContext.getDefaultPersistentSession();
		for (ResourceEntity resource : deployment.getResources()) {
			resource.setNew(false);
			session.insert(resource);
		}
		for (ProcessDefinitionEntity definition : definitions) {
			session.insert(definition);
		}
		// The returned deployment holds the resources; the definitions are reachable only through
		// the cache and the session.
		return deployment;
	}
}
