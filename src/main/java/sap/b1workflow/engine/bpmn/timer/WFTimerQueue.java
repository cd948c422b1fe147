/*
 * Keeps the in-memory set of registered timer entities and turns their upcoming occurrences into
 * timer jobs on a java.util.Timer. register adds an entity, keyed by id, after normalising its
 * next unscheduled start. schedule picks the entities due within two minutes. For each of these,
 * scheduleOneTimerEntity creates, persists and queues jobs for occurrences up to five minutes
 * ahead, stepping the entity's start time and repeat count as it goes. start creates the timer and
 * requeues stored unfinished jobs; stop cancels the timer and forgets all entities.
 */
package sap.b1workflow.engine.bpmn.timer;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;

import sap.b1.log.LogHelper;
import sap.b1.mapping.core.timer.Duration;
import sap.b1.mapping.core.timer.WorkflowDateFormat;
import sap.b1workflow.engine.entity.bpmn.TimerEntity;
import sap.b1workflow.engine.entity.bpmn.TimerJobEntity;
import sap.b1workflow.engine.enumeration.TimerStatusEnum;
import sap.b1workflow.engine.persistence.manager.TimerManager;

public class WFTimerQueue {
  private static final Class<?> CLS = WFTimerQueue.class;
  
  /**
   * Keyed by timer entity id; every access in this class locks the map itself.
   */
  public Map<String, TimerEntityWithConfig> entities = new HashMap<String, TimerEntityWithConfig>();
  
  /**
   * Null until start and after stop; while it is null, schedule_internal only logs a job instead
   * of queueing it.
   */
  private Timer timer = null;

  public void register(TimerEntity entity) {
    register(entity, null);
  }
  
  public void unregister(TimerEntity entity) {
	synchronized (entities) {
	  if (entities.containsKey(entity.getId())) {
		entities.remove(entity.getId());
	  }
	}
  }
  
  public void stop() {
    if (null != timer) {
      timer.cancel();
      timer = null;
    }
	synchronized (entities) {
	  entities.clear();
	}
  }
  
  public void start() {
    if (null == timer) {
      timer = new Timer("WorkflowTimer");
    }
    
    // Jobs reloaded here are already stored, so they are queued without a second insert.
    List<TimerJobEntity> list = TimerManager.getInstance().findAllUnfinishedTimerJobs();
    
    for (TimerJobEntity timerJobEntity: list) {
      schedule_internal(timerJobEntity, false);
    }
  }
  
  public void register(TimerEntity entity, String jobConfiguration) {
    synchronized (entities) {
      if (null == entity.getId()) {
        LogHelper.getInstance().logError(CLS, "register", "Can't register timer entity with null id");
      }
    
      // An id already in the map is left untouched, so a repeated registration cannot replace its
      // job configuration.
      if (false == entities.containsKey(entity.getId())) {
        if(entity.isCompleted()) {
          LogHelper.getInstance().logInfo(CLS, "register", "TimerEntity(id=%s) is completed, won't register", entity.getId());
          return;
        }
        if (entity.getUnScheduledRepeatCount() <= 0) {
          LogHelper.getInstance().logInfo(CLS, "register", "TimerEntity(id=%s) getUnScheduledRepeatCount=%d, won't register"
              , entity.getId(), entity.getUnScheduledRepeatCount());
          return;
        }
        
        // The next unscheduled start is the later of the stored unscheduled start and the start
        // time, moved up to now if it is already past; a 09:00 start registered at 09:20 with no
        // unscheduled start gets 09:20.
        Calendar unscheduled = entity.getUnScheduledStartTime();
        if (null == unscheduled || unscheduled.compareTo(entity.getStartTime()) < 0) {
          unscheduled = entity.getStartTime();
        }
        if (unscheduled.compareTo(Calendar.getInstance()) < 0) {
          // a start time already in the past is moved to the current time
          entity.setUnScheduledStartTime(Calendar.getInstance());
        } else {
        	entity.setUnScheduledStartTime(unscheduled);
        }
        
        TimerManager.getInstance().updateTimerEntity(entity);
        entities.put(entity.getId(), new TimerEntityWithConfig(entity, jobConfiguration));
      }
    }
  }

  public void schedule() {
	synchronized (entities) {
	  LogHelper.getInstance().logInfo(CLS, "schedule", "run schedule()");
	  for(TimerEntityWithConfig enConf: entities.values()) {
		if(enConf.timerEntity.isCompleted()) {
          LogHelper.getInstance().logInfo(CLS, "schedule", "TimerEntity(id=%s) is completed, won't register", enConf.timerEntity.getId());
          continue;
		}
		if (enConf.timerEntity.getUnScheduledRepeatCount() <= 0) {
			LogHelper.getInstance().logInfo(CLS, "schedule", "TimerEntity(id=%s) getUnScheduledRepeatCount=%d, won't register", enConf.timerEntity.getId(), enConf.timerEntity.getUnScheduledRepeatCount());
			continue;
		}
		
		// if timer start time is more than two minutes later than current, skip.
		 Calendar checkpoint = Calendar.getInstance();
         checkpoint.add(Calendar.MINUTE, 2);
         LogHelper.getInstance().logInfo(CLS, "schedule", "Current schedule check point=%s", WorkflowDateFormat.format(checkpoint));
		// Entities due no later than two minutes from now are scheduled; one due at 10:03 when the
		// clock reads 10:00 waits for a later pass.
		if(checkpoint.compareTo(enConf.timerEntity.getUnScheduledStartTime()) >= 0) {
          // schedule if the current time + 2 minutes is later than unscheduledStartTime
		  scheduleOneTimerEntity(enConf);
		} else {
	      LogHelper.getInstance().logInfo(CLS, "schedule", "Timer entity's next schedule =%s, not reach yet"
	          , WorkflowDateFormat.format(enConf.timerEntity.getUnScheduledStartTime()));
		}
	  }
	}
  }
  
  public void scheduleOneTimerEntity(TimerEntityWithConfig tenConf) {
	LogHelper.getInstance().logInfo(CLS, "scheduleOneTimerEntity", "Scheduling TimerEntity, id=%s, unscheduledStartTime=%s"
			  ,tenConf.timerEntity.getId(), WorkflowDateFormat.format(tenConf.timerEntity.getUnScheduledStartTime()));
	// nextStartTime is stepped forward and written back as the unscheduled start after each job is
	// created.
	Calendar nextStartTime = tenConf.timerEntity.getUnScheduledStartTime();
	Calendar scheduleEnd =  Calendar.getInstance();
	// Jobs are created only for occurrences up to five minutes ahead. With the time at 10:00:30, a
	// 10:00 start and a one-minute duration, jobs for 10:00 through 10:05 are made if the repeat
	// count allows.
	scheduleEnd.add(Calendar.MINUTE, 5);
	// The remaining repeat count, lowered by one for each job made, is read again on every pass.
	for (;tenConf.timerEntity.getUnScheduledRepeatCount() > 0 ;) {
	  if (nextStartTime.compareTo(scheduleEnd) > 0) {
		break;
	  }
	  TimerJobEntity timerJobEntity = new TimerJobEntity();
	  timerJobEntity.setStartTime(nextStartTime);
      timerJobEntity.setStatus(TimerStatusEnum.Scheduled);
      timerJobEntity.setSchemaName(tenConf.timerEntity.getSchemaName());
      if (null != tenConf.jobConfiguration) {
        timerJobEntity.setJobHandlerConfiguration(tenConf.jobConfiguration);
      } else {
        timerJobEntity.setJobHandlerConfiguration(tenConf.timerEntity.getJobHandlerConfiguration());
      }
      timerJobEntity.setJobHandlerType(tenConf.timerEntity.getJobHandlerType());
      timerJobEntity.setTimerEntityId(tenConf.timerEntity.getId());
      // when scheduling at one time, should already satisfy all conditions to schedule the timer 
      schedule_internal(timerJobEntity, true);
      
      Duration.moveForward(nextStartTime, tenConf.timerEntity.getDuration());
      tenConf.timerEntity.setUnScheduledStartTime(nextStartTime);
      
      // A repeat count of Integer.MAX_VALUE means unbounded, so the remaining count is not lowered
      // and only the five-minute window ends the loop.
      if (tenConf.timerEntity.getRepeatCount() != Integer.MAX_VALUE) {
        tenConf.timerEntity.setUnScheduledRepeatCount(tenConf.timerEntity.getUnScheduledRepeatCount() - 1);
      }
      TimerManager.getInstance().updateTimerEntity(tenConf.timerEntity);
    }
    // An entity with no repeats left is marked completed, so schedule skips it from then on.
    if (tenConf.timerEntity.getUnScheduledRepeatCount() <= 0) {
    	tenConf.timerEntity.setCompleted(true);
    }
    tenConf.timerEntity.setLastUpdate(Calendar.getInstance());
    tenConf.timerEntity.setForceUpdate(true);
    TimerManager.getInstance().updateTimerEntity(tenConf.timerEntity);
    LogHelper.getInstance().logInfo(CLS, "scheduleOneTimerEntity", "Schedule TimerEntity(id=%s) complete, updating database"
          ,tenConf.timerEntity.getId());
  }
  
  /**
   * When bAddToDB is true the job is stored before it is queued; start passes false for jobs read
   * back from storage.
   */
  public void schedule_internal(TimerJobEntity timerJobEntity, boolean bAddToDB) {
    if (bAddToDB) {
      // Add to db first, then add to in-memory queue
      TimerManager.getInstance().insert(timerJobEntity.getSchemaName(), timerJobEntity);
    }
    
    Calendar compareTime = (Calendar) timerJobEntity.getStartTime().clone();
    // A job whose start lies up to one minute in the past is still queued, and Timer runs a past
    // time at once; an older job is only logged.
    compareTime.add(Calendar.MINUTE, 1); // give one more minute tolerance
    if (null != timer && compareTime.compareTo(Calendar.getInstance()) >= 0) {
      LogHelper.getInstance().logInfo(CLS, "schedule_internal", "Scheduled timeJobEntity, id=%s, to run at %s"
          , timerJobEntity.getId(), WorkflowDateFormat.format(timerJobEntity.getStartTime()));
      timer.schedule(new WFTimerTask(timerJobEntity), timerJobEntity.getStartTime().getTime());
    } else {
      LogHelper.getInstance().logInfo(CLS, "schedule_internal", "Failed to put the timeJobEntity(id=%s) to timer, timer=%s, compareTime=%s"
          , timerJobEntity.getId(), timer, WorkflowDateFormat.format(compareTime));
    }
  }
}
