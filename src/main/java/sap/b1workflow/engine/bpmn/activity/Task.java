/*
 * An empty interface with no methods, so implementing it only adds a type.
 */
package sap.b1workflow.engine.bpmn.activity;

public interface Task {
}
