package sap.b1workflow.engine.persistence.manager;

/**
 * Singleton that watches the conditional start events of the active templates and starts their
 * instances when a condition holds: every condition-event interval of the configuration, and at
 * once when woken up.
 */
public final class ConditionalEventManager {

	private static ConditionalEventManager inst = null;

	/**
	 * Synchronized so that concurrent first calls create only one instance.
	 */
	public static synchronized ConditionalEventManager getInstance() {
		if (null == inst) {
			inst = new ConditionalEventManager();
		}
		return inst;
	}

	private ConditionalEventManager() {
	}

	public void startMonitor() {
		throw new UnsupportedOperationException("SCAFFOLD");
	}

	public void stopMonitor() {
		throw new UnsupportedOperationException("SCAFFOLD");
	}

	/**
	 * Makes the monitor evaluate the conditions now, for example after a template was activated.
	 */
	public void wakeupMonitor() {
		throw new UnsupportedOperationException("SCAFFOLD");
	}
}
