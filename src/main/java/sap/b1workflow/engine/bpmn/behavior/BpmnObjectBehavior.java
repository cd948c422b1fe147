/*
 * Sends an execution out of its flow node along a single outgoing sequence flow. First it collects
 * the outgoing flows, minus the one named by the node's "default" property. Then it takes exactly
 * one of them. When there are several candidates, a warning is logged and the first in list order
 * is taken. When there are none, an error is logged and the execution stays where it is.
 */
package sap.b1workflow.engine.bpmn.behavior;

import java.util.ArrayList;
import java.util.List;

import sap.b1.log.LogHelper;
import sap.b1workflow.engine.bpmn.BpmnSequenceFlow;
import sap.b1workflow.engine.bpmn.delegate.FlowObjectExecution;

public class BpmnObjectBehavior {

    /**
     * Leaves through the first outgoing sequence flow that is not the default one, or through the
     * default one when it is the only one.
     */
    public static void performDefaultOutgoingBehavior(FlowObjectExecution activityExceution) {
        performOutgoingBehavior(activityExceution, true, false, null);
    }

    /**
     * Example: with outgoing flows A and B, where B is the default, A is taken. If B is the only
     * flow, B is taken. With A, B and C and no default, a warning is logged and A is taken.
     */
    protected static void performOutgoingBehavior(FlowObjectExecution execution, boolean checkConditions,
            boolean throwExceptionIfExecutionStuck, List<FlowObjectExecution> reusableExecutions) {
        String defaultSequenceFlow = (String) execution.getFlowObject().getProperty("default");
        List<BpmnSequenceFlow> sequenceFlowsToTake = new ArrayList<>();
        List<? extends BpmnSequenceFlow> outgoingSequenceFlows = execution.getFlowObject().getOutgoingSequenceFlows();
        for (BpmnSequenceFlow outgoingSequenceFlow : outgoingSequenceFlows) {
            // The flow named by the "default" property is skipped, unless it is the only outgoing flow.
            if ((defaultSequenceFlow != null) && (outgoingSequenceFlows.size() > 1)
                    && (outgoingSequenceFlow.getId().equals(defaultSequenceFlow)))
                continue;
            sequenceFlowsToTake.add(outgoingSequenceFlow);
        }
        if (sequenceFlowsToTake.size() == 1) {
            execution.take(sequenceFlowsToTake.get(0));
        } else if (sequenceFlowsToTake.size() == 0) {
            // Nothing is taken here, so the execution does not move.
            LogHelper.getInstance().logError(BpmnObjectBehavior.class, "performOutgoingBehavior",
                    "no-outgoing sequence flow found");
        } else {
            LogHelper.getInstance()
                    .logWarning(
                            BpmnObjectBehavior.class,
                            "performOutgoingBehavior",
                            "Muti-outgoing is not supported yet, the first one will be used, out going size is "
                                    + sequenceFlowsToTake.size());
            execution.take(sequenceFlowsToTake.get(0));
        }
    }
}
