package sap.b1workflow.engine.enumeration;

/**
 * a resource parameter could be a string or a string array
 */
public enum ResourceParameterTypeEnum {
	String,
	StringArray
}
