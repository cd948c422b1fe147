/*
 * Contract for job handlers: a type key plus execution with a configuration string and a command
 * context.
 */
package sap.b1workflow.engine.bpmn.runtime.job;

import sap.b1workflow.engine.command.context.CommandContext;

public interface JobHandler {

  String getType();

  void execute(String configuration, CommandContext commandContext);
}
