/*
 * Logs a debug line naming the command class, passes the command to the next interceptor, and logs
 * a second line in finally, so the finish line appears whether next returns or throws.
 */
package com.sap.b1wf.engine.command.interceptor;

import com.sap.b1wf.engine.command.Command;

import sap.b1.log.LogHelper;

public class LogInterceptor extends CommandInterceptor {

  @Override
  public <T> T execute(Command<T> command) {
    LogHelper.getInstance().logDebug(LogInterceptor.class, "execute",
		  "+ starting Cmd:" + command.getClass().getName());
    try {
    	return next.execute(command);
    } finally {
    	LogHelper.getInstance().logDebug(LogInterceptor.class, "execute",
      		"- finished Cmd:" + command.getClass().getName());
    }
  }
  
}
