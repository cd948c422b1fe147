package sap.b1workflow.engine.command;

import com.sap.b1wf.engine.command.CommandBase;

import sap.b1.log.LogHelper;
import sap.b1workflow.engine.command.context.CommandContext;
import sap.b1workflow.engine.entity.bpmn.JobEntity;
import sap.b1workflow.engine.persistence.manager.JobManager;

/**
 * Runs one job in the given company: the job passed in, or else the stored job of the given id.
 */
public class ExecuteJobCmd extends CommandBase<Object> {

	protected String jobId;
	protected JobEntity job;

	public ExecuteJobCmd(String jobId, String companyDbName) {
		super(companyDbName);
		this.jobId = jobId;
	}

	public ExecuteJobCmd(JobEntity job, String companyDbName) {
		super(companyDbName);
		this.job = job;
	}

	/**
	 * Runs the job (its handler, then its marking or removal); a job id with no row is logged and
	 * skipped. Returns the job run, or null.
	 */
	@Override
	public Object execute(CommandContext commandContext) {
		JobEntity jobToRun = job;
		if (null == jobToRun) {
			jobToRun = commandContext.getSession(JobManager.class).findJobById(companyDbName, jobId);
			if (null == jobToRun) {
				LogHelper.getInstance().logInfo(ExecuteJobCmd.class, "execute", "Job id=%s not found in %s, not run",
						jobId, companyDbName);
				return null;
			}
		}
		jobToRun.execute(commandContext);
		return jobToRun;
	}
}
