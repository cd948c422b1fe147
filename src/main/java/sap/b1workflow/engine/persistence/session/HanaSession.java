/*
 * Maps session transactions onto the auto-commit flag of the JDBC connection held by the HANA
 * session factory: auto-commit off means a transaction is open, and commit and rollback both try
 * to switch it back on in a finally block. With bUseTransaction set, the constructor opens a
 * transaction at once and close() commits it if still open, after the inherited close has run.
 * Failures on start or commit are rethrown unchecked, with the cache discarded first on commit,
 * while rollback failures are ignored.
 */
package sap.b1workflow.engine.persistence.session;

import java.sql.Connection;

import sap.b1.log.LogHelper;
import sap.b1workflow.engine.persistence.session.factory.HanaSessionFactory;

public class HanaSession extends DbSession {

    /**
     * When true, the session's lifetime is one transaction, opened in the constructor and
     * committed in close().
     */
    private boolean bUseTransaction = false;

    public HanaSession(HanaSessionFactory hanaSessionFactory, boolean bUseTransaction) {
        dbSessionFactory = hanaSessionFactory;
        this.bUseTransaction = bUseTransaction;
        if (bUseTransaction)
            startTransaction();
    }

    @Override
    public void close() {
        super.close();
        if (bUseTransaction && isInTransaction())
            commitTransaction();
    }

    @Override
    public void startTransaction() {
        try {
            if (!isInTransaction()) {
                // Flushes only when no transaction is open yet, so starting again inside one skips
                // the flush.
                flush();
            }
            getDbConnection().setAutoCommit(false);
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    @Override
    public void commitTransaction() {
        try {
            if (isInTransaction()) {
                flush();
            }
            getDbConnection().commit();
        } catch (Exception ex) {
            discardCache();
            throw new RuntimeException(ex);
        } finally {
            try {
                // Restoring auto-commit here ends the transaction as seen by isInTransaction,
                // whether the commit succeeded or not.
                getDbConnection().setAutoCommit(true);
            } catch (Exception ex1) {
                // nothing to do here
            }
        }
    }

    private Connection getDbConnection() {
        if (null == dbSessionFactory)
            return null;
        else
            return ((HanaSessionFactory) dbSessionFactory).getDbConnection();
    }

    @Override
    public void rollbackTransaction() {
        try {
            if (isInTransaction()) {
                discardCache();
                getDbConnection().rollback();
            }
        } catch (Exception ex) {

        } finally {
            try {
                getDbConnection().setAutoCommit(true);
            } catch (Exception ex1) {
                // nothing to do here
            }
        }
    }

    @Override
    public boolean isInTransaction() {
        try {
            // If reading the flag fails, the error is logged and false returned, so commit skips
            // its flush and rollback skips both discardCache and the rollback call.
            return !getDbConnection().getAutoCommit();
        } catch (Exception ex) {
            LogHelper.getInstance().logException(ex);
            return false;
        }
    }

}
