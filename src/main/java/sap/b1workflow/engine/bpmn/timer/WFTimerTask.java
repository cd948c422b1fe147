/*
 * Timer task that runs one timer job. It sets the job's schema as the current company context and
 * executes an ExecuteJobCmd through the default engine configuration's command executor. Any
 * failure is logged rather than thrown, and the company context is cleared in every case.
 */
package sap.b1workflow.engine.bpmn.timer;

import java.util.TimerTask;

import sap.b1.log.LogHelper;
import sap.b1.mapping.core.timer.WorkflowDateFormat;
import sap.b1workflow.engine.command.ExecuteJobCmd;
import sap.b1workflow.engine.config.WorkflowEngineConfig;
import sap.b1workflow.engine.context.Context;
import sap.b1workflow.engine.entity.bpmn.TimerJobEntity;

public class WFTimerTask extends TimerTask {
  private TimerJobEntity inst;
  
  public WFTimerTask(TimerJobEntity inst) {
    this.inst = inst;
  }
  
  @Override
	public void run() {
	  // A missing job or job handler makes the task do nothing.
	  if (null == inst || inst.getJobHandler() == null) {
		return;
	  }
	  
	  Context.setCompanyName(inst.getSchemaName());

	  LogHelper.getInstance().logInfo(getClass(), "run", "TimerJob: starting timer job, id=%s, planed start time=%s"
    		, inst.getId(), WorkflowDateFormat.format(inst.getStartTime()));
	  
      try {
    	ExecuteJobCmd execJobCmd = new ExecuteJobCmd(inst, inst.getSchemaName());
    	WorkflowEngineConfig.getDefaultInstance().getCommandExecutor().execute(execJobCmd);
      }
      catch(Throwable t) {
       LogHelper.getInstance().logError(WFTimerTask.class,"run", "Failed to execute timer job, msg=%s, job id=%s, timer id=%s, company=%s"
          , t==null? null : t.getMessage(), inst.getId(), inst.getTimerEntityId(), inst.getSchemaName());
       if(t instanceof Exception) {
         LogHelper.getInstance().logException((Exception)t);
       }
      } finally {
        Context.removeCompanyName();
      }
	}
}
