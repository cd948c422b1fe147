/*
 * Base class for a workflow execution that wraps one ExecutionEntity row and sits on top of
 * ExecutionContext's input and output variable stacks. The process-level execution is loaded
 * lazily from the database through EntityManager and then cached in a field.
 */
package com.sap.b1wf.engine.bpmn;

import com.sap.b1wf.engine.entity.bpmn.ExecutionEntity;
import com.sap.b1wf.engine.entity.bpmn.ProcessDefinitionEntity;
import com.sap.b1wf.engine.runtime.manager.EntityManager;

import java.util.List;

public abstract class AbstractExecution extends ExecutionContext
		implements ExecutionBehavior {
	private ExecutionEntity executionEntity;
	private List<? extends AbstractExecution> subExecutions;
	private AbstractExecution processExecution;
	private AbstractExecution parentExecution;
	private ProcessDefinitionEntity processDefinitionEntity;
	
	
	
	public AbstractExecution(ExecutionEntity executionEntity) {
		this.executionEntity = executionEntity;
	}
	
	public final ExecutionEntity getExecutionEntity() {
		return executionEntity;
	}
	
	public List<? extends AbstractExecution> getSubExecutions() {
		if(null == subExecutions) {
			
		}
		return subExecutions;
	}
	
	public AbstractExecution getProcessExecution() {
		if(null == processExecution) {
			// The lookup runs only when the entity carries a positive process instance id; with 0
			// or a negative id the method returns null, caches nothing and checks again on the
			// next call.
			if(0 < executionEntity.getProcInstId()) {
				EntityManager entityManager = new EntityManager();
				ExecutionEntity procinstExecutionEntity = new ExecutionEntity();
				procinstExecutionEntity.setId(executionEntity.getProcInstId());
				// findA resolves the row by id within the entity's own schema, and the result is
				// wrapped in an Execution and kept for later calls.
				procinstExecutionEntity = entityManager.findA(executionEntity.getSchema(), procinstExecutionEntity);
				processExecution = new Execution(procinstExecutionEntity);
				
			}
		}
		return processExecution;
	}
	
	public AbstractExecution getParentExecution() {
		return parentExecution;
	}
	
	public final ProcessDefinitionEntity getProcess() {
		return processDefinitionEntity;
	}
}
