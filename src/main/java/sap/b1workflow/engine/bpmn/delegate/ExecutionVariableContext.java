package sap.b1workflow.engine.bpmn.delegate;

/**
 * Keeps data objects, input parameters and output parameters in three separate scopes.
 */
public interface ExecutionVariableContext {

	ExecutionVariableScope getDataObjectVars();
	
	ExecutionVariableScope getInputParamVars();
	ExecutionVariableScope getOutputParamVars();
	

	  /**
	  * Push an input parameter list into the current scope
	  */
	  void pushParams();
	  /**
	  * Pop out the input parameter list in the current scope
	  */
	  void popParams();
}
