package sap.b1workflow.engine;

import sap.b1workflow.engine.command.context.CommandExecutor;

/**
 * Base of the services: each runs its operations as commands through the engine's executor,
 * which WorkflowEngineConfig sets at init.
 */
public class ServiceImpl {

	protected CommandExecutor commandExecutor;

	public void setCommandExecutor(CommandExecutor commandExecutor) {
		this.commandExecutor = commandExecutor;
	}
}
