package sap.b1workflow.engine.msg.b1;

import com.sap.b1wf.engine.command.CommandBase;

import java.util.ArrayList;
import java.util.List;

import sap.b1.log.LogHelper;
import sap.b1workflow.engine.command.HandleB1MessageCmd;
import sap.b1workflow.engine.command.context.CommandContext;
import sap.b1workflow.engine.command.context.CommandExecutor;
import sap.b1workflow.engine.config.WorkflowEngineConfig;
import sap.b1workflow.engine.entity.B1MessageEntity;
import sap.b1workflow.engine.enumeration.TriggerEventEnum;

/**
 * Handles one ERP message. HandleB1MessageCmd logs under this class.
 */
public class B1MessageExecutor {

	private static final Class<?> CLS = B1MessageExecutor.class;

	/**
	 * Runs the message's trigger through HandleB1MessageCmd in the message's company, records the
	 * outcome on the message and deletes its SWFQ row, which moves it to AWFQ. An unknown trigger
	 * or a failing handler marks the message failed, with the error as its result; the row is
	 * archived all the same, so the queue goes on.
	 */
	public void execute(CommandExecutor commandExecutor, final B1MessageEntity msg) {
		LogHelper.getInstance().logInfo(CLS, "execute", "handling message %s", msg);
		try {
			TriggerEventEnum trigger = TriggerEventEnum.fromString(msg.getTrigEvntID());
			commandExecutor.execute(new HandleB1MessageCmd(msg.getSourceDB(), trigger, msg.getTaskID(),
					parseParams(msg.getTrigParams()), msg));
		} catch (Exception ex) {
			Throwable cause = ex;
			while (null != cause.getCause()) {
				cause = cause.getCause();
			}
			LogHelper.getInstance().logError(CLS, "execute", "message %s failed: %s", msg.getId(), cause);
			msg.setHandledSuccessful(false);
			msg.setHandleResult(null == cause.getMessage() ? cause.toString() : cause.getMessage());
		}

		commandExecutor.execute(new CommandBase<Object>(WorkflowEngineConfig.getCommonDbName()) {

			@Override
			public Object execute(CommandContext commandContext) {
				commandContext.getSession(B1MessageManager.class).archive(msg);
				return null;
			}
		});
	}

	/**
	 * TrigParams holds one parameter per line, as key=value, split at the first '='. Keys and
	 * values are taken as written; a line without '=' is a key with an empty value, and empty
	 * lines are skipped.
	 */
	static List<B1MessageParam> parseParams(String trigParams) {
		List<B1MessageParam> params = new ArrayList<B1MessageParam>();
		if (null == trigParams) {
			return params;
		}
		for (String line : trigParams.split("\r?\n")) {
			if (line.isEmpty()) {
				continue;
			}
			int eq = line.indexOf('=');
			params.add(eq < 0 ? new B1MessageParam(line, "")
					: new B1MessageParam(line.substring(0, eq), line.substring(eq + 1)));
		}
		return params;
	}
}
