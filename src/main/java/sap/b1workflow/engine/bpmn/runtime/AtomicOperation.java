package sap.b1workflow.engine.bpmn.runtime;

/**
 * One step of running an execution, such as starting a process or taking a transition.
 */
public interface AtomicOperation {

	void execute(InterpretableExecution execution);

	/**
	 * True when the step is to be run later by a job instead of at once; false unless overridden.
	 */
	default boolean isAsync(InterpretableExecution execution) {
		return false;
	}
}
