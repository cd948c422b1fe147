package sap.b1workflow.engine.persistence.manager;

import java.util.LinkedList;
import java.util.List;

import sap.b1.mapping.core.Condition;
import sap.b1.mapping.core.FieldCondition;
import sap.b1.mapping.core.SchemaCondition;
import sap.b1workflow.engine.entity.bpmn.JobEntity;
import sap.b1workflow.engine.entity.bpmn.TimerJobEntity;
import sap.b1workflow.engine.enumeration.TimerStatusEnum;
import sap.b1workflow.engine.persistence.AbstractManager;

/**
 * Finds and stores jobs.
 */
public class JobManager extends AbstractManager {

	public JobManager() {
		super();
	}

	/**
	 * The job of the given id in the given company, or null.
	 */
	public JobEntity findJobById(String schemaName, String jobId) {
		List<Condition> conditions = new LinkedList<Condition>();
		conditions.add(new SchemaCondition(schemaName));
		conditions.add(new FieldCondition(TimerJobEntity.class, "id", jobId));
		return getPersistentSession().selectOneByConditions(TimerJobEntity.class, conditions);
	}

	/**
	 * The company's asynchronous jobs still Scheduled: those the job fetcher hands to the job
	 * executor (timer jobs run on the timer instead).
	 */
	public List<TimerJobEntity> findScheduledAsyncJobs(String schemaName) {
		List<Condition> conditions = new LinkedList<Condition>();
		conditions.add(new SchemaCondition(schemaName));
		conditions.add(new FieldCondition(TimerJobEntity.class, "isAsync", true));
		conditions.add(new FieldCondition(TimerJobEntity.class, "status", TimerStatusEnum.Scheduled.toString()));
		return getPersistentSession().selectList(TimerJobEntity.class, conditions);
	}
}
