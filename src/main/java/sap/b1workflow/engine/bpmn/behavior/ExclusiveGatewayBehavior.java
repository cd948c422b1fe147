/*
 * Chooses the one outgoing path of an exclusive gateway. It walks the outgoing sequence flows in
 * order and evaluates each flow's non-empty "conditionExpression" with the execution's expression
 * manager. It takes the first flow whose result reads as true. If no flow qualifies, it takes the
 * flow named by the node's "default" property. Without such a flow, it throws a RuntimeException.
 */
package sap.b1workflow.engine.bpmn.behavior;

import com.sap.b1wf.engine.script.ExpressionManager;

import java.util.Iterator;

import sap.b1.log.LogHelper;
import sap.b1workflow.engine.bpmn.BpmnSequenceFlow;
import sap.b1workflow.engine.bpmn.delegate.FlowObjectExecution;
import sap.b1workflow.engine.entity.bpmn.ExecutionEntity;
import sap.b1workflow.engine.script.ExpressionHelper;
import sap.b1workflow.engine.script.InternalExpression;

public class ExclusiveGatewayBehavior extends GatewayBehavior {

	@Override
	protected void leave(FlowObjectExecution execution) {

		LogHelper.getInstance().logInfo(ExclusiveGatewayBehavior.class, "leave", "Leaving the exclusive gateway");
		
		BpmnSequenceFlow outgoingSequenceFlow = null;
		String defaultSequenceFlow = (String) execution.getFlowObject().getProperty("default");
		Iterator<? extends BpmnSequenceFlow> transitionIterator = //
				execution.getFlowObject()//
						.getOutgoingSequenceFlows().iterator();
		// The expression manager is fetched once, on the first condition that needs it. It is only
		// available when the execution is an ExecutionEntity.
		ExpressionManager exprMgr = null;
		
		// take the first sequence flow whose condition evaluates to a true-like value
		while ((outgoingSequenceFlow == null) && (transitionIterator.hasNext())) {
			BpmnSequenceFlow sequenceFlow = (BpmnSequenceFlow) transitionIterator.next();
			String condition = (String) sequenceFlow.getProperty("conditionExpression");
			
			// Flows without a condition are never chosen by this loop. A default flow without a
			// condition is therefore only reached through the fallback below.
			if (null == condition || condition.isEmpty()) {
				continue;
			}

			condition = condition.trim();
			if (null != condition && !condition.isEmpty()) {
				if (null == exprMgr && execution instanceof ExecutionEntity) {
					exprMgr = ((ExecutionEntity)execution).getExpressionManager();
				}
				if (null == exprMgr) {
					// With no expression manager, no condition can be evaluated, so the search
					// ends and the default-flow fallback decides.
					break;
				}
				// Condition text is analysed with the "expr:" prefix before evaluation.
				InternalExpression expr = ExpressionHelper.analyzeExpression(condition, "expr:");
				String result = ExpressionHelper.evaluate(exprMgr, execution, expr).toString();
				// True results, ignoring case, are "true", "yes", "t", "y", "1" and "-1". A result
				// of "0" or "false" moves the loop on to the next flow.
				if (result.equalsIgnoreCase("true") || result.equalsIgnoreCase("yes") || result.equalsIgnoreCase("t")
						|| result.equalsIgnoreCase("y") || result.equalsIgnoreCase("1") || result.equalsIgnoreCase("-1")) {
					outgoingSequenceFlow = sequenceFlow;
				}
			}
		}

		if (outgoingSequenceFlow != null) {
			execution.take(outgoingSequenceFlow);
		} else {
			if (defaultSequenceFlow != null) {
				// The default flow is looked up by id among the gateway's outgoing flows. An id
				// that matches none of them throws.
				BpmnSequenceFlow defaultOutgoingSequenceFlow = execution.getFlowObject().findOutgoingSequenceFlow(defaultSequenceFlow);
				if (defaultOutgoingSequenceFlow != null) {
					execution.take(defaultOutgoingSequenceFlow);
				} else {
					throw new RuntimeException("Default sequence flow '" + defaultSequenceFlow + "' not found");
				}
			} else {
				throw new RuntimeException("No outgoing sequence flow of the exclusive gateway '"
						+ execution.getFlowObject().getId() + "' could be selected for continuing the process");
			}
		}
	}

}
