package sap.b1workflow.engine.bpmn.behavior;

import java.util.List;

import sap.b1workflow.engine.bpmn.BpmnFlowObject;
import sap.b1workflow.engine.bpmn.delegate.FlowObjectExecution;

/**
 * Behavior of a parallel gateway: forks into every outgoing flow and joins the concurrent
 * executions arriving on its incoming flows. The parser gives it to every parallelGateway.
 */
public class ParallelGatewayBehavior extends GatewayBehavior {

	/**
	 * Inactivates the arriving execution; once the inactive concurrent executions at this gateway
	 * match its incoming flows, they all leave through every outgoing flow.
	 */
	@Override
	public void execute(FlowObjectExecution execution) {
		execution.inactivate();
		BpmnFlowObject gateway = execution.getFlowObject();
		List<FlowObjectExecution> joinedExecutions = execution.findInactiveConcurrentExecutions(gateway);
		if (joinedExecutions.size() == gateway.getIncomingSequenceFlows().size()) {
			execution.takeAll(gateway.getOutgoingSequenceFlows(), joinedExecutions);
		}
	}
}
