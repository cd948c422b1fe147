/*
 * Named variable store for one execution scope, keeping an item subject string with each value; it
 * also extends Stringifiable.
 */
package sap.b1workflow.engine.bpmn.delegate;

import java.util.Map;
import java.util.Set;

import sap.b1.mapping.core.Stringifiable;

public interface ExecutionVariableScope extends Stringifiable{
	  Map<String, Object> getVariables();

	  Object getVariable(String variableName);
	  
	  String getVariableItemSubject(String variableName);
	  
	  Set<String> getVariableNames();

	  void setVariable(String variableName, String itemSubject, Object value);

	  void setVariables(ExecutionVariableScope sourceVariableScope, Map<String, ? extends Object> parameters);

	  boolean hasVariables();

	  boolean hasVariable(String variableName);

	  void removeVariable(String variableName);
	  
	  void removeAllVariables();
}
