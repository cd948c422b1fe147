/*
 * Runnable wrapper for a single job. It holds a schema name and either a job id or an already
 * loaded job entity. When run, it builds an ExecuteJobCmd from whichever of the two it holds and
 * hands it to the command executor.
 */
package sap.b1workflow.engine.bpmn.runtime.job;

import sap.b1workflow.engine.command.ExecuteJobCmd;
import sap.b1workflow.engine.command.context.CommandExecutor;
import sap.b1workflow.engine.entity.bpmn.JobEntity;

public final class RunnableJob implements Runnable {

  private final CommandExecutor commandExecutor;
  private final String jobId;
  private final JobEntity job;
  private final String schemaName;

  public RunnableJob(CommandExecutor commandExecutor, String schemaName, String jobId) {
    this.commandExecutor = commandExecutor;
    this.jobId = jobId;
    this.job = null;
    this.schemaName = schemaName;
  }
  public RunnableJob(CommandExecutor commandExecutor, String schemaName, JobEntity job) {
    this.commandExecutor = commandExecutor;
    this.jobId = null;
    this.job = job;
    this.schemaName = schemaName;
  }
  public void run() {
    // Exactly one of job and jobId is set, depending on which constructor was used.
    if (null == job) {
      commandExecutor.execute(new ExecuteJobCmd(jobId, schemaName));
    } else {
      commandExecutor.execute(new ExecuteJobCmd(job, schemaName));
    }
  }

}
