/*
 * A log4j appender that turns WARN-and-above events into database log records, queues them, and
 * writes them on one background daemon thread. Writes go through a session opened for the
 * configured database type, either HANA or SQL Server. append adds to the tail of a shared linked
 * list and wakes the writer through the recordInQueue monitor. The writer drains the list and
 * retries a failed insert from the head after a pause. flush and close wait for the list to empty,
 * and close then sets log4j's closed flag, which ends the writer loop.
 */
package sap.b1workflow.log;

import java.sql.Connection;
import java.util.LinkedList;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Level;
import org.apache.log4j.spi.LoggingEvent;

import sap.b1workflow.engine.config.WorkflowEngineConfig;
import sap.b1workflow.engine.enumeration.DatabaseTypeEnum;
import sap.b1workflow.engine.persistence.session.DbSession;
import sap.b1workflow.engine.persistence.session.factory.DbSessionFactory;
import sap.b1workflow.engine.persistence.session.factory.HanaSessionFactory;
import sap.b1workflow.engine.persistence.session.factory.SqlServerDbSessionFactory;
import sap.b1workflow.engine.persistence.session.param.SessionParam;

public class WorkflowDbLogAppender extends AppenderSkeleton {

	/**
	 * Session used for every insert; it is replaced whenever the factory is replaced.
	 */
	private DbSession dbSession = null;
	private DbSessionFactory<? extends DbSession> dbSessionFact = null;
	/**
	 * Pending records, guarded by their own monitor; the writer's buffer.notifyAll after each
	 * successful insert is what wakes a waiting flush.
	 */
	private LinkedList<DBLogRecord> buffer;
	/**
	 * Monitor the writer sleeps on while the queue is empty; append, flush and close notify it.
	 */
	private Object recordInQueue = new Object();

	public WorkflowDbLogAppender() {
		buffer = new LinkedList<DBLogRecord>();
		// Opens the session before the writer thread starts, so the first write has a factory and
		// session to use.
		refreshDbSessionFactory();
		Thread writeLogToDbThread = new Thread(new WriteLogToDbThread());
		writeLogToDbThread.setName("WriteLogToDBThread");
		// As a daemon, the writer does not keep the JVM running.
		writeLogToDbThread.setDaemon(true);
		writeLogToDbThread.start();
	}

	/**
	 * Keeps the factory matching WorkflowEngineConfig.getDatabaseType(). On the first call it
	 * opens one; when the configured type has changed, it closes the old factory's connection and
	 * opens a session on the other kind; otherwise it does nothing. It is called before every
	 * insert, so a type switch takes effect on the next record.
	 */
	private void refreshDbSessionFactory() {
		if (null == dbSessionFact) {
			if (DatabaseTypeEnum.dst_HANADB == WorkflowEngineConfig.getDatabaseType()) {
				dbSessionFact = new HanaSessionFactory();
				dbSession = null;
				dbSession = dbSessionFact.openSession(new SessionParam("UseTran", false));
			} else {
				dbSessionFact = new SqlServerDbSessionFactory();
				dbSession = null;
				dbSession = dbSessionFact.openSession(new SessionParam("UseTran", false));
			}
		} else if (dbSessionFact instanceof HanaSessionFactory
				&& DatabaseTypeEnum.dst_HANADB != WorkflowEngineConfig.getDatabaseType()) {
			((HanaSessionFactory) dbSessionFact).closeDbConnection();
			dbSession = null;
			dbSessionFact = null;
			dbSessionFact = new SqlServerDbSessionFactory();
			dbSession = dbSessionFact.openSession(new SessionParam("UseTran", false));

		} else if (dbSessionFact instanceof SqlServerDbSessionFactory
				&& DatabaseTypeEnum.dst_HANADB == WorkflowEngineConfig.getDatabaseType()) {
			((SqlServerDbSessionFactory) dbSessionFact).closeDbConnection();
			dbSession = null;
			dbSessionFact = null;
			dbSessionFact = new HanaSessionFactory();
			dbSession = dbSessionFact.openSession(new SessionParam("UseTran", false));
		}
	}

	@Override
	public void append(LoggingEvent event) {
		// Only events at or above WARN reach the database; null events are ignored.
		if (null == event || event.getLevel().toInt() < Level.WARN.toInt())
			return;

		try {
			DBLogRecord lr = new DBLogRecord(event);
			// Records without a schema name are dropped rather than queued.
			if (null == lr.getSchemaName())
				return;
			synchronized (buffer) {
				// add appends at the tail and the writer polls the head, so records are written in
				// the order they were logged.
				buffer.add(lr);
				synchronized (recordInQueue) {
					recordInQueue.notifyAll();
				}
			}
		} catch (Exception e) {
			// Any failure while building or queueing the record also closes the factory's database
			// connection.
			e.printStackTrace();
			if (dbSessionFact instanceof HanaSessionFactory) {
				((HanaSessionFactory) dbSessionFact).closeDbConnection();

			} else {
				((SqlServerDbSessionFactory) dbSessionFact).closeDbConnection();
			}

		}
	}

	public void close() throws SecurityException {
		// Flushing first gives queued records up to ten seconds to be written before the writer is
		// stopped.
		flush();
		// The writer thread ends once it sees closed; a new appender starts its own.
		closed = true;
		synchronized (recordInQueue) {
			recordInQueue.notifyAll();
		}
		if (dbSessionFact instanceof HanaSessionFactory) {
			((HanaSessionFactory) dbSessionFact).closeDbConnection();

		} else {
			((SqlServerDbSessionFactory) dbSessionFact).closeDbConnection();
		}
	}

	public boolean requiresLayout() {
		return false;
	}

	public void flush() {
		try {
			synchronized (buffer) {

				if (!buffer.isEmpty()) {
					synchronized (recordInQueue) {
						recordInQueue.notifyAll();
					}
				}

				// Waits in one-second steps, each ending early when the writer notifies after an
				// insert; wait releases the buffer lock so the writer can poll. After ten rounds
				// flush returns even if records remain.
				int nMaxWait = 10; // maximum 10 seconds for flush
				while (!buffer.isEmpty() && nMaxWait > 0) {
					--nMaxWait;
					buffer.wait(1000);
				}
			}
		} catch (Throwable t) {
			if (dbSessionFact instanceof HanaSessionFactory) {
				((HanaSessionFactory) dbSessionFact).closeDbConnection();

			} else {
				((SqlServerDbSessionFactory) dbSessionFact).closeDbConnection();
			}
		}
	}

	private class WriteLogToDbThread implements Runnable {
		/**
		 * Last record written, compared against so an immediate duplicate is not inserted twice.
		 */
		private DBLogRecord lastRecord = null;

		public void run() {
			// restart the loop after any failure, until the appender is closed
			while (!closed) {
				try {
					while (!closed) {
						// only when no more log, we wait
						synchronized (recordInQueue) {
							// Waits only while the queue is empty, checked under this lock, so a
							// record appended before the wait is not missed.
							if (buffer.isEmpty() && !closed)
								recordInQueue.wait(1000 * 60);
						}

						// write all log items to db and flush
						while (true) {
							DBLogRecord r = null;
							synchronized (buffer) {
								// Stopping on closed leaves any unwritten records in the list.
								if (buffer.isEmpty() || closed)
									break;

								r = buffer.pollFirst();
							}

							// A record equal to the last one written is skipped.
							if (null == r || r.equals(lastRecord))
								continue;

							if (writeToDB(r)) {
								lastRecord = r;
								synchronized (buffer) {
									buffer.notifyAll();
								}
							} else {
								synchronized (buffer) {
									// A failed insert goes back to the head so order is kept, and
									// the sleep limits retries to one every five seconds while
									// inserts fail.
									buffer.addFirst(r);
								}
								Thread.sleep(5000);
							}
						}
					}
				} catch (Throwable t) {
				}
			}
		}

		boolean writeToDB(DBLogRecord r) {
			// Re-checked before each insert so the session matches the current database type. A
			// null connection or any thrown failure returns false and requeues the record; only
			// Exceptions are printed, not Errors.
			refreshDbSessionFactory();

			Connection connection = null;
			try {
				if (dbSessionFact instanceof HanaSessionFactory) {
					connection = ((HanaSessionFactory) dbSessionFact).getDbConnection();

				} else {
					connection = ((SqlServerDbSessionFactory) dbSessionFact).getDbConnection();
				}

				if (null == connection)
					return false;

				dbSession.insert(r);

				return true;
			} catch (Throwable t) {
				if (t instanceof Exception)
					t.printStackTrace();
				return false;
			}
		}

	}
}
