/*
 * Maps the command types of a task input to and from their one-letter codes. toString gives the
 * code, and fromString accepts either the code or the long name.
 */
package sap.b1workflow.engine.enumeration;

public enum B1TaskInputCommandTypeEnum {
	Empty(""),
	BasedOn("B"),
	FieldMapping("M");

	String id;

	B1TaskInputCommandTypeEnum(String id) {
		this.id = id;
	}

	public String toString() {
		return id;
	}

	/**
	 * The input is trimmed and compared without regard to case, so " basedon " and "b" both give
	 * BasedOn. Null or blank input gives Empty, and any other text throws a RuntimeException.
	 */
	public static B1TaskInputCommandTypeEnum fromString(String strCommandType) {
		if (null == strCommandType || strCommandType.trim().isEmpty())
			return B1TaskInputCommandTypeEnum.Empty;
		if (strCommandType.trim().equalsIgnoreCase("basedon")
				|| strCommandType.trim().equalsIgnoreCase("B"))
			return B1TaskInputCommandTypeEnum.BasedOn;
		if (strCommandType.trim().equalsIgnoreCase("FieldMapping")
				|| strCommandType.trim().equalsIgnoreCase("M"))
			return B1TaskInputCommandTypeEnum.FieldMapping;
		throw new RuntimeException("Unknown command type '" + strCommandType
				+ "'");
	}
}
