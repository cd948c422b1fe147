/*
 * Events that trigger engine actions, each holding a two-letter code that toString and fromString
 * use.
 */
package sap.b1workflow.engine.enumeration;

public enum TriggerEventEnum {
	StartWorkflowInstance("SW"), 
	CancelWorkflowInstance("CW"),
	PickupTask("PT"), 
	CompleteTask("CT"), 
	ForwardTask("FT"),
	ImportingTemplate("MT"), 
	ActivateTemplate("AT"), 
	DeactivateTemplate("IT"),
	DeleteTemplate("DT");

	String id;

	TriggerEventEnum(String id) {
		this.id = id;
	}

	@Override
	public String toString() {
		return id;
	}

	/**
	 * Checks each constant and compares its code without regard to case, so "ct" gives
	 * CompleteTask. Long names such as "CompleteTask", and null, match nothing and throw.
	 */
	public static TriggerEventEnum fromString(String id) {
		TriggerEventEnum[] values = TriggerEventEnum.class.getEnumConstants();
		for (int i = 0; i < values.length; i++) {
			if (values[i].toString().equalsIgnoreCase(id))
				return values[i];
		}
		throw new RuntimeException("Invalid trigger event id = " + id);
	}
}
