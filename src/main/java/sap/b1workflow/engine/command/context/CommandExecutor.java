package sap.b1workflow.engine.command.context;

import com.sap.b1wf.engine.command.Command;

/**
 * Runs a command and hands back its result. The head of the interceptor chain built by
 * WorkflowEngineConfig is the executor every caller uses.
 */
public interface CommandExecutor {

	<T> T execute(Command<T> command);
}
