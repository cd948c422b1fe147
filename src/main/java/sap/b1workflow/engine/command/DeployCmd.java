package sap.b1workflow.engine.command;

import com.sap.b1wf.engine.command.CommandBase;

import sap.b1workflow.engine.command.context.CommandContext;
import sap.b1workflow.engine.delpoyment.Deployment;
import sap.b1workflow.engine.delpoyment.DeploymentBuilder;

/**
 * Deploys what the builder collected.
 */
public class DeployCmd extends CommandBase<Deployment> {

	protected DeploymentBuilder deploymentBuilder;

	public DeployCmd(DeploymentBuilder deploymentBuilder, String companyDbName) {
		super(companyDbName);
		this.deploymentBuilder = deploymentBuilder;
	}

	@Override
	public Deployment execute(CommandContext commandContext) {
		throw new UnsupportedOperationException("SCAFFOLD");
	}
}
