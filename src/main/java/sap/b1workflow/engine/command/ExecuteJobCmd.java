package sap.b1workflow.engine.command;

import com.sap.b1wf.engine.command.CommandBase;

import sap.b1workflow.engine.command.context.CommandContext;
import sap.b1workflow.engine.entity.bpmn.JobEntity;

/**
 * Runs one job in the given company: the job passed in, or else the stored job of the given id.
 */
public class ExecuteJobCmd extends CommandBase<Object> {

	protected String jobId;
	protected JobEntity job;

	public ExecuteJobCmd(String jobId, String companyDbName) {
		super(companyDbName);
		this.jobId = jobId;
		this.job = null;
	}

	public ExecuteJobCmd(JobEntity job, String companyDbName) {
		super(companyDbName);
		this.jobId = null == job ? null : job.getId();
		this.job = job;
	}

	@Override
	public Object execute(CommandContext commandContext) {
		throw new UnsupportedOperationException("SCAFFOLD");
	}
}
