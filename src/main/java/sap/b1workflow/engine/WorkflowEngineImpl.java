/*
 * Engine that takes its deployment, runtime and task services from a WorkflowEngineConfig at
 * construction and hands them out unchanged through its getters. Constructing it also starts each
 * configured job executor that is marked auto-activate, so building an engine has side effects.
 */
package sap.b1workflow.engine;

import sap.b1workflow.engine.bpmn.runtime.job.JobExecutor;
import sap.b1workflow.engine.config.WorkflowEngineConfig;

public class WorkflowEngineImpl implements WorkflowEngine {

	protected String name;

	protected DeploymentService deploymentService;

	protected RuntimeService runtimeService;

	protected TaskService taskService;

	protected WorkflowEngineConfig processEngineConfiguration;

	public WorkflowEngineImpl(WorkflowEngineConfig processEngineConfiguration) {
		this.processEngineConfiguration = processEngineConfiguration;
		// Services are read once here, so if the configuration later swaps a service, this engine
		// keeps the one it read.
		this.deploymentService = processEngineConfiguration
				.getDeploymentService();
		this.runtimeService = processEngineConfiguration.getRuntimeService();
		this.taskService = processEngineConfiguration.getTaskService();
		// A null executor map is allowed and means no executors are started.
		if (processEngineConfiguration.getJobExecutors() != null) {
			for (JobExecutor jobExecutor : processEngineConfiguration
					.getJobExecutors().values()) {
				if (jobExecutor.isAutoActivate()) {
					jobExecutor.start();
				}
			}
		}
	}

	public WorkflowEngineConfig getFactory() {
		return this.processEngineConfiguration;
	}

	@Override
	public String getName() {
		return this.name;
	}

	@Override
	public DeploymentService getDeploymentService() {
		return this.deploymentService;
	}

	@Override
	public RuntimeService getRuntimeService() {
		return this.runtimeService;
	}

	@Override
	public TaskService getTaskService() {
		return this.taskService;
	}

}
