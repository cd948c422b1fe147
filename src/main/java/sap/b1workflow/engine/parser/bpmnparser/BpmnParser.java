package sap.b1workflow.engine.parser.bpmnparser;

/**
 * Reads BPMN 2.0 XML into process definitions; each parse is done by a BpmnParse.
 */
public class BpmnParser {

	public BpmnParser() {
	}
}
