/*
 * One child row in WLS1 for each candidate of a worklist task, keyed by task ID, line ID and
 * workflow instance ID together. The full constructor takes the task and instance IDs from the
 * given worklist and turns the index into the line ID. The candidate and the expression it came
 * from are kept in separate columns.
 */
package sap.b1workflow.engine.entity.bpmn;

import sap.b1.mapping.core.annotation.FieldName;
import sap.b1.mapping.core.annotation.TableName;

@TableName(tableName = "WLS1", isChildTable = true)
public class B1WorkListProcessor {
	
	
	public B1WorkListProcessor() {
		
	}
	/**
	 * 
	 * @param candidateExpr : the original expression
	 */
	public B1WorkListProcessor(B1WorklistEntity worklist, int nIndex, String candidate, String candidateExpr) {
		// The worklist must not be null here, or this throws a NullPointerException.
		this.taskId = worklist.getTaskId();
		// Index 3 becomes line ID "3"; since the line ID is part of the key, each candidate of one
		// task needs its own index.
		this.lineId = Integer.toString(nIndex);
		this.candidate = candidate;
		this.wfInstanceId = worklist.getWorkflowInstanceId();
		this.candidateExpr = candidateExpr;
	}

	String taskId;
	String lineId;
	String candidate;
	String candidateExpr;
	/**
	 * It is the only private field here; the other fields are package-private.
	 */
	private String wfInstanceId;

	@FieldName(fieldName = "TaskID" , isKey=true)
	public String getTaskId() {
		return taskId;
	}
	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}

	@FieldName(fieldName = "LineID" , isKey=true)
	public String getLineId() {
		return lineId;
	}
	public void setLineId(String lineId) {
		this.lineId = lineId;
	}

	@FieldName(fieldName = "Candidate",isKey=false)
	public String getCandidate() {
		return candidate;
	}
	public void setCandidate(String candidate) {
		this.candidate = candidate;
	}
	
	@FieldName(fieldName = "WFInstID" , isKey=true)
	public String getWfInstanceId() {
		return wfInstanceId;
	}
	public void setWfInstanceId(String wfInstanceId) {
		this.wfInstanceId = wfInstanceId;
	}

	@FieldName(fieldName = "CandExpr")
	public String getCandidateExpr() {
		return candidateExpr;
	}
	public void setCandidateExpr(String candidateExpr) {
		this.candidateExpr = candidateExpr;
	}
	
}
