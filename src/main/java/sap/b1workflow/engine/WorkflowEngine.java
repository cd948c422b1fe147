/*
 * Engine contract exposing its name and its deployment, runtime and task services.
 */
package sap.b1workflow.engine;

public interface WorkflowEngine {

	String VERSION = "0.0.1";

	String getName();

	DeploymentService getDeploymentService();

	RuntimeService getRuntimeService();

	TaskService getTaskService();
}
