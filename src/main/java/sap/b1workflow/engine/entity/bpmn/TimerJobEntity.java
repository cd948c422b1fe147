package sap.b1workflow.engine.entity.bpmn;

import java.util.Calendar;

import sap.b1.log.LogHelper;
import sap.b1.mapping.core.annotation.FieldName;
import sap.b1.mapping.core.annotation.TableName;
import sap.b1workflow.engine.bpmn.runtime.job.JobHandler;
import sap.b1workflow.engine.command.context.CommandContext;
import sap.b1workflow.engine.config.WorkflowEngineConfig;
import sap.b1workflow.engine.context.Context;
import sap.b1workflow.engine.enumeration.TimerStatusEnum;
import sap.b1workflow.engine.persistence.manager.TimerManager;

/**
 * One job, stored per company in OWJB: a firing of a timer, or (IsASync) work the company's job
 * fetcher hands to its job executor. It keeps when it runs, its state, the timer it comes from and
 * the job handler with its configuration. Conditions name the Java fields status, timerEntityId
 * and startTime.
 */
@TableName(tableName = "OWJB")
public class TimerJobEntity extends JobEntity {

	protected TimerStatusEnum status;
	protected String timerEntityId;
	protected Calendar startTime;
	protected String jobHandlerType;
	protected String jobHandlerConfiguration;

	public TimerJobEntity() {
		super();
	}

	/**
	 * Runs the job's handler with its configuration and records the outcome: a job no longer
	 * Scheduled, or whose timer is no longer active, is left alone; after a run a timer job is
	 * marked Completed and an asynchronous job removed; a job whose handler throws, or has no
	 * handler, is marked Failed and the error passed on.
	 */
	@Override
	public void execute(CommandContext commandContext) {
		if (TimerStatusEnum.Scheduled != status) {
			LogHelper.getInstance().logInfo(TimerJobEntity.class, "execute", "Job id=%s is %s, not run", id, status);
			return;
		}
		if (null != timerEntityId && !TimerManager.getInstance().findTimerEntityById(schemaName, timerEntityId).isActive()) {
			LogHelper.getInstance().logInfo(TimerJobEntity.class, "execute", "Job id=%s: timer %s is inactive, not run", id, timerEntityId);
			return;
		}
		try {
			JobHandler handler = getJobHandler();
			if (null == handler) {
				throw new IllegalStateException("No job handler of type " + jobHandlerType);
			}
			handler.execute(jobHandlerConfiguration, commandContext);
		} catch (RuntimeException e) {
			status = TimerStatusEnum.Failed;
			commandContext.getDefaultPersistentSession().update(this);
			throw e;
		}
		if (isAsync()) {
			delete();
		} else {
			status = TimerStatusEnum.Completed;
			commandContext.getDefaultPersistentSession().update(this);
		}
	}

	/**
	 * Removes the job's row through the running command's session.
	 */
	@Override
	public void delete() {
		Context.getCommandContext().getDefaultPersistentSession().delete(this);
	}

	/**
	 * The engine's handler of the job's type, or null when none is registered.
	 */
	public JobHandler getJobHandler() {
		return WorkflowEngineConfig.getDefaultInstance().getJobHandlers().get(jobHandlerType);
	}

	@FieldName(fieldName = "Status")
	public TimerStatusEnum getStatus() {
		return status;
	}

	public void setStatus(TimerStatusEnum status) {
		this.status = status;
	}

	@FieldName(fieldName = "TimerId")
	public String getTimerEntityId() {
		return timerEntityId;
	}

	public void setTimerEntityId(String timerEntityId) {
		this.timerEntityId = timerEntityId;
	}

	/**
	 * Copies in both directions: the scheduler moves the Calendar it passes in on to the next
	 * start, which must not move this job; null stays null.
	 */
	@FieldName(fieldName = "StartTime")
	public Calendar getStartTime() {
		return TimerEntity.copy(startTime);
	}

	public void setStartTime(Calendar startTime) {
		this.startTime = TimerEntity.copy(startTime);
	}

	@FieldName(fieldName = "JobHdlType")
	public String getJobHandlerType() {
		return jobHandlerType;
	}

	public void setJobHandlerType(String jobHandlerType) {
		this.jobHandlerType = jobHandlerType;
	}

	@FieldName(fieldName = "JobHdlConf")
	public String getJobHandlerConfiguration() {
		return jobHandlerConfiguration;
	}

	public void setJobHandlerConfiguration(String jobHandlerConfiguration) {
		this.jobHandlerConfiguration = jobHandlerConfiguration;
	}
}
