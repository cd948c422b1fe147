/*
 * Gives the runtime operations that start, create and signal process instances and list active
 * activities. Each call wraps its work in a command, named by a command class or made as an
 * anonymous CommandBase, and hands it to the inherited commandExecutor. The anonymous commands run
 * several steps inside one CommandContext, and they use the companyDbName that CommandBase holds.
 */
package sap.b1workflow.engine;

import com.sap.b1wf.engine.command.CommandBase;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

import sap.b1.mapping.core.Condition;
import sap.b1.mapping.core.FieldCondition;
import sap.b1workflow.engine.bpmn.BpmnProcessInstance;
import sap.b1workflow.engine.command.CreateProcessInstanceCmd;
import sap.b1workflow.engine.command.DeployCmd;
import sap.b1workflow.engine.command.StartProcessInstanceCmd;
import sap.b1workflow.engine.command.context.CommandContext;
import sap.b1workflow.engine.delpoyment.DeploymentBuilder;
import sap.b1workflow.engine.delpoyment.DeploymentBuilderImpl;
import sap.b1workflow.engine.entity.bpmn.ExecutionEntity;
import sap.b1workflow.engine.entity.bpmn.ProcessDefinitionEntity;

/**
 * Each operation is wrapped in a command and run by the inherited commandExecutor. The instances
 * it starts are bound to no ERP workflow instance.
 */
public class RuntimeServiceImpl extends ServiceImpl implements RuntimeService {

	@Override
	public BpmnProcessInstance startProcessInstanceByKey(String processDefinitionKey, String companyName) {
		// By key: the definition id and the third argument are null.
		return commandExecutor.execute(new StartProcessInstanceCmd(processDefinitionKey, null, null, companyName));
	}

	@Override
	public BpmnProcessInstance startProcessInstanceById(String processDefinitionId, String companyName) {
		return commandExecutor.execute(new StartProcessInstanceCmd(null, processDefinitionId, null, companyName));
	}

	@Override
	public BpmnProcessInstance createProcessInstanceById(String processDefinitionId, String companyName) {
		// Unlike the start methods, this runs CreateProcessInstanceCmd, which takes only the id
		// and company.
		return commandExecutor.execute(new CreateProcessInstanceCmd(processDefinitionId, companyName));
	}

	/**
	 * Deploys the BPMN file as a deployment of its own, then starts an instance of its process.
	 */
	@Override
	public BpmnProcessInstance startProcessInstanceUsingXmlFile(final String filePath, String companyName) {
		final byte[] bpmn;
		try {
			// The file is read before any command runs, so an unreadable path throws a
			// RuntimeException wrapping the IOException and nothing is deployed.
			bpmn = Files.readAllBytes(Paths.get(filePath));
		} catch (IOException e) {
			throw new RuntimeException("Can't read the BPMN file " + filePath, e);
		}
		return commandExecutor.execute(new CommandBase<BpmnProcessInstance>(companyName) {
			@Override
			public BpmnProcessInstance execute(CommandContext commandContext) {
				DeploymentBuilder deploymentBuilder = new DeploymentBuilderImpl(null);
				// A fresh random UUID makes the deployment id unique, so the lookup below finds
				// only this deployment's definition.
				deploymentBuilder.setDeploymentId(UUID.randomUUID().toString());
				// The resource is named after the last path element, e.g. "/tmp/order.bpmn" gives
				// "order.bpmn".
				deploymentBuilder.addResource(Paths.get(filePath).getFileName().toString(), bpmn);
				// DeployCmd runs directly in this CommandContext rather than through the executor,
				// so deploying and starting share one context.
				new DeployCmd(deploymentBuilder, null).execute(commandContext);
				List<Condition> conditions = new LinkedList<Condition>();
				conditions.add(new FieldCondition(ProcessDefinitionEntity.class, "deploymentId",
						deploymentBuilder.getDeploymentId()));
				ProcessDefinitionEntity definition = commandContext.getDefaultPersistentSession()
						.selectOneByConditions(ProcessDefinitionEntity.class, conditions);
				// Starts by definition id; the key and the third argument are null.
				return new StartProcessInstanceCmd(null, definition.getId(), null, companyDbName).execute(commandContext);
			}
		});
	}

	/**
	 * Signals the execution without data, so a waiting task leaves without completing its work
	 * list entry.
	 */
	@Override
	public void signal(final String executionId, String companyName) {
		commandExecutor.execute(new CommandBase<Object>(companyName) {
			@Override
			public Object execute(CommandContext commandContext) {
				// Passes the fixed signal name "signal".
				findExecution(commandContext, executionId, companyDbName).signal("signal");
				return null;
			}
		});
	}

	/**
	 * The flow objects where the execution and those under it are active.
	 */
	@Override
	public List<String> getActiveActivityIds(final String executionId, String companyName) {
		return commandExecutor.execute(new CommandBase<List<String>>(companyName) {
			@Override
			public List<String> execute(CommandContext commandContext) {
				return findExecution(commandContext, executionId, companyDbName).findActiveFlowElementIds();
			}
		});
	}

	/**
	 * The id must be decimal text for a long, e.g. "42" gives 42; other text throws
	 * NumberFormatException. An unknown id throws a RuntimeException naming the id and company.
	 */
	private static ExecutionEntity findExecution(CommandContext commandContext, String executionId, String companyName) {
		ExecutionEntity execution = commandContext.getExecutionManager().findExecutionById(companyName,
				Long.parseLong(executionId));
		if (null == execution) {
			throw new RuntimeException(String.format("Can't find the execution by Id %s in company %s", executionId, companyName));
		}
		return execution;
	}
}
