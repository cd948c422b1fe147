/*
 * Manages workflow timers through a lazily created singleton. It reads and writes timer rows
 * through the persistence session, and it owns the in-memory WFTimerQueue and the scheduler thread
 * that drives that queue. Each database helper uses the current command context's session when
 * there is one, and otherwise wraps the work in a one-off command run by the engine's command
 * executor. startTimer loads the active timers of every configured company, registers each one in
 * the queue, starts the queue and then starts the scheduler thread. Each public instance method
 * except insert locks the single instance, whether the code writes it as inst or this, so they all
 * share one monitor.
 */
package sap.b1workflow.engine.persistence.manager;

import com.sap.b1wf.engine.command.CommandBase;

import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;

import sap.b1.log.LogHelper;
import sap.b1.mapping.core.Condition;
import sap.b1.mapping.core.FieldCondition;
import sap.b1.mapping.core.JoinCondition;
import sap.b1.mapping.core.PersistentObject;
import sap.b1.mapping.core.SchemaCondition;
import sap.b1.mapping.core.TwoFieldCondition;
import sap.b1.mapping.core.enumeration.ComparisonOperator;
import sap.b1.mapping.core.enumeration.JoinType;
import sap.b1.mapping.core.timer.WorkflowDateFormat;
import sap.b1workflow.engine.bpmn.timer.WFTimerQueue;
import sap.b1workflow.engine.command.context.CommandContext;
import sap.b1workflow.engine.config.WorkflowEngineConfig;
import sap.b1workflow.engine.context.Context;
import sap.b1workflow.engine.entity.bpmn.TimerEntity;
import sap.b1workflow.engine.entity.bpmn.TimerJobEntity;
import sap.b1workflow.engine.enumeration.TimerStatusEnum;
import sap.b1workflow.engine.persistence.AbstractManager;
import sap.b1workflow.engine.thread.TimerSchedulerThread;

public final class TimerManager extends AbstractManager {
	private static final Class<?>	CLS	= TimerManager.class;

	/**
	 * Created by the first getInstance call. The private constructor prevents any other instance,
	 * so the synchronized (inst) and synchronized (this) blocks below lock the same object.
	 */
	private static TimerManager		inst	= null;

	public static synchronized TimerManager getInstance(){
		if(null == inst){
			inst = new TimerManager();
		}
		return inst;
	}

	private TimerManager(){
		super();
	}

	/**
	 * Created lazily by whichever of register, schedule, startTimer or runSchedule runs first.
	 * stopTimer stops the queue but keeps the reference, so a later startTimer starts the same
	 * queue again.
	 */
	private WFTimerQueue					timerQueue     = null;
	/**
	 * Non-null only between startTimer and stopTimer.
	 */
	private TimerSchedulerThread	scheduleThread	= null;

	public <T extends PersistentObject> void insert(final String schemaName, final T obj){
		if (null==obj) {
			return;
		}
		
		// With a current command context, the insert joins that context's session. Otherwise a
		// command bound to schemaName performs it, so the caller needs no context of its own.
		if (Context.getCommandContext() !=null ) {
			Context.getCommandContext().getDefaultPersistentSession().insert(obj);
		}else {
			CommandBase<T> cmd = new CommandBase<T>(schemaName) {

				@Override
				public T execute(final CommandContext commandContext) {
					commandContext.getDefaultPersistentSession().insert(obj);
					return obj;
				}				
			};
			
			WorkflowEngineConfig.getDefaultInstance().getCommandExecutor().execute(cmd);
		}
	}
	
	private <T extends PersistentObject> void update(final String schemaName, final T obj){
		if (null==obj) {
			return;
		}
		
		// Forcing the update makes DbSession treat the object as changed even when its state
		// equals the cached snapshot. DbSession.update writes the object at once and clears the
		// flag again.
		obj.setForceUpdate(true);
		if (Context.getCommandContext() !=null ) {
			Context.getCommandContext().getDefaultPersistentSession().update(obj);
		}else {
			CommandBase<T> cmd = new CommandBase<T>(schemaName) {

				@Override
				public T execute(final CommandContext commandContext) {
					commandContext.getDefaultPersistentSession().update(obj);
					return obj;
				}				
			};
			
			WorkflowEngineConfig.getDefaultInstance().getCommandExecutor().execute(cmd);
		}
	}	
	
	private <T extends PersistentObject> List<T> selectList(final String schemaName, final Class<T> clz, final List<Condition> conditions) {
		if (Context.getCommandContext() !=null ) {
			return Context.getCommandContext().getDefaultPersistentSession().selectList(clz, conditions);
		}else {
			CommandBase<List<T>> cmd = new CommandBase<List<T>>(schemaName) {

				@Override
				public List<T> execute(final CommandContext commandContext) {
					return commandContext.getDefaultPersistentSession().selectList(clz, conditions);
				}				
			};
			
			return WorkflowEngineConfig.getDefaultInstance().getCommandExecutor().execute(cmd);
		}
	}	

	public List<TimerEntity> getTimerEntities(String companyDb,
			String templateId, boolean bActiveOnly) {
		synchronized (inst) {
			List<Condition> conditions = new LinkedList<Condition>();
			conditions.add(new SchemaCondition(companyDb));
			
			try {
				// A null templateId adds no template filter, and bActiveOnly false keeps inactive
				// timers. So getTimerEntities(db, null, false) returns every timer in that company
				// schema.
				if (null != templateId) {
					conditions.add(new FieldCondition(TimerEntity.class, "templateId", templateId));
					
				}
				
				if (bActiveOnly) {
					conditions.add(new FieldCondition(TimerEntity.class, "isActive", true));
				}
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		
			return selectList(companyDb, TimerEntity.class, conditions);
		}
		

	}

	public void addTimerEntity(TimerEntity timerEntity) {
		synchronized (inst) {
			insert(timerEntity.getSchemaName(), timerEntity);
		}
	}

	public TimerEntity findTimerEntityById(String companyDb, String id) {
		synchronized (inst) {
			List<Condition> conditions = new LinkedList<Condition>();
			conditions.add(new SchemaCondition(companyDb));
			
			try {
				conditions.add(new FieldCondition(TimerEntity.class, "id", id));
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		
			// With no matching row, get(0) throws IndexOutOfBoundsException instead of returning
			// null. With several matches, the first row the session returns is used.
			return selectList(companyDb, TimerEntity.class, conditions).get(0);
		}				
	}

	public void updateTimerEntity(TimerEntity timerEntity) {
		synchronized (inst) {
			update(timerEntity.getSchemaName(), timerEntity);
		}
		
	}

	/**
	 * Collects, across every configured company, jobs still Scheduled whose parent timer is active
	 * and whose start time is not yet past. A completed timer's jobs count too: it is completed
	 * once all its repeats are jobs, before they run.
	 */
	public List<TimerJobEntity> findAllUnfinishedTimerJobs() {
		synchronized (inst) {
			LogHelper.getInstance().logInfo(CLS, "findAllUnfinishedTimerJobs", "Enter findAllUnfinishedTimerJobs()");
			List<TimerJobEntity> results = new LinkedList<TimerJobEntity>();
			
			for (String company : WorkflowEngineConfig.getDefaultInstance().getCompanies()) {
				List<Condition> conditions = new LinkedList<Condition>();
				conditions.add(new SchemaCondition(company));
				
				try {
					conditions.add(new FieldCondition(TimerJobEntity.class, "status", TimerStatusEnum.Scheduled.toString()));
					
					// Inner join that aliases the parent timer as "te" via timerEntityId = te.id.
					// The condition below filters on that alias.
					conditions.add(new JoinCondition(JoinType.InnerJoin, TimerEntity.class, "te", 
							new TwoFieldCondition(TimerJobEntity.class, null, "timerEntityId", 
									TimerEntity.class, "te", "id")));

					conditions.add(new FieldCondition(TimerEntity.class, "te", "isActive", ComparisonOperator.Equal, true));
					// The cut-off time is read again for each company, so companies queried later
					// compare against a slightly later moment.
					conditions.add(new FieldCondition(TimerJobEntity.class, null, "startTime", ComparisonOperator.GreaterOrEqual, Calendar.getInstance()));
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
				
				results.addAll(selectList(company, TimerJobEntity.class, conditions));
			}

			return results;
		}

	}


	public void register(final TimerEntity timerEntity) {
		synchronized (this) {
			// The queue is created here when register runs before startTimer.
			if(null == timerQueue){
				timerQueue = new WFTimerQueue();
			}

			if (null != timerEntity) {
				LogHelper.getInstance().logInfo(CLS, "register", "Registering timerEntity,id=%s,name=%s, type=%s, startTime=%s, repeatCnt=%d", 
						timerEntity.getId(), 
						timerEntity.getName(), 
						timerEntity.getJobHandlerType(),
						WorkflowDateFormat.format(timerEntity.getStartTime()),
						timerEntity.getRepeatCount()
				);				
			}else {
				LogHelper.getInstance().logError(CLS, "register", "Can't register an null timer entity", new Object[0]);
			}

			timerQueue.register(timerEntity);			
			
			//to interrupt the schedule thread if it is waiting
			if (null!=scheduleThread && scheduleThread.getState() == Thread.State.TIMED_WAITING) {
				// Only a thread sleeping in a timed wait is interrupted. A thread that is running
				// or in an untimed wait is left alone.
				scheduleThread.interrupt();
			}
		}
		
	}


	public void unregister(TimerEntity timerEntity) {
		synchronized (this) {
			if (null != timerEntity) {
				LogHelper.getInstance().logInfo(CLS, "unregister", "UnRegistering timerEntity, id=%s,name=%s, type=%s, startTime=%s, repeatCnt=%d", 
						timerEntity.getId(), 
						timerEntity.getName(), 
						timerEntity.getJobHandlerType(),
						WorkflowDateFormat.format(timerEntity.getStartTime()),
						timerEntity.getRepeatCount()
				);				
			}else {
				LogHelper.getInstance().logError(CLS, "unregister", "Can't unregister an null timer entity");
			}
			// Without a queue nothing was ever registered, so there is nothing to remove.
			if (null!=timerQueue) {
				timerQueue.unregister(timerEntity);
			}
		}
	}
	
	public void schedule(TimerJobEntity jobEntity, boolean bAddToDB) {
		synchronized (this) {
			if (null == timerQueue) {
				timerQueue = new WFTimerQueue();
			}
			
			LogHelper.getInstance().logInfo(CLS, "schedule", "Schedule(TimerJobEntity), id =%s, addtodb=%s", jobEntity.getId(), bAddToDB? " true" : "false");
			// bAddToDB is passed through unchanged. jobEntity must be non-null, because its id is
			// read for the log first.
			timerQueue.schedule_internal(jobEntity, bAddToDB);
		}

	}	
	
	public void startTimer() {
		synchronized (this) {
			LogHelper.getInstance().logInfo(CLS, "startTimer", "Enter startTimer()");
			
			// Each company is read with no template filter and active timers only. getInstance
			// returns this same object, and the nested lock on inst reenters the monitor already
			// held.
			for (String companyDb : WorkflowEngineConfig.getDefaultInstance().getCompanies()) {
				List<TimerEntity> entities = TimerManager.getInstance().getTimerEntities(companyDb, null, true);
			
				for (TimerEntity timerEn : entities) {
					// On a first start the scheduler thread does not exist yet, so register skips
					// its interrupt.
					register(timerEn);
				}				
			}

			// Needed when no company has an active timer, since register then never created the
			// queue.
			if (null == timerQueue) {
				timerQueue = new WFTimerQueue();
			}

			timerQueue.start();
			
			// Calling startTimer again without stopTimer registers the timers again and calls
			// start on the queue again, but keeps the running thread.
			if (null==scheduleThread) {
				scheduleThread = new TimerSchedulerThread("Timer Scheduler Thread");
				scheduleThread.start();
			}

			LogHelper.getInstance().logInfo(CLS, "startTimer", "Leave startTimer()");
		}
	}


	public void stopTimer() {
		synchronized (this) {
			LogHelper.getInstance().logInfo(CLS, "stopTimer", "Enter stopTimer()");

			if (null != timerQueue) {
				timerQueue.stop();
			}

			if (null!=scheduleThread) {
				// The thread is dropped after shutMeDown, so a later startTimer creates and starts
				// a new one.
				scheduleThread.shutMeDown();
				scheduleThread = null;
			}

			LogHelper.getInstance().logInfo(CLS, "stopTimer", "Leave stopTimer()");
		}
	}

	public void runSchedule() {
		LogHelper.getInstance().logInfo(CLS, "runSchedule", "runSchedule()");

		// schedule() runs inside the monitor: it locks the queue's entities and then this monitor
		// (updateTimerEntity), so it takes them in the same order as register and unregister.
		synchronized (this) {
			// Created lazily, so a scheduling pass that runs before any register or startTimer
			// still finds a queue.
			if (null == timerQueue) {
				timerQueue = new WFTimerQueue();
			}
			timerQueue.schedule();
		}
	}	
}
