/*
 * States of a workflow instance, printed by toString as one-letter codes that match the letters of
 * the same-named task states; for example, Canceled prints as "Q".
 */
package sap.b1workflow.engine.enumeration;

public enum WorkflowInstanceStatusEnum {
	Setup("S"),
	InProgress("G"),
	Completed("F"),
	Cancelling("C"),
	Canceled("Q"),
	Error("E");

	final String id;

	WorkflowInstanceStatusEnum(String id) {
		this.id = id;
	}

	@Override
	public String toString() {
		return id;
	}
}
