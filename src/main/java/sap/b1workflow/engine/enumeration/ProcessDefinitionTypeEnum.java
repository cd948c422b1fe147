/*
 * Kinds of process start, each holding a numeric id that toString prints in decimal.
 */
package sap.b1workflow.engine.enumeration;

public enum ProcessDefinitionTypeEnum {
	/**
	 * The non-zero ids are 1, 2 and 4.
	 */
	Unknown(0), 
	ManualStart(1), 
	TimerStart(2),
	ConditionStart(4);

	int id;

	ProcessDefinitionTypeEnum(int id) {
		this.id = id;
	}

	ProcessDefinitionTypeEnum(String id) {
		if (id == null || id.trim().isEmpty())
			this.id = 0;
		else
			this.id = Integer.parseInt(id);
	}

	@Override
	public String toString() {
		// ConditionStart prints as "4", not as its name.
		return Integer.toString(id);
	}
}
