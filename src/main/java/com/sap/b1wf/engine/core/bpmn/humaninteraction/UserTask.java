package com.sap.b1wf.engine.core.bpmn.humaninteraction;

import com.sap.b1wf.engine.core.bpmn.activities.Task;
import com.sap.b1wf.engine.core.bpmn.enumeration.UserTaskOperation;

import java.util.ArrayList;
import java.util.List;

/**
 * A User Task is a typical "workflow" Task where a human performer performs the
 * Task with the assistance of a software application. The lifecycle of the Task
 * is managed by a software component (called Task Manager in this section) and
 * will typically be executed in the context of a Process, but it MAY also
 * execute independently of Processes. After being invoked, it is executed by
 * the Task Manager when the task is assigned to a particular actor, which can
 * perform work represented by the Task through some form of client application.
 * It can change the execution state of the Task Instance by using operations
 * defined in the WS-HumanTask specification by invoking the Task Manager.
 * 
 */
public abstract class UserTask extends Task {

	/**
	 * setImplementation only accepts values that start with this prefix and reads the rest as a
	 * path.
	 */
	public static final String IMPL = "http://www.b1workflow.example/b1/workflow/b1basicusertask/";

	protected UserTaskOperation operation;
	protected List<String> operationParameters = new ArrayList<String>();

	public UserTaskOperation getOperation() {
		return operation;
	}

	public void setOperation(UserTaskOperation operation) {
		this.operation = operation;
	}

	public List<String> getOperationParameters() {
		return operationParameters;
	}

	public void setOperationParameters(List<String> operationParameters) {
		this.operationParameters = operationParameters;
	}

	public void setImplementation(String implementation) {
		// Any other prefix is rejected with a RuntimeException before anything is parsed.
		if (!implementation.startsWith(IMPL)) {
			throw new RuntimeException("Unknow usertask implementation: "
					+ implementation);
		}

		// The first non-empty path segment is the operation, the rest are its parameters
		String postfix = implementation.substring(IMPL.length());
		// Splitting on "/" gives empty strings for leading, doubled or trailing slashes; those are
		// skipped below. E.g. IMPL + "/approve//a/b/" gives operation Approve with parameters "a"
		// and "b".
		String[] parameters = postfix.split("/");
		String oper = "";
		for (String param : parameters) {
			// Skipping empty segments keeps stray slashes out of the operation and its parameters.
			if (null == param || param.isEmpty()) {
				continue;
			}

			if (oper.isEmpty()) {
				oper = param;
			} else {
				operationParameters.add(param);
			}
		}

		// Names are matched regardless of case. "insert" is taken as Add, "remove" as Delete and
		// "query" as Select.
		if (oper.equalsIgnoreCase("add") || oper.equalsIgnoreCase("insert")) {
			operation = UserTaskOperation.Add;
		} else if (oper.equalsIgnoreCase("delete")
				|| oper.equalsIgnoreCase("remove")) {
			operation = UserTaskOperation.Delete;
		} else if (oper.equalsIgnoreCase("select")
				|| oper.equalsIgnoreCase("query")) {
			operation = UserTaskOperation.Select;
		} else if (oper.equalsIgnoreCase("update")) {
			operation = UserTaskOperation.Update;
		} else if (oper.equalsIgnoreCase("approve")) {
			operation = UserTaskOperation.Approve;
		} else {
			throw new RuntimeException("Unknown implementation operation: "
					+ oper);
		}
	}
}
