package sap.b1workflow.engine.thread;

import sap.b1workflow.engine.command.context.CommandExecutor;

/**
 * Works through the configuration's message receivers, running the messages through the given
 * command executor.
 */
public class MessageQueueThread extends StoppableThread {

	protected CommandExecutor commandExecutor;

	public MessageQueueThread(CommandExecutor commandExecutor) {
		this.commandExecutor = commandExecutor;
		this.setName(MessageQueueThread.class.getSimpleName());
	}

	@Override
	public void run() {
		throw new UnsupportedOperationException("SCAFFOLD");
	}
}
