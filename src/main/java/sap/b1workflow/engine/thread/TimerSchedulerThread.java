package sap.b1workflow.engine.thread;

import sap.b1.log.LogHelper;
import sap.b1workflow.engine.persistence.manager.TimerManager;

/**
 * Runs TimerManager's schedule pass by pass. TimerManager interrupts it while it waits, so that a
 * newly registered timer is scheduled at once.
 */
public class TimerSchedulerThread extends StoppableThread {

	public TimerSchedulerThread(String name) {
		this.setName(name);
		// a pass a minute: the schedule makes jobs for timers due within two minutes
		this.maxWait = 1000;
		this.maxWaitCount = 60;
	}

	@Override
	public void run() {
		LogHelper.getInstance().logInfo(TimerSchedulerThread.class, "run", "%s starting", getName());
		while (!shouldBreak()) {
			try {
				TimerManager.getInstance().runSchedule();
			} catch (Exception e) {
				// a failed pass is logged; the next pass tries again
				LogHelper.getInstance().logException(e);
			}
			sleepAWhile();
		}
		LogHelper.getInstance().logInfo(TimerSchedulerThread.class, "run", "%s stopped", getName());
	}
}
