package com.sap.b1wf.engine.core.bpmn.gateways;

/**
 * The GatewayDirection specifies whether the Gateway's sequence flows only join
 * (i.e. "converging"), only split (i.e. "diverging"), or are mixed (allowed to
 * both join and split). The multiplicity of the "Incoming" and "Outgoing"
 * attributes serves to enforce this. Note that this does not have any other
 * semantic meaning at the "Choreography" conformance sub-class level.
 * 
 */
public enum GatewayDirection {
	/**
	 * The codes follow declaration order, 0 to 3, and toString switches on them.
	 */
	Unspecified(0), Converging(1), Diverging(2), Mixed(3);

	private Integer direction = 0;

	private GatewayDirection(Integer direction) {
		this.direction = direction;
	}

	@Override
	public String toString() {
		// The text carries a "GatewayDirection." prefix, e.g. Mixed gives
		// "GatewayDirection.Mixed".
		switch (direction) {
		case 0:
			return "GatewayDirection.Unspecified";
		case 1:
			return "GatewayDirection.Converging";
		case 2:
			return "GatewayDirection.Diverging";
		case 3:
			return "GatewayDirection.Mixed";
		default:
			return "GatewayDirection.None";
		}
	}

	/**
	 * Matches bare names regardless of case, so "MIXED" gives Mixed; any other text gives
	 * Unspecified.
	 */
	public static GatewayDirection fromString(String direction) {
		if (direction.equalsIgnoreCase("Converging"))
			return GatewayDirection.Converging;
		else if (direction.equalsIgnoreCase("Diverging"))
			return GatewayDirection.Diverging;
		else if (direction.equalsIgnoreCase("Mixed"))
			return GatewayDirection.Mixed;
		else
			return GatewayDirection.Unspecified;
	}
}
