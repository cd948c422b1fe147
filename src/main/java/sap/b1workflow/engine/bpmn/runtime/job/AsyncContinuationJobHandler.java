/*
 * Job handler for asynchronous continuations: its configuration string is an execution id, and
 * execute loads that execution for the current company and resumes it with the create-scope
 * transition operation.
 */
package sap.b1workflow.engine.bpmn.runtime.job;

import sap.b1workflow.engine.bpmn.runtime.AtomicOperations;
import sap.b1workflow.engine.command.context.CommandContext;
import sap.b1workflow.engine.context.Context;
import sap.b1workflow.engine.entity.bpmn.ExecutionEntity;

public class AsyncContinuationJobHandler  implements JobHandler {

  public static final String TYPE = "async-continuation";

  public String getType() {
    return TYPE;
  }

  public void execute(String configuration, CommandContext commandContext) {
    // Long.parseLong throws NumberFormatException when the configuration is not numeric.
    ExecutionEntity execution = commandContext.getExecutionManager()
        .findExecutionById(Context.getCompanyName(), Long.parseLong(configuration));
    commandContext.performOperation(AtomicOperations.TRANSITION_CREATE_SCOPE, execution);
  }
}
