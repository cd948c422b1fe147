package sap.b1workflow.engine.entity.bpmn;

import java.util.Calendar;

import sap.b1.mapping.core.PersistentObject;
import sap.b1.mapping.core.annotation.FieldName;
import sap.b1.mapping.core.annotation.SchemaName;
import sap.b1.mapping.core.annotation.TableName;
import sap.b1.mapping.core.timer.Duration;
import sap.b1workflow.engine.bpmn.process.TimerDeclarationImpl;

/**
 * A timer of an activated template, stored per company in OWTM: when it first fires, how often it
 * repeats and with which job handler. The unscheduled start and repeat count track how far the
 * scheduler has turned it into timer jobs. Conditions name the Java fields id, templateId,
 * isActive and isCompleted.
 */
@TableName(tableName = "OWTM")
public class TimerEntity implements PersistentObject {

	protected String id;
	protected String schemaName;
	protected String name;
	protected String templateId;
	protected boolean isActive = false;
	protected boolean isCompleted = false;
	protected String jobHandlerType;
	protected String jobHandlerConfiguration;
	protected Calendar startTime;
	protected Calendar unScheduledStartTime;
	/**
	 * Integer.MAX_VALUE means the timer repeats without end.
	 */
	protected int repeatCount;
	protected int unScheduledRepeatCount;
	protected Duration duration;
	protected Calendar lastUpdate;
	protected boolean forceUpdate = false;

	public TimerEntity() {
	}

	/**
	 * Makes the timer of one timer declaration in the given company: name, handler type and
	 * configuration from the declaration, start, duration and repeat count from its expression.
	 */
	public static TimerEntity getInstanceFromTimerDeclaration(String schemaName, TimerDeclarationImpl timerDeclaration) {
		throw new UnsupportedOperationException("SCAFFOLD");
	}

	@Override
	@FieldName(fieldName = "Id", isKey = true)
	public String getId() {
		return id;
	}

	@Override
	public void setId(String id) {
		this.id = id;
	}

	@SchemaName(isGetter = true)
	public String getSchemaName() {
		return schemaName;
	}

	@SchemaName(isSetter = true)
	public void setSchemaName(String schemaName) {
		this.schemaName = schemaName;
	}

	@FieldName(fieldName = "Name")
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@FieldName(fieldName = "TemplateID")
	public String getTemplateId() {
		return templateId;
	}

	public void setTemplateId(String templateId) {
		this.templateId = templateId;
	}

	@FieldName(fieldName = "IsActive")
	public boolean isActive() {
		return isActive;
	}

	public void setActive(boolean isActive) {
		this.isActive = isActive;
	}

	@FieldName(fieldName = "IsComplete")
	public boolean isCompleted() {
		return isCompleted;
	}

	public void setCompleted(boolean isCompleted) {
		this.isCompleted = isCompleted;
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

	/**
	 * The Calendar getters and setters copy, so the scheduler, which moves one Calendar forward
	 * while it makes jobs, never changes a stored time; null stays null.
	 */
	@FieldName(fieldName = "StartTime")
	public Calendar getStartTime() {
		return copy(startTime);
	}

	public void setStartTime(Calendar startTime) {
		this.startTime = copy(startTime);
	}

	@FieldName(fieldName = "UnSchStart")
	public Calendar getUnScheduledStartTime() {
		return copy(unScheduledStartTime);
	}

	public void setUnScheduledStartTime(Calendar unScheduledStartTime) {
		this.unScheduledStartTime = copy(unScheduledStartTime);
	}

	@FieldName(fieldName = "RepeatCnt")
	public int getRepeatCount() {
		return repeatCount;
	}

	public void setRepeatCount(int repeatCount) {
		this.repeatCount = repeatCount;
	}

	@FieldName(fieldName = "UnSchRpCnt")
	public int getUnScheduledRepeatCount() {
		return unScheduledRepeatCount;
	}

	public void setUnScheduledRepeatCount(int unScheduledRepeatCount) {
		this.unScheduledRepeatCount = unScheduledRepeatCount;
	}

	@FieldName(fieldName = "Duration")
	public Duration getDuration() {
		return duration;
	}

	public void setDuration(Duration duration) {
		this.duration = duration;
	}

	@FieldName(fieldName = "LastUpdate", isLastUpdate = true)
	public Calendar getLastUpdate() {
		return copy(lastUpdate);
	}

	public void setLastUpdate(Calendar lastUpdate) {
		this.lastUpdate = copy(lastUpdate);
	}

	@Override
	public void setForceUpdate(boolean bForce) {
		this.forceUpdate = bForce;
	}

	@Override
	public boolean isForceUpdate() {
		return this.forceUpdate;
	}

	private static Calendar copy(Calendar c) {
		return null == c ? null : (Calendar) c.clone();
	}
}
