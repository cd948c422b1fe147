/*
 * Reads a deployment through the DeploymentManager session and rebuilds a builder from it. The
 * builder carries the same deployment id, and each resource's name and bytes are added in the
 * order the deployment lists them.
 */
package sap.b1workflow.engine.command;

import com.sap.b1wf.engine.command.CommandBase;

import sap.b1workflow.engine.DeploymentService;
import sap.b1workflow.engine.DeploymentServiceImpl;
import sap.b1workflow.engine.command.context.CommandContext;
import sap.b1workflow.engine.context.Context;
import sap.b1workflow.engine.delpoyment.Deployment;
import sap.b1workflow.engine.delpoyment.DeploymentBuilder;
import sap.b1workflow.engine.delpoyment.DeploymentBuilderImpl;
import sap.b1workflow.engine.entity.ResourceEntity;
import sap.b1workflow.engine.persistence.manager.DeploymentManager;

/**
 * Finds a deployment by its id and returns it as a builder holding its resources; null when there
 * is none.
 */
public class GetDeploymentByIdCmd extends CommandBase<DeploymentBuilder> {

	protected String deploymentId;

	public GetDeploymentByIdCmd(String deploymentId, String companyDbName) {
		super(companyDbName);
		this.deploymentId = deploymentId;
	}

	@Override
	public DeploymentBuilder execute(CommandContext commandContext) {
		Deployment deployment = commandContext.getSession(DeploymentManager.class).findDeploymentById(deploymentId);
		// An unknown id returns null rather than throwing.
		if (null == deployment)
			return null;
		DeploymentService service = Context.getProcessEngineConfiguration().getDeploymentService();
		// The builder receives the engine's deployment service only when it is a
		// DeploymentServiceImpl; any other implementation gives it null.
		DeploymentBuilder builder = new DeploymentBuilderImpl(
				service instanceof DeploymentServiceImpl ? (DeploymentServiceImpl) service : null);
		builder.setDeploymentId(deployment.getId());
		// Only name and bytes are carried over; resource ids and revisions are not.
		for (ResourceEntity resource : deployment.getResources()) {
			builder.addResource(resource.getName(), resource.getBytes());
		}
		return builder;
	}
}
