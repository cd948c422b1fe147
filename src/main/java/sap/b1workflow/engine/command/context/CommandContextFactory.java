/*
 * Makes one new CommandContext per call, pairing the given command with whatever engine config was
 * last set through the setter.
 */
package sap.b1workflow.engine.command.context;

import com.sap.b1wf.engine.command.Command;

import sap.b1workflow.engine.config.WorkflowEngineConfig;

/**
 * Makes the CommandContext each command runs in (CommandContextInterceptor).
 */
public class CommandContextFactory {

	protected WorkflowEngineConfig processEngineConfiguration;

	public CommandContext createCommandContext(Command<?> command) {
		// Until setProcessEngineConfiguration runs, the context receives a null config.
		return new CommandContext(command, processEngineConfiguration);
	}

	public void setProcessEngineConfiguration(WorkflowEngineConfig processEngineConfiguration) {
		this.processEngineConfiguration = processEngineConfiguration;
	}
}
