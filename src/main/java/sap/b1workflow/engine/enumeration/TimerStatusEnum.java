package sap.b1workflow.engine.enumeration;

/**
 * State of a timer job. A job is made Scheduled and ends Completed, or Failed when its handler
 * throws. The constant's name is the stored value.
 */
public enum TimerStatusEnum {
	Scheduled,
	Completed,
	Failed
}
