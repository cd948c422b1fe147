package sap.b1workflow.engine.thread;

/**
 * Runs TimerManager's schedule pass by pass. TimerManager interrupts it while it waits, so that a
 * newly registered timer is scheduled at once.
 */
public class TimerSchedulerThread extends StoppableThread {

	public TimerSchedulerThread(String name) {
		this.setName(name);
	}

	@Override
	public void run() {
		throw new UnsupportedOperationException("SCAFFOLD");
	}
}
