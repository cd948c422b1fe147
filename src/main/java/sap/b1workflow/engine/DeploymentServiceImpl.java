/*
 * Implements deployment operations by wrapping each request in a command and running it through
 * the inherited commandExecutor. deploy and getDeployment pass null as the second argument to
 * their commands, and createDeployment builds an anonymous command whose company database name is
 * null. Only getDeployedProcessDefinition passes a company name through to its command.
 */
package sap.b1workflow.engine;

import com.sap.b1wf.engine.command.Command;

import sap.b1workflow.engine.bpmn.BpmnProcessDefinition;
import sap.b1workflow.engine.command.DeployCmd;
import sap.b1workflow.engine.command.GetDeploymentByIdCmd;
import sap.b1workflow.engine.command.GetDeploymentProcessDefinitionCmd;
import sap.b1workflow.engine.command.context.CommandContext;
import sap.b1workflow.engine.delpoyment.Deployment;
import sap.b1workflow.engine.delpoyment.DeploymentBuilder;
import sap.b1workflow.engine.delpoyment.DeploymentBuilderImpl;

public class DeploymentServiceImpl extends ServiceImpl implements
		DeploymentService {

	public BpmnProcessDefinition getDeployedProcessDefinition(
			String processDefinitionId, String companyName) {
		return commandExecutor.execute(new GetDeploymentProcessDefinitionCmd(processDefinitionId, companyName));
	}
	
	@Override
	public Deployment deploy(DeploymentBuilder deploymentBuilder) {
		return commandExecutor.execute(new DeployCmd(deploymentBuilder, null));
	}

	@Override
	public DeploymentBuilder createDeployment(String deploymentId) {
		// Copied into a final local so the anonymous command below can capture it.
		final DeploymentServiceImpl service = this;
		Command<DeploymentBuilder> initCmd = new Command<DeploymentBuilder>(){
			@Override
			public DeploymentBuilder execute(CommandContext commandContext) {
				// The builder keeps a reference to this service, and the id is set inside the
				// command so that creating the builder runs through the same executor as every
				// other operation.
				DeploymentBuilder bld = new DeploymentBuilderImpl(service);
				bld.setDeploymentId(deploymentId);
				return bld;
			}
			
			@Override
			public String getCompanyDbName() {
				return null;
			}
		};
		return commandExecutor.execute(initCmd);
	}

	@Override
	public DeploymentBuilder getDeployment(String deploymentId) {
		return commandExecutor.execute(new GetDeploymentByIdCmd(deploymentId, null));
	}

	
}
