/*
 * Static entry points that forward start, stop, pause and resume to the shared B1WFEngine
 * instance. Start turns any exception into a logged error and a return code of -1, while the other
 * three rethrow failures wrapped in a RuntimeException.
 */
package sap.b1workflow;

import com.sap.b1wf.engine.B1WFEngine;

import sap.b1.log.LogHelper;

public class WorkflowEngineWrapper {
	public static int Start(String serviceStartPath) {
		int retCode = 0;
		try {
			retCode = B1WFEngine.getInstance().Start(serviceStartPath);
		} catch (Exception e) {
			e.printStackTrace();
			LogHelper.getInstance().logError(WorkflowEngineWrapper.class, "Start", "Exception happened while start WorkflowEngine, please check log");
			// -1 marks failure; on success the engine's own return code is passed through
			// unchanged.
			retCode = -1;
		}
		return retCode;
	}

	public static void Stop() {
		try {
			B1WFEngine.getInstance().Stop();
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	public static void Pause() {
		try {
			B1WFEngine.getInstance().Pause();
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	public static void Resume() {
		try {
			B1WFEngine.getInstance().Resume();
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}
}
