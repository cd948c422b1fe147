package sap.b1workflow.engine.bpmn.process;

/**
 * Bounds of a flow object in the process diagram. Nothing reads them, so the parser leaves the
 * diagram out and this holds none.
 */
public class FlowObjectShapeInfo {
}
