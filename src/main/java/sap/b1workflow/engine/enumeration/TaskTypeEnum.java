/*
 * Task kinds, each printed by toString as its one-letter code; for example, ScriptTask prints as
 * "S".
 */
package sap.b1workflow.engine.enumeration;

public enum TaskTypeEnum {
	ManualTask("M"),
	UserTask("U"),
	ScriptTask("S");

	final String id;

	TaskTypeEnum(String id) {
		this.id = id;
	}

	@Override
	public String toString() {
		return id;
	}
}
