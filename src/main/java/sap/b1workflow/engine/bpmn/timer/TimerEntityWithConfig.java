/*
 * Pairs a timer entity with an optional job configuration that, when non-null, replaces the
 * entity's own configuration on the jobs scheduled from it.
 */
package sap.b1workflow.engine.bpmn.timer;

import sap.b1workflow.engine.entity.bpmn.TimerEntity;

public class TimerEntityWithConfig {
  public TimerEntity timerEntity;
  public String jobConfiguration;
  
  public TimerEntityWithConfig(TimerEntity timerEntity, String jobConfiguration) {
    this.timerEntity = timerEntity;
    this.jobConfiguration = jobConfiguration;
  }
}
