package sap.b1workflow.engine.command;

import com.sap.b1wf.engine.command.CommandBase;

import sap.b1workflow.engine.command.context.CommandContext;
import sap.b1workflow.engine.delpoyment.DeploymentBuilder;

/**
 * Finds a deployment by its id.
 */
public class GetDeploymentByIdCmd extends CommandBase<DeploymentBuilder> {

	protected String deploymentId;

	public GetDeploymentByIdCmd(String deploymentId, String companyDbName) {
		super(companyDbName);
		this.deploymentId = deploymentId;
	}

	@Override
	public DeploymentBuilder execute(CommandContext commandContext) {
		throw new UnsupportedOperationException("SCAFFOLD");
	}
}
