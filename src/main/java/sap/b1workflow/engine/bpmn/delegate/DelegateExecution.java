/*
 * Exposes an execution's identifiers, event name and business key alongside its variable scopes.
 */
package sap.b1workflow.engine.bpmn.delegate;

public interface DelegateExecution extends ExecutionVariableContext {
	  String getId();
	  
	  String getProcessInstanceId();
	  
	  String  getEventName();
	  
	  String getProcessBusinessKey();	  
	}
