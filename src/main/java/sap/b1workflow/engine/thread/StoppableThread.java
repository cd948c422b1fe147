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

	public StoppableThread() {
		super();
	}

	/**
	 * True once the thread has been asked to stop.
	 */
	protected boolean shouldBreak() {
		throw new UnsupportedOperationException("SCAFFOLD");
	}

	/**
	 * Pauses between two passes of the loop.
	 */
	protected void sleepAWhile() {
		throw new UnsupportedOperationException("SCAFFOLD");
	}

	/**
	 * Asks the loop to stop.
	 */
	public void shutMeDown() {
		throw new UnsupportedOperationException("SCAFFOLD");
	}
}
