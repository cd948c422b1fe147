package sap.b1workflow.engine.thread;

import com.sap.b1wf.engine.command.CommandBase;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.RejectedExecutionException;

import sap.b1.log.LogHelper;
import sap.b1workflow.engine.bpmn.runtime.job.JobExecutor;
import sap.b1workflow.engine.command.context.CommandContext;
import sap.b1workflow.engine.entity.bpmn.TimerJobEntity;
import sap.b1workflow.engine.persistence.manager.JobManager;

/**
 * Polls one company's due jobs and hands them to its job executor.
 */
public class JobFetcherThread extends StoppableThread {

	protected JobExecutor jobExecutor;
	protected String companyName;
	protected String schemaName;

	/**
	 * Ids handed to the executor whose rows were still Scheduled at the last poll, so a job still
	 * running is not handed over twice.
	 */
	private Set<String> handedOver = new HashSet<String>();

	public JobFetcherThread(JobExecutor jobExecutor, String companyName) {
		this.jobExecutor = jobExecutor;
		this.companyName = companyName;
		this.setName(JobFetcherThread.class.getSimpleName() + "-" + companyName);
		// polls every five seconds
		this.maxWait = 1000;
		this.maxWaitCount = 5;
	}

	public void setSchemaName(String schemaName) {
		this.schemaName = schemaName;
	}

	@Override
	public void run() {
		LogHelper.getInstance().logInfo(JobFetcherThread.class, "run", "%s starting", getName());
		while (!shouldBreak()) {
			try {
				List<TimerJobEntity> jobs = jobExecutor.getCommandExecutor().execute(
						new CommandBase<List<TimerJobEntity>>(schemaName) {
							@Override
							public List<TimerJobEntity> execute(CommandContext commandContext) {
								return commandContext.getSession(JobManager.class).findScheduledAsyncJobs(schemaName);
							}
						});
				Set<String> scheduled = new HashSet<String>();
				for (TimerJobEntity job : jobs) {
					scheduled.add(job.getId());
				}
				handedOver.retainAll(scheduled);
				for (TimerJobEntity job : jobs) {
					if (!shouldBreak() && handedOver.add(job.getId())) {
						try {
							jobExecutor.executeJob(job.getId());
						} catch (RejectedExecutionException e) {
							// the executor is full: the rest waits for the next poll
							handedOver.remove(job.getId());
							break;
						}
					}
				}
			} catch (Exception e) {
				// a failed poll is logged; the next poll tries again
				LogHelper.getInstance().logError(JobFetcherThread.class, "run", "exception during job fetching of %s: %s",
						companyName, e.getMessage());
			}
			sleepAWhile();
		}
		LogHelper.getInstance().logInfo(JobFetcherThread.class, "run", "%s stopped", getName());
	}
}
