package sap.b1workflow.engine.bpmn.behavior;

/**
 * Directions a gateway may have: not given, joining, splitting, or both.
 */
public enum GatewayDirection {
	
	Unspecified,
	Converging,
	Diverging,
	Mixed
			
}
