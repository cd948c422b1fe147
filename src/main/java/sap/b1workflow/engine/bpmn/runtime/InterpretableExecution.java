package sap.b1workflow.engine.bpmn.runtime;

import java.util.List;

import sap.b1workflow.engine.bpmn.BpmnProcessInstance;
import sap.b1workflow.engine.bpmn.delegate.FlowObjectExecution;
import sap.b1workflow.engine.bpmn.process.FlowObjectImpl;
import sap.b1workflow.engine.bpmn.process.SequenceFlowImpl;
import sap.b1workflow.engine.entity.bpmn.ProcessDefinitionEntity;

/**
 * An execution the engine runs itself: it knows its process definition and process instance, and
 * is positioned on a flow object, reached through a sequence flow.
 */
public interface InterpretableExecution extends FlowObjectExecution, BpmnProcessInstance {

	ProcessDefinitionEntity getProcessDefinition();

	void setProcessDefinition(ProcessDefinitionEntity processDefinition);

	InterpretableExecution getProcessInstance();

	void setProcessInstance(InterpretableExecution processInstance);

	InterpretableExecution getParent();

	List<? extends InterpretableExecution> getExecutions();

	/**
	 * Positions the execution on the flow object, entered through the given flow; both may be
	 * null.
	 */
	void initialize(FlowObjectImpl flowObject, SequenceFlowImpl incoming);

	/**
	 * The flow through which the current flow object was reached, or null.
	 */
	SequenceFlowImpl getSequenceFlow();

	/**
	 * Runs the operation on this execution, or, when the operation is asynchronous here, leaves it
	 * to a job.
	 */
	void performOperation(AtomicOperation operation);

	/**
	 * Ends this execution and removes it from its parent; its row goes to the history table.
	 */
	void remove();
}
