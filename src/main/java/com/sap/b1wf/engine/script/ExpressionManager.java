package com.sap.b1wf.engine.script;

import sap.b1.log.LogHelper;

public final class ExpressionManager {
	/**
	 * The engine is created lazily on first use. If creation throws, it is logged and rethrown,
	 * and the next call tries again.
	 */
	public WFScriptEngine getScriptEngine(){
		if(null==scriptEngine){
			try{
				scriptEngine = new WFScriptEngine();
			}catch(Exception ex){
				scriptEngine = null;
				LogHelper.getInstance().logException(ex);
				throw ex;
			}
		}
		return scriptEngine;
	}
	private WFScriptEngine scriptEngine = null;
	public void put(String name,Object objRef){
		getScriptEngine().put(name, objRef);
	}
	public Object eval(String script) {
		return getScriptEngine().eval(script);
	}
}
