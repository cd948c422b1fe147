/*
 * Three plain constants for script engine operations, with no codes attached.
 */
package sap.b1workflow.engine.enumeration;

public enum ScriptEngineOperationEnum {
	Create, Put, Eval
}
