package sap.b1workflow.engine.parser.bpmnparser;

import sap.b1workflow.engine.bpmn.process.BaseElementContainerImpl;
import sap.b1workflow.engine.bpmn.process.FlowNodeImpl;
import sap.b1workflow.engine.bpmn.process.GatewayImpl;

/**
 * One parse of a BPMN document into the model of a process definition.
 */
public class BpmnParse {

	/**
	 * Creates the flow node the element tag names (events and tasks) and puts it into the
	 * container.
	 */
	public static FlowNodeImpl createFlowNode(BaseElementContainerImpl container, String nodeId, String elementTag) {
		throw new UnsupportedOperationException("SCAFFOLD");
	}

	/**
	 * Creates the gateway the element tag names and puts it into the container.
	 */
	public static GatewayImpl createGateway(BaseElementContainerImpl container, String id, String elementTag) {
		throw new UnsupportedOperationException("SCAFFOLD");
	}
}
