package sap.b1workflow.engine.thread;

import sap.b1.log.LogHelper;
import sap.b1workflow.engine.command.context.CommandExecutor;
import sap.b1workflow.engine.config.WorkflowEngineConfig;
import sap.b1workflow.engine.msg.WFMessageReceiver;

/**
 * Works through the configuration's message receivers, running the messages through the given
 * command executor.
 */
public class MessageQueueThread extends StoppableThread {

	protected CommandExecutor commandExecutor;

	public MessageQueueThread(CommandExecutor commandExecutor) {
		this.commandExecutor = commandExecutor;
		this.setName(MessageQueueThread.class.getSimpleName());
		// polls once a second
		this.maxWait = 1000;
		this.maxWaitCount = 1;
	}

	/**
	 * Each pass lets every receiver handle what is pending, then waits; a failing pass is logged
	 * and the next one follows after the wait.
	 */
	@Override
	public void run() {
		LogHelper.getInstance().logInfo(MessageQueueThread.class, "run", getName() + " starting");
		while (!shouldBreak()) {
			try {
				for (WFMessageReceiver<?> receiver : WorkflowEngineConfig.getDefaultInstance().getMessageReceivers()
						.values()) {
					if (shouldBreak()) {
						break;
					}
					receiver.receive(commandExecutor);
				}
			} catch (Exception ex) {
				LogHelper.getInstance().logException(ex);
			}
			sleepAWhile();
		}
		LogHelper.getInstance().logInfo(MessageQueueThread.class, "run", getName() + " stopped");
	}
}
