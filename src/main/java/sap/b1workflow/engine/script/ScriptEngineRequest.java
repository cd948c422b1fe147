/*
 * Carries one script engine operation, its inputs and its outcome in public fields. Only the
 * completion flag is volatile and is read and written through synchronized accessors, so a change
 * made by one thread becomes visible to another.
 */
package sap.b1workflow.engine.script;

import java.util.Stack;

import sap.b1.log.LogContext;
import sap.b1workflow.engine.enumeration.ScriptEngineOperationEnum;

public class ScriptEngineRequest {
	public ScriptEngineOperationEnum op;

	public String companyName; 
	
	public synchronized boolean getComplete() {
		return complete;
	}

	public synchronized void setComplete(boolean complete) {
		this.complete = complete;
	}

	public Stack<LogContext> logCtxStack = null;
	public Object engine = null;
	public Object text = null;
	public Object value = null;
	public Object error = null;
	public Object result = null;
	private volatile boolean complete = false;
}
