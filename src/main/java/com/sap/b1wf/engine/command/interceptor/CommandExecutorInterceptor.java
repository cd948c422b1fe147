package com.sap.b1wf.engine.command.interceptor;

import com.sap.b1wf.engine.command.Command;

/**
 * The last link of the chain: runs the command in the current CommandContext.
 */
public class CommandExecutorInterceptor extends CommandInterceptor {

	@Override
	public <T> T execute(Command<T> command) {
		throw new UnsupportedOperationException("SCAFFOLD");
	}
}
