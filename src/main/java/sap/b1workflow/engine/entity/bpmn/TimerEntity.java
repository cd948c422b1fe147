package sap.b1workflow.engine.entity.bpmn;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeParseException;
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
		TimerEntity timer = new TimerEntity();
		timer.setSchemaName(schemaName);
		timer.setName(timerDeclaration.getId());
		timer.setJobHandlerType(timerDeclaration.getJobHandlerType());
		timer.setJobHandlerConfiguration(timerDeclaration.getJobHandlerConfiguration());

		String expression = null == timerDeclaration.getExpression() ? "" : timerDeclaration.getExpression().trim();
		Calendar start = Calendar.getInstance();
		int repeat = 1;
		Duration interval = null;
		switch (timerDeclaration.getDeclarationType()) {
		case DUE:
			// an ISO-8601 date or date and time, e.g. 2024-05-01T10:00:00
			start = parseDateTime(expression);
			break;
		case DURATION:
			// fires once, the given duration from now, e.g. PT10M
			interval = new Duration(expression);
			Duration.moveForward(start, interval);
			break;
		case CYCLE:
			// R<count>/[<start>/]<duration>; no count repeats without end, e.g. R2/PT1M, R/PT1H,
			// R3/2024-05-01T10:00:00/P1D. Without a start the first firing is one duration from now.
			String[] parts = expression.split("/");
			if (parts.length < 2 || parts.length > 3 || !parts[0].toUpperCase().startsWith("R")) {
				throw new IllegalArgumentException("Unsupported timer cycle: " + expression);
			}
			repeat = parts[0].length() == 1 ? Integer.MAX_VALUE : Integer.parseInt(parts[0].substring(1));
			interval = new Duration(parts[parts.length - 1]);
			if (parts.length == 3) {
				start = parseDateTime(parts[1]);
			} else {
				Duration.moveForward(start, interval);
			}
			break;
		}

		timer.setStartTime(start);
		timer.setUnScheduledStartTime(start);
		timer.setRepeatCount(repeat);
		timer.setUnScheduledRepeatCount(repeat);
		timer.setDuration(interval);
		timer.setLastUpdate(Calendar.getInstance());
		return timer;
	}

	/**
	 * An ISO-8601 date-time with or without offset (local time without), or a date alone.
	 */
	private static Calendar parseDateTime(String text) {
		String s = text.trim();
		ZonedDateTime dateTime;
		try {
			dateTime = ZonedDateTime.parse(s);
		} catch (DateTimeParseException e) {
			try {
				dateTime = LocalDateTime.parse(s).atZone(ZoneId.systemDefault());
			} catch (DateTimeParseException e2) {
				dateTime = LocalDate.parse(s).atStartOfDay(ZoneId.systemDefault());
			}
		}
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(dateTime.toInstant().toEpochMilli());
		return c;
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

	static Calendar copy(Calendar c) {
		return null == c ? null : (Calendar) c.clone();
	}
}
