/*
 * Holds one script engine, created by the scheduler singleton when an instance is built, and hands
 * it to that scheduler's Eval and put methods along with each script or variable.
 */
package com.sap.b1wf.engine.script;

import javax.script.ScriptEngine;

import sap.b1workflow.engine.script.WFScriptEngineSchedular;

/**
 *         Script evaluator backed by the script engine scheduler
 */
public class WFScriptEngine {
	public static final String ENGINE_JAV8 = "jav8";
	public static final String ENGINE_RHINO = "rhino";
	public static String engineType = ENGINE_RHINO;
	
	private ScriptEngine engine = null;
	
	private ScriptEngine createScriptEngine(){
		return WFScriptEngineSchedular.getInstance().createScriptEngine();
	}
	
	WFScriptEngine(){
		engine = createScriptEngine();
		assert(engine!=null);
	}
	
	public Object eval(String script) {
		// A null or whitespace-only script returns null without reaching the scheduler.
		if(null == script||script.trim().isEmpty()) return null;
 		return WFScriptEngineSchedular.getInstance().Eval(engine,script);
	}
	
	public void put(String name, Object value) {
		WFScriptEngineSchedular.getInstance().put(engine, name, value);
	}

}
