package com.sap.b1wf.engine.command.interceptor;

import sap.b1workflow.engine.command.context.CommandExecutor;

/**
 * One link of the command executor chain; execute hands on to next.
 */
public abstract class CommandInterceptor implements CommandExecutor {

	protected CommandInterceptor next;

	public void setNext(CommandInterceptor next) {
		this.next = next;
	}
}
