/*
 * Lifecycle states of a process definition, each printed by toString as its one-letter code; for
 * example, Importing prints as "M" and Imported as "P".
 */
package sap.b1workflow.engine.enumeration;

public enum ProcessDefinitionStatusEnum {

	Importing("M"), 
	Imported("P"), 
	ImportFailed("F"), 
	Inactive("I"), 
	Active("A"), 
	Deleted("D"),
	Error("E");

	String id;

	ProcessDefinitionStatusEnum(String id) {
		this.id = id;
	}

	@Override
	public String toString() {
		return id;
	}
}
