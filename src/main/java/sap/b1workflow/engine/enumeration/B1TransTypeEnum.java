/*
 * Transaction types, each holding a one-letter code that toString returns; for example, UPDATE
 * prints as "U".
 */
package sap.b1workflow.engine.enumeration;

public enum B1TransTypeEnum {
	ADD("A"), UPDATE("U"), CANCEL("C"), DELETE("D");

	final String id;

	B1TransTypeEnum(String id) {
		this.id = id;
	}

	@Override
	public String toString() {
		return id;
	}
}
