package sap.b1workflow.engine.bpmn.runtime;

/**
 * The atomic operations the engine runs executions with.
 */
public final class AtomicOperations {

	private AtomicOperations() {
	}

	/**
	 * Enters the destination of the execution's sequence flow.
	 */
	public static final AtomicOperation TRANSITION_CREATE_SCOPE = new AtomicOperation() {

		@Override
		public void execute(InterpretableExecution execution) {
			throw new UnsupportedOperationException("SCAFFOLD");
		}

		@Override
		public boolean isAsync(InterpretableExecution execution) {
			throw new UnsupportedOperationException("SCAFFOLD");
		}
	};
}
