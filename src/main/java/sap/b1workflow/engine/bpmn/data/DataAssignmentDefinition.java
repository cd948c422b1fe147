package sap.b1workflow.engine.bpmn.data;

/**
 * One assignment of a data association: the value of the "from" expression goes to the "to"
 * expression (prefixes in:, out:, dobj:, expr:, id:).
 */
public class DataAssignmentDefinition {

	protected String from;

	protected String to;

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getTo() {
		return to;
	}

	public void setTo(String to) {
		this.to = to;
	}
}
