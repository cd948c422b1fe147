package sap.b1workflow.engine.bpmn.runtime;

import java.util.ArrayList;

import sap.b1workflow.engine.bpmn.delegate.FlowObjectBehavior;
import sap.b1workflow.engine.bpmn.process.FlowNodeImpl;
import sap.b1workflow.engine.bpmn.process.FlowObjectImpl;
import sap.b1workflow.engine.bpmn.process.SequenceFlowImpl;

/**
 * The atomic operations the engine runs executions with.
 */
public final class AtomicOperations {

	private AtomicOperations() {
	}

	/**
	 * Starts a process instance on the flow object it was positioned on.
	 */
	public static final AtomicOperation PROCESS_START =
			execution -> execution.performOperation(AtomicOperations.ACTIVITY_EXECUTE);

	/**
	 * Runs the behavior of the current flow object: prepare, then execute.
	 */
	public static final AtomicOperation ACTIVITY_EXECUTE = execution -> {
		FlowObjectImpl flowObject = (FlowObjectImpl) execution.getFlowObject();
		FlowObjectBehavior behavior = flowObject.getFlowObjectBehavior();
		if (null == behavior) {
			throw new RuntimeException("No behavior for flow object " + flowObject.getId());
		}
		behavior.prepare(execution);
		behavior.execute(execution);
	};

	/**
	 * Leaves the current flow object through the execution's sequence flow: the source's behavior
	 * cleans up, then the destination is entered.
	 */
	public static final AtomicOperation TRANSITION_END = execution -> {
		FlowObjectImpl source = (FlowObjectImpl) execution.getFlowObject();
		if (null != source && null != source.getFlowObjectBehavior()) {
			source.getFlowObjectBehavior().cleanup(execution);
		}
		execution.performOperation(AtomicOperations.TRANSITION_CREATE_SCOPE);
	};

	/**
	 * Enters the destination of the execution's sequence flow.
	 */
	public static final AtomicOperation TRANSITION_CREATE_SCOPE = new AtomicOperation() {

		@Override
		public void execute(InterpretableExecution execution) {
			execution.initialize(getDestination(execution), null);
			execution.performOperation(ACTIVITY_EXECUTE);
		}

		/**
		 * An asynchronous flow node is entered by a job; a reloaded execution already stands on
		 * it.
		 */
		@Override
		public boolean isAsync(InterpretableExecution execution) {
			FlowObjectImpl destination = getDestination(execution);
			return destination instanceof FlowNodeImpl && ((FlowNodeImpl) destination).isAsync();
		}
	};

	/**
	 * Ends a path of the process: a concurrent execution is removed, and the last one to go ends
	 * its parent; the process instance ends the process.
	 */
	public static final AtomicOperation ACTIVITY_END = execution -> {
		InterpretableExecution parent = execution.getParent();
		if (null == parent) {
			execution.performOperation(AtomicOperations.PROCESS_END);
			return;
		}
		execution.remove();
		if (parent.getExecutions().isEmpty()) {
			parent.performOperation(AtomicOperations.ACTIVITY_END);
		}
	};

	/**
	 * Ends the process instance: the executions left under it are removed, then the instance
	 * itself.
	 */
	public static final AtomicOperation PROCESS_END = execution -> {
		removeChildren(execution);
		execution.remove();
	};

	/**
	 * The flow object the execution enters: the destination of its sequence flow, or, with none
	 * (an execution reloaded for a job), the flow object it stands on.
	 */
	private static FlowObjectImpl getDestination(InterpretableExecution execution) {
		SequenceFlowImpl sequenceFlow = execution.getSequenceFlow();
		if (null != sequenceFlow) {
			return sequenceFlow.getDestination();
		}
		return (FlowObjectImpl) execution.getFlowObject();
	}

	private static void removeChildren(InterpretableExecution execution) {
		for (InterpretableExecution child : new ArrayList<InterpretableExecution>(execution.getExecutions())) {
			removeChildren(child);
			child.remove();
		}
	}
}
