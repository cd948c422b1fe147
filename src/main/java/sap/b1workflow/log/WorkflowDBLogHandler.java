/*
 * Persists java.util.logging records to the company database without blocking the logging thread.
 * publish turns each loggable record into a DBLogRecord and appends it to an in-memory queue, and
 * a daemon writer thread drains the queue, inserting through a DbSession and requeueing failures.
 * Two monitors coordinate them: recordInQueue wakes the writer, and the queue itself is notified
 * after each successful write so flush can wait for it to empty. The session factory is rebuilt
 * before each write if the configured database type changed.
 */
package sap.b1workflow.log;

import java.sql.Connection;
import java.util.LinkedList;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.LogRecord;

import sap.b1workflow.engine.config.WorkflowEngineConfig;
import sap.b1workflow.engine.enumeration.DatabaseTypeEnum;
import sap.b1workflow.engine.persistence.session.DbSession;
import sap.b1workflow.engine.persistence.session.factory.DbSessionFactory;
import sap.b1workflow.engine.persistence.session.factory.HanaSessionFactory;
import sap.b1workflow.engine.persistence.session.factory.SqlServerDbSessionFactory;
import sap.b1workflow.engine.persistence.session.param.SessionParam;

public class WorkflowDBLogHandler extends Handler {

    /**
     * Shared by publishing threads, the writer thread and close; replaced by
     * refreshDbSessionFactory.
     */
    DbSession dbSession = null;
    DbSessionFactory<? extends DbSession> dbSessionFact = null;

    /**
     * The buffer must exist before the writer thread starts. That daemon thread loops until
     * close() stops it.
     */
    public WorkflowDBLogHandler() {
        buffer = new LinkedList<DBLogRecord>();
        refreshDbSessionFactory();

        readConfig();

        Thread writeLogToDBThread = new Thread(new WriteLogToDBThread());
        writeLogToDBThread.setName("WriteLogToDBThread");
        writeLogToDBThread.setDaemon(true);
        writeLogToDBThread.start();
    }

    /**
     * Opens a non-transactional session for the configured database type, or swaps it when the
     * type changed: a HANA factory with SQL Server now configured has its connection closed and a
     * SQL Server factory and session take its place. When the type still matches, nothing happens.
     */
    private void refreshDbSessionFactory() {
        if (null == dbSessionFact) {
            if (DatabaseTypeEnum.dst_HANADB == WorkflowEngineConfig.getDatabaseType()) {
                dbSessionFact = new HanaSessionFactory();
                dbSession = null;
                dbSession = dbSessionFact.openSession(new SessionParam("UseTran", false));
            }
            else {
                dbSessionFact = new SqlServerDbSessionFactory();
                dbSession = null;
                dbSession = dbSessionFact.openSession(new SessionParam("UseTran", false));
            }
        }
        else if (dbSessionFact instanceof HanaSessionFactory && DatabaseTypeEnum.dst_HANADB != WorkflowEngineConfig.getDatabaseType()) {
            ((HanaSessionFactory)dbSessionFact).closeDbConnection();
            dbSession = null;
            dbSessionFact = null;

            dbSessionFact = new SqlServerDbSessionFactory();
            dbSession = dbSessionFact.openSession(new SessionParam("UseTran", false));
        }
        else if (dbSessionFact instanceof SqlServerDbSessionFactory && DatabaseTypeEnum.dst_HANADB == WorkflowEngineConfig.getDatabaseType()) {
            ((SqlServerDbSessionFactory)dbSessionFact).closeDbConnection();
            dbSession = null;
            dbSessionFact = null;

            dbSessionFact = new HanaSessionFactory();
            dbSession = dbSessionFact.openSession(new SessionParam("UseTran", false));
        }
    }

    private void readConfig() {
        LogManager manager = LogManager.getLogManager();
        String clsName = this.getClass().getName();
        // Reads the property named after this class plus .level; a missing or unparsable value
        // gives WARNING.
        maxLogLevel = Util.stringToLevel(manager.getProperty(clsName + ".level"), Level.WARNING);
    }

    Level maxLogLevel = Level.WARNING;

    @Override
    public boolean isLoggable(LogRecord record) {
        if (null == record)
            return false;

        if (record.getLevel().intValue() < maxLogLevel.intValue())
            return false;

        return true;
    }

    private LinkedList<DBLogRecord> buffer;

    @Override
    public void publish(LogRecord record) {
        if (!isLoggable(record))
            return;

        try {
            DBLogRecord logRecord = new DBLogRecord(record);
            if (logRecord.getSchemaName() == null)
                return;

            synchronized (buffer) {
                // add appends at the tail and the writer polls from the head, so records are
                // written in the order they were published.
                buffer.add(logRecord);
                synchronized (recordInQueue) {
                    recordInQueue.notifyAll();
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
            //not care about it
            if (dbSessionFact instanceof HanaSessionFactory)
                ((HanaSessionFactory)dbSessionFact).closeDbConnection();
            else
                ((SqlServerDbSessionFactory)dbSessionFact).closeDbConnection();
        }
    }

    @Override
    public void flush() {
        try {
            // buffer.wait releases the queue lock so the writer can poll, and each successful
            // write notifies it; the loop ends once the queue is empty or after ten one-second
            // waits.
            synchronized (buffer) {
                if (!buffer.isEmpty()) {
                    synchronized (recordInQueue) {
                        recordInQueue.notifyAll();
                    }
                }

                int nMaxWait = 10;
                while (!buffer.isEmpty() && nMaxWait > 0) {
                    nMaxWait--;
                    buffer.wait(1000);
                }
            }
        } catch (Throwable t) {
            if (dbSessionFact instanceof HanaSessionFactory)
                ((HanaSessionFactory)dbSessionFact).closeDbConnection();
            else
                ((SqlServerDbSessionFactory)dbSessionFact).closeDbConnection();
        }
    }

    @Override
    public void close() throws SecurityException {
        // Flushing first gives queued records their chance; anything still queued once closed is
        // set is not written, because the writer stops polling when it sees closed.
        flush();

        // The writer thread ends once it sees closed.
        closed = true;
        synchronized (recordInQueue) {
            recordInQueue.notifyAll();
        }

        if (dbSessionFact instanceof HanaSessionFactory)
            ((HanaSessionFactory)dbSessionFact).closeDbConnection();
        else
            ((SqlServerDbSessionFactory)dbSessionFact).closeDbConnection();
    }

    private Object recordInQueue = new Object();

    private volatile boolean closed = false;

    class WriteLogToDBThread implements Runnable {

        /**
         * The last successfully written record; a failed record is never stored here, so its retry
         * is not taken for a duplicate.
         */
        private DBLogRecord lastRecord = null;

        @Override
        public void run() {
            // The catch below swallows everything, including interrupts during wait or sleep, so
            // the thread keeps running until closed is set.
            while (!closed) {
                try {
                    synchronized (recordInQueue) {
                        // Waits only while the queue is empty, checked under this lock, so a
                        // record published before the wait is not missed. Wakes on a notify from
                        // publish, flush or close, or after 60 seconds.
                        if (buffer.isEmpty() && !closed)
                            recordInQueue.wait(60000);
                    }

                    while (true) {
                        DBLogRecord record = null;
                        synchronized (buffer) {
                            if (buffer.isEmpty() || closed)
                                break;

                            // Only the poll runs under the queue lock; the insert and the retry
                            // pause run without it, so publish is not blocked by a slow database.
                            record = buffer.pollFirst();
                        }

                        if (record == null)
                            continue;

                        // A duplicate is dropped without a notify, so a flush waiting on the queue
                        // sees it empty only when its one-second wait times out.
                        if (record.equals(lastRecord))
                            continue;

                        if (writeToDB(record)) {
                            lastRecord = record;

                            synchronized (buffer) {
                                // Wakes flush, which waits on the queue for it to become empty.
                                buffer.notifyAll();
                            }

                        } else {
                            // put the record back so that it is retried later
                            synchronized (buffer) {
                                // A failed record goes back to the head and is retried after 5
                                // seconds, ahead of the records queued after it.
                                buffer.addFirst(record);
                            }

                            Thread.sleep(5000);
                        }
                    }
                } catch (Throwable t) {
                    //ignore
                }
            }
        }

        /**
         * Refreshes the factory first so a changed database type takes effect, then checks the
         * factory's connection before inserting through dbSession. Any Throwable gives false so
         * the caller requeues; only Exceptions are printed.
         */
        boolean writeToDB(DBLogRecord record) {
            refreshDbSessionFactory();

            Connection con = null;
            try
            {
                if (dbSessionFact instanceof HanaSessionFactory)
                    con = ((HanaSessionFactory)dbSessionFact).getDbConnection();
                else
                    con = ((SqlServerDbSessionFactory)dbSessionFact).getDbConnection();

                // No connection, or one that fails to open, counts as a failed write, so the
                // record is requeued.
                if (null == con)
                    return false;

                dbSession.insert(record);
                return true;
            }
            catch (Throwable t)
            {
                if (t instanceof Exception)
                    t.printStackTrace();

                return false;
            }

        }
    }
}
