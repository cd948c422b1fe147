package sap.b1workflow.engine.script;

import com.sap.b1wf.engine.script.WFScriptEngine;

import java.lang.reflect.Array;
import java.util.LinkedList;
import java.util.List;

import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;
import javax.script.ScriptException;

import org.mozilla.javascript.NativeArray;

import sap.b1.log.LogContext;
import sap.b1.log.LogHelper;
import sap.b1.log.LogMessageId;
import sap.b1workflow.engine.context.Context;
import sap.b1workflow.engine.enumeration.ScriptEngineOperationEnum;

/**
 * Runs every ScriptEngine create, eval and put on one worker thread. Callers queue a request and
 * block until the worker marks it complete.
 */
public final class WFScriptEngineSchedular {
	private static final Class<?> CLS = WFScriptEngineSchedular.class;
	
	private WFScriptEngineSchedular(){}
	
	
	private Boolean m_bTerminated = false; //Let the worker thread terminate
	/**
	 * Read under the instance lock, the same lock setTerminated writes under.
	 */
	private Boolean getTerminated() {
		Boolean b = false;
		synchronized (this) {
			b = m_bTerminated;
		}
		return b;
	}

	/**
	 * Returns null if the wait is interrupted, or if neither engine is found and nothing was
	 * thrown.
	 */
	public ScriptEngine createScriptEngine(){
		LogHelper.getInstance().logDebug(CLS, "createScriptEngine", "enter createScriptEnine()");
		
		ScriptEngineOperationEnum op = ScriptEngineOperationEnum.Create;
		LogHelper.getInstance().logInfo(this.getClass(), "createScriptEngine", "enter createScriptEnine()");
	
		//build a request and submit
		ScriptEngineRequest rqst = new ScriptEngineRequest();
		rqst.companyName = Context.getCompanyName(); //resurves company name
		rqst.logCtxStack = LogContext.getStack(); //reserver logging context
		rqst.op = op;
		synchronized(m_requestList){
			m_requestList.add(rqst);
		}
		LogHelper.getInstance().logDebug(CLS, "createScriptEngine", "quest submitted");
		
		try{
			synchronized(m_requestList){
				// Re-notify on every pass; the pending mark keeps a notify sent while the worker is
				// busy from being missed.
				while(!rqst.getComplete()){
					LogHelper.getInstance().logDebug(CLS, "createScriptEngine", "request not complete yet, keep waiting");
					// Lock order here is m_requestList then m_indicator. The worker never holds
					// both at once, so this cannot deadlock with it.
					synchronized(m_indicator){
						m_bWorkPending = true;
						m_indicator.notifyAll(); //awaken the worker thread
					}
					m_requestList.wait(5000); //wait till the request is completed .... up to 5 seconds since thread check complete and wait	
				}
			}
		}catch(InterruptedException e){
			LogHelper.getInstance().logException(e);
			return null;
		}
		LogHelper.getInstance().logDebug(CLS, "createScriptEngine", "leave createScriptEnine()");
		
		if (rqst.error == null){
			return (ScriptEngine) rqst.result;
		}else{
			// A request's error is either a Throwable or a String such as "Unknown Operation", so
			// both cases are handled.
			if(rqst.error instanceof Exception){
				LogHelper.getInstance().logError(CLS, "createScriptEngine", "exception in createScriptEngine");
				LogHelper.getInstance().logException((Exception)rqst.error);
				throw new RuntimeException((Exception)rqst.error);
			}else{
				LogHelper.getInstance().logError(CLS, "createScriptEngine", "error in createScriptEngine, code=%s", rqst.error.toString());
				throw new RuntimeException(rqst.error.toString());
			}
			
		}
		
	} //end of createScriptEngine
	
	
	
	
	
	//Worker, this thread is able to handling the non-static methods
	class WFScriptEngineSchedularThread extends Thread{

		@Override
		public void run() {
			Thread.currentThread().setName("WFScriptEngineSchedularThread");
			// The flag is only checked after a wake-up, so setting it has no effect until
			// m_indicator is notified.
			while (!getTerminated()){ 
				LogHelper.getInstance().logDebug(CLS, "run", "Begin handling script engine requests");
				
				int nRqstCnt = 0; //request count
				int nNotCompletedRqstCnt = 0;
				ScriptEngineRequest[] tempArr = null;
				// Take a snapshot and clear the list under the lock, then run requests outside it
				// so callers can keep queuing. Requests already complete are dropped here.
				synchronized (m_requestList) {
					nRqstCnt = m_requestList.size(); 
					LogHelper.getInstance().logDebug(CLS, "run", "There are %d requests found", nRqstCnt);
					if(nRqstCnt > 0){
						tempArr = new ScriptEngineRequest[nRqstCnt];
						for (ScriptEngineRequest rqst : m_requestList) {
							if (!rqst.getComplete()){ 
								tempArr[nNotCompletedRqstCnt] = rqst; 
								nNotCompletedRqstCnt++;
							}
						}
						m_requestList.clear();
						LogHelper.getInstance().logDebug(CLS, "run", "There are %d non-completed requests found", nNotCompletedRqstCnt);
					}
				}
				for(int i=0; i < nNotCompletedRqstCnt; i++){
					ScriptEngineRequest rqst = tempArr[i];
					if (!rqst.getComplete()){ 
						try{
							doRequest(rqst);
						}catch(Exception e){
							LogHelper.getInstance().logError(CLS, "run", "Error happened during do request");
							rqst.error = e;
							rqst.setComplete(true);   //ensure the request be completed, even if some error happened
							LogHelper.getInstance().logException(e);
						}finally{
							//Notify the thread waiting the completion of the request
							LogHelper.getInstance().logDebug(CLS, "run", "Notify the waiting threads");
							// Forcing completion keeps waiting callers from looping forever.
							if(!rqst.getComplete()){
								LogHelper.getInstance().logError(CLS, "run","Request is not marked as completed, very strange, set to complete anyway");
								rqst.setComplete(true);
							}
							LogHelper.getInstance().logDebug(CLS, "run", "Before notify all waiting threads");
							// Wake all callers after each request; each one checks only its own
							// request.
							synchronized(m_requestList){
								m_requestList.notifyAll();
							}
							LogHelper.getInstance().logDebug(CLS, "run", "All waiting threads notified");
						}
					}
				} //done on current batch
				
				//sleep thread to save cpu time
				LogHelper.getInstance().logDebug(CLS, "run", "Prepare to sleep");
				synchronized(m_indicator){
					try{
						LogHelper.getInstance().logDebug(CLS, "run", "Sleep now");
						if(!m_bWorkPending)
							m_indicator.wait(); //wait new indicator
						m_bWorkPending = false;
						LogHelper.getInstance().logDebug(CLS, "run", "Awaken");
					}catch(InterruptedException e){
						LogHelper.getInstance().logException(e);
					}
				}
				
			}//end of worker loop
			
		}//end of run
		
	}//end of WFScriptEngineSchedularThread
	
	/**
	 * Runs on the worker thread, so the caller's company name and log context are copied in first
	 * and the company name is removed in the finally block.
	 */
	private void doRequest(ScriptEngineRequest rqst) throws ScriptException{
		try{
			LogHelper.getInstance().logInfo(CLS, "doRequest", "WFScriptEngineSched.doRequest=%s", rqst.op);
			Context.setCompanyName(rqst.companyName);
			LogHelper.getInstance().logInfo(CLS, "doRequest", "companyName set");
			LogContext.copyFrom(rqst.logCtxStack);
			LogHelper.getInstance().logInfo(CLS, "doRequest", "context stack copied");
			
			if (rqst.op == ScriptEngineOperationEnum.Create){
				LogHelper.getInstance().logDebug(CLS, "doReqest", "create op=%s", rqst.op.name());
				try{
					ScriptEngineManager engineManager = new ScriptEngineManager(); 
					rqst.result = engineManager.getEngineByName("rhino");
					WFScriptEngine.engineType = "rhino";
					
					// Rhino is tried first and jav8 only if Rhino is missing. engineType records
					// the last name tried, even if both lookups return null.
					if(null == rqst.result){
						rqst.result = engineManager.getEngineByName("jav8");
						WFScriptEngine.engineType = "jav8";
					}
				}catch(Throwable t){
					LogHelper.getInstance().logError(CLS, "doRequest", "Failed to create script engine, error = %s",t.getMessage());
					rqst.result = null;
					rqst.error = t;
				}
	
				if(null == rqst.result){
					LogHelper.getInstance().logError(CLS, "doRequest", "Failed to get script engine");
				}else{
					LogHelper.getInstance().logInfo(CLS, "doRequest", "%s loaded", WFScriptEngine.engineType);
				}
			}else if (rqst.op == ScriptEngineOperationEnum.Eval){
				LogHelper.getInstance().logDebug(CLS, "doReqest", "eval op=%s is unknown", rqst.op.name());
				// engine must be a ScriptEngine and text a String, or the cast throws and the
				// request fails.
				rqst.result = ((ScriptEngine) rqst.engine).eval((String) rqst.text);
			}else if (rqst.op == ScriptEngineOperationEnum.Put){
				LogHelper.getInstance().logDebug(CLS, "doReqest", "put op=%s is unknown", rqst.op.name());
				((ScriptEngine) rqst.engine).put((String) rqst.text, rqst.value);
			}else{
				LogHelper.getInstance().logError(CLS, "doReqest", "op=%s is unknown", rqst.op.name());
				rqst.error = "Unknown Operation";
			}
			
			if (rqst.error == null ){
				Object result = rqst.result;
				// Script arrays become a String array of the same length: each non-null element
				// goes through toString and nulls stay null. For example, elements "a" and null
				// give {"a", null}.
				if(null != result && (result instanceof NativeArray || result instanceof List)){
					//convert script arrays into a String array
					List<?> array = (List<?>) result;
					Class<?> componentType = String.class;
					result = Array.newInstance(componentType, array.size());
					for (int i = 0; i < array.size(); i++) {
						Object o = array.get(i);
						if (o != null) {
							o = o.toString();
						}
						Array.set(result, i, o);
					}
					rqst.result = result;
				}				
			}
			LogHelper.getInstance().logDebug(CLS, "doRequest", "Completing a reqeust");
			rqst.setComplete(true);
		}
		catch(Exception ex)
		{
			// The error is stored before complete is set, so a caller that sees the request complete
			// sees its error too. The worker's catch then replaces error with the wrapping
			// RuntimeException.
			rqst.error = ex;
			rqst.setComplete(true);
			LogHelper.getInstance().logException(ex);
			throw new RuntimeException(ex);
		}
		finally
		{
			LogHelper.getInstance().logInfo(CLS, "doRequest", "request handled!");
			Context.removeCompanyName();
		}
	}
	
	
	//-------------- Singleton -------------------- //
	//This is to perform the non-static operations using singleton approach
	
	//Data member to manage singleton
	private static WFScriptEngineSchedular instance = null; //the singleton

	
	//Accessor for singleton
	public static synchronized WFScriptEngineSchedular getInstance(){
		// Creates the instance and starts its worker on the first call only.
		if(null == instance){
			instance = new WFScriptEngineSchedular();
			instance.m_worker.start();
		}
		return instance;
	}
	//------end of singleton --------------------//
	
	//Data members to perform the worker thread
	private final Object m_indicator = new Object(); //work indicator, notify to start work
	private boolean m_bWorkPending = false; //set under m_indicator with each notify, cleared by the worker
	private final List<ScriptEngineRequest> m_requestList = new LinkedList<ScriptEngineRequest>(); //all requests, submitted by other threads
	private WFScriptEngineSchedularThread m_worker = new WFScriptEngineSchedularThread(); //the real worker

	/**
	 * Interrupts during the wait are ignored, so this returns only once the worker finishes the
	 * request. Any error is rethrown as a RuntimeException.
	 */
	public Object Eval(ScriptEngine engine, String script){
		LogHelper.getInstance().logDebug(CLS, "Eval", "Evaluate java script:%s",script);
		try{
			ScriptEngineOperationEnum op = ScriptEngineOperationEnum.Eval;
			ScriptEngineRequest rqst = new ScriptEngineRequest();
			rqst.companyName = Context.getCompanyName(); //resurves company name
			rqst.logCtxStack = LogContext.getStack(); //reserver logging context
			rqst.op = op;
			rqst.engine = engine;
			rqst.text = script;
			synchronized(m_requestList){
				m_requestList.add(rqst);
			}
			synchronized(m_requestList){
				try{
					while(!rqst.getComplete()){
						synchronized(m_indicator){
							m_bWorkPending = true;
							m_indicator.notifyAll(); //notify worker thread there is a new request
						}
						try{
							m_requestList.wait(5000); //wait till the request is completed .... up to 5 seconds since thread check complete and wait
							
						}catch(InterruptedException e){
						}
					}
				}catch(Exception e){
					throw new RuntimeException(e);
				}
				if(null != rqst.error){
					if(rqst.error instanceof Exception){
						throw new RuntimeException((Exception)rqst.error);
					}else{
						throw new RuntimeException(rqst.error.toString());
					}
				}
				return rqst.result;
			}
			
		}catch(RuntimeException ex){
			LogHelper.getInstance().logError(LogMessageId.eJavaScriptFail, CLS, "Eval", "Error Evaluate java script:%s", script);
			LogHelper.getInstance().logException(LogMessageId.eJavaScriptFail, ex);
			throw ex;
		}catch(Exception ex){
			LogHelper.getInstance().logError(LogMessageId.eJavaScriptFail, CLS, "Eval", "Error Evaluate java script:%s", script);
			LogHelper.getInstance().logException(LogMessageId.eJavaScriptFail, ex);
			throw new RuntimeException(ex);
		}finally{
			LogHelper.getInstance().logDebug(CLS, "Eval", "Leaving the Eval()");
		}
	}
	
	
	/**
	 * On interrupt this returns without an error, even though the put may not have run yet.
	 */
	public void put(ScriptEngine engine, String varName, Object value){
		LogHelper.getInstance().logDebug(CLS, "Put", "Put varName=%s",varName);
		ScriptEngineOperationEnum op = ScriptEngineOperationEnum.Put;
		ScriptEngineRequest rqst = new ScriptEngineRequest();
		rqst.companyName = Context.getCompanyName(); //resurves company name
		rqst.logCtxStack = LogContext.getStack(); //reserver logging context
		rqst.op = op;
		rqst.engine = engine;
		rqst.text = varName;
		rqst.value = value;
		synchronized(m_requestList){
			m_requestList.add(rqst);
		}
		synchronized(m_requestList){
			try{
				while(!rqst.getComplete()){
					synchronized(m_indicator){
						m_bWorkPending = true;
						m_indicator.notifyAll(); //awaken the worker thread
					}	
					LogHelper.getInstance().logDebug(CLS, "Put", "Waiting the Put command to complete .... ");
					m_requestList.wait(5000);
				}
			}catch(InterruptedException e){
				LogHelper.getInstance().logException(e);
				return;
			}
		}
		LogHelper.getInstance().logDebug(CLS, "Put", "Put varName=%s completed",varName);
		if(null != rqst.error){
			if(rqst.error instanceof Exception){
				throw new RuntimeException((Exception)rqst.error);
			}else{
				throw new RuntimeException(rqst.error.toString());
			}
		}
	}
	
	/**
	 * Written under the same lock getTerminated reads with.
	 */
	public void setTerminated(Boolean b){
		synchronized (this) {
			m_bTerminated = b;
		}
	}

}//end of WFScriptEngineSchedular
