/*
 * Event kinds of a process model, converted to and from element tag names.
 */
package sap.b1workflow.engine.enumeration;

public enum BpmnEventTypeEnum {
	StartEvent, EndEvent, IntermediateThrowEvent, IntermediateCatchEvent, ImplicitThrowEvent, BoundaryEvent;

	/**
	 * Matching is exact and case-sensitive. Only "startEvent" and "endEvent" are accepted, any
	 * other tag throws, and a null tag raises a NullPointerException.
	 */
	public static BpmnEventTypeEnum fromString(String tag) {
		if (tag.equals("startEvent")) {
			return StartEvent;
		} else if (tag.equals("endEvent")) {
			return EndEvent;
		} else {
			throw new RuntimeException("event type " + tag
					+ " is not supported");
		}
	}

	@Override
	public String toString() {
		// Only StartEvent and EndEvent have a tag name. The other constants throw here, and they
		// also throw when printed or joined into a string.
		switch (this) {
		case StartEvent:
			return "startEvent";
		case EndEvent:
			return "endEvent";
		default:
			throw new RuntimeException("not supported event type");
		}
	}
}
