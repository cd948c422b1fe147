/*
 * The three data change kinds: INSERT, UPDATE and DELETE.
 */
package sap.b1workflow.engine.bpmn.behavior;

public enum OperationTypeEnum {
	INSERT, UPDATE, DELETE
}
