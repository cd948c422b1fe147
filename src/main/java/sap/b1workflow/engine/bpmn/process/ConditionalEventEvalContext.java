package sap.b1workflow.engine.bpmn.process;

/**
 * Pairs a conditional event definition with the company database it is
 * evaluated against.
 */
public final class ConditionalEventEvalContext {

	/**
	 * Public mutable fields; nothing here checks them for null.
	 */
	public String companyDbName;

	public ConditionalEventDefinition conditionalEventDefinition;

	public ConditionalEventEvalContext(String companyDbName, ConditionalEventDefinition conditionalEventDefinition) {
		this.companyDbName = companyDbName;
		this.conditionalEventDefinition = conditionalEventDefinition;
	}
}
