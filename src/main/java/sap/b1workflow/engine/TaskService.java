/*
 * Contract for completing a task within a company, optionally passing variables.
 */
package sap.b1workflow.engine;

import java.util.List;

public interface TaskService {

	void complete(String taskId, String companyName);
	
	void complete(String taskId, String companyName, List<?> variables);
}
