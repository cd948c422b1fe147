package sap.b1workflow.engine.thread;

import sap.b1workflow.engine.bpmn.runtime.job.JobExecutor;

/**
 * Polls one company's due jobs and hands them to its job executor.
 */
public class JobFetcherThread extends StoppableThread {

	protected JobExecutor jobExecutor;
	protected String companyName;
	protected String schemaName;

	public JobFetcherThread(JobExecutor jobExecutor, String companyName) {
		this.jobExecutor = jobExecutor;
		this.companyName = companyName;
		this.setName(JobFetcherThread.class.getSimpleName() + "-" + companyName);
	}

	public void setSchemaName(String schemaName) {
		this.schemaName = schemaName;
	}

	@Override
	public void run() {
		throw new UnsupportedOperationException("SCAFFOLD");
	}
}
