package com.sap.b1wf.engine.command;

import sap.b1workflow.engine.command.context.CommandContext;

/**
 * The command interface
 *
 * @param <T> The return value of the command
 */
public interface Command<T> {

  /**
   * Execute the command with the given context.
   *
   * The return value of this method is the result.
   */
  T execute(CommandContext commandContext);
  
  /**
   * Company database the command runs against; CommandContextInterceptor puts it into Context
   * before execution.
   */
  String getCompanyDbName();
}
