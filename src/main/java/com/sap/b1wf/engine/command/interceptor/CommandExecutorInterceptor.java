package com.sap.b1wf.engine.command.interceptor;

import com.sap.b1wf.engine.command.Command;

import sap.b1workflow.engine.context.Context;

/**
 * The last link of the chain: runs the command in the current CommandContext.
 */
public class CommandExecutorInterceptor extends CommandInterceptor {

	@Override
	public <T> T execute(Command<T> command) {
		return command.execute(Context.getCommandContext());
	}
}
