/*
 * Task lifecycle states with one-letter codes returned by toString. The codes do not always match
 * the names; for example, Completed is "F" and Canceled is "Q".
 */
package sap.b1workflow.engine.enumeration;

public enum TaskStatusEnum {
	Setup("S"),
	ToBePicked("W"),
	Picking("P"),
	InProgress("G"),
	Completing("D"),
	Completed("F"),
	Terminated("T"),
	Suspended("N"),
	Cancelling("C"),
	Canceled("Q"),
	Forwarding("O"),
	Error("E");

	final String id;

	TaskStatusEnum(String id) {
		this.id = id;
	}

	@Override
	public String toString() {
		return id;
	}
}
