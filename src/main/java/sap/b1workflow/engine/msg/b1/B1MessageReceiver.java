package sap.b1workflow.engine.msg.b1;

import com.sap.b1wf.engine.command.CommandBase;

import java.util.List;

import sap.b1workflow.engine.command.context.CommandContext;
import sap.b1workflow.engine.command.context.CommandExecutor;
import sap.b1workflow.engine.config.WorkflowEngineConfig;
import sap.b1workflow.engine.entity.B1MessageEntity;
import sap.b1workflow.engine.msg.WFMessageReceiver;

/**
 * Receives the ERP's messages, the SWFQ rows of the common database.
 */
public class B1MessageReceiver implements WFMessageReceiver<B1MessageEntity> {

	protected B1MessageExecutor messageExecutor = new B1MessageExecutor();

	public B1MessageReceiver() {
	}

	/**
	 * Reads the pending rows in one command on the common database, then hands them one by one,
	 * in SequenceID order, to the message executor.
	 */
	@Override
	public void receive(CommandExecutor commandExecutor) {
		List<B1MessageEntity> messages = commandExecutor.execute(
				new CommandBase<List<B1MessageEntity>>(WorkflowEngineConfig.getCommonDbName()) {

					@Override
					public List<B1MessageEntity> execute(CommandContext commandContext) {
						return commandContext.getSession(B1MessageManager.class).findPendingMessages();
					}
				});

		for (B1MessageEntity msg : messages) {
			messageExecutor.execute(commandExecutor, msg);
		}
	}
}
