package sap.b1workflow.engine.msg;

import sap.b1workflow.engine.command.context.CommandExecutor;

/**
 * Source of one kind of incoming message. The configuration keeps one receiver per message class
 * (WorkflowEngineConfig.getMessageReceivers), and the message queue thread works through them.
 *
 * @param <T> the kind of message received
 */
public interface WFMessageReceiver<T extends WorkflowMessage> {

	/**
	 * Handles the messages pending now, each through the given command executor.
	 */
	void receive(CommandExecutor commandExecutor);
}
