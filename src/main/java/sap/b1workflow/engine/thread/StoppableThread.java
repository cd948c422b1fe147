package sap.b1workflow.engine.thread;

/**
 * Base of the engine's long-running loops: the loop runs until shutMeDown, and pauses between
 * passes through sleepAWhile.
 */
public abstract class StoppableThread extends Thread {

	/**
	 * Milliseconds of one wait slice.
	 */
	protected long maxWait;

	/**
	 * Number of wait slices in one pause.
	 */
	protected int maxWaitCount;

	private final Object sleepLock = new Object();
	private volatile boolean stopRequested = false;

	public StoppableThread() {
		super();
	}

	/**
	 * True once the thread has been asked to stop.
	 */
	protected boolean shouldBreak() {
		return stopRequested;
	}

	/**
	 * Pauses between two passes of the loop: maxWaitCount slices of maxWait ms, in a timed wait.
	 * An interrupt (a "run now") or shutMeDown ends the pause early; the loop goes on unless it
	 * was asked to stop.
	 */
	protected void sleepAWhile() {
		synchronized (sleepLock) {
			for (int i = 0; i < Math.max(1, maxWaitCount) && !stopRequested; i++) {
				try {
					sleepLock.wait(Math.max(1L, maxWait));
				} catch (InterruptedException e) {
					return;
				}
			}
		}
	}

	/**
	 * Asks the loop to stop, wakes it from its pause, and gives a running pass up to one wait
	 * slice to end.
	 */
	public void shutMeDown() {
		synchronized (sleepLock) {
			stopRequested = true;
			sleepLock.notifyAll();
		}
		if (Thread.currentThread() != this && isAlive()) {
			try {
				join(Math.max(1L, maxWait));
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}
}
