package sap.b1workflow.engine.delpoyment;

/**
 * The deployed view of a process definition.
 */
public interface ProcessDefinition {

	String getCategory();

	String getKey();

	String getVersion();

	String getResourceName();
}
