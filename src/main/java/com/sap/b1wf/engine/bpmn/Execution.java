/*
 * Concrete execution built around an ExecutionEntity; AbstractExecution.getProcessExecution
 * creates one for the loaded process-instance row.
 */
package com.sap.b1wf.engine.bpmn;

import com.sap.b1wf.engine.entity.bpmn.ExecutionEntity;

public class Execution extends AbstractExecution {

	public Execution(ExecutionEntity executionEntity) {
		super(executionEntity);
	}

	@Override
	public void end() {
		
	}

	@Override
	public void terminate() {
		
	}

	@Override
	public void start() {
		
	}

}
