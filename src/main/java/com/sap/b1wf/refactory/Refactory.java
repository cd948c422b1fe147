/*
 * Copies a legacy execution entity into a new-engine execution entity and wraps it in an
 * Execution, parsing each string id to a long along the way.
 */
package com.sap.b1wf.refactory;

import com.sap.b1wf.engine.bpmn.Execution;

import sap.b1workflow.engine.entity.bpmn.ExecutionEntity;

//converts the legacy entities into the objects of the new engine
public final class Refactory {
	/**
	 * Private constructor, so the class is used only through its static method.
	 */
	private Refactory(){}
	
	public static Execution old_ExecutionEntityToExecution(ExecutionEntity executionEntity){
		com.sap.b1wf.engine.entity.bpmn.ExecutionEntity entity = new 	com.sap.b1wf.engine.entity.bpmn.ExecutionEntity();
		// Long.parseLong throws NumberFormatException for a null or non-numeric id here and for
		// the process instance and definition ids below.
		entity.setId(Long.parseLong(executionEntity.getId()));
		entity.setActive(executionEntity.isActive());
		entity.setConCurr(executionEntity.isConcurrent());
		entity.setScope(executionEntity.isScope());
		entity.setProcInstId(Long.parseLong(executionEntity.getProcessInstanceId()));
		// An absent or empty parent id is stored as 0 instead of failing to parse.
		long pid = 0;
		if(executionEntity.getParentId() != null && !executionEntity.getParentId().isEmpty()){
			pid = Long.parseLong(executionEntity.getParentId());
		}
		entity.setParentId(pid);
		entity.setProcessDefinitionId(Long.parseLong(executionEntity.getProcessDefinitionId()));
		entity.setActId(executionEntity.getFlowObjectId());
		return new Execution(entity);
	}
}
