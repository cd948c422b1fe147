/*
 * Maps session transactions onto the auto-commit flag of the JDBC connection held by the SQL
 * Server session factory, with auto-commit off meaning a transaction is open. With bUseTransaction
 * set, the constructor opens a transaction and close() commits it if still open. Start and commit
 * catch only SQLException, so other runtime exceptions pass through unchanged and commit then
 * skips discardCache; rollback ignores every Throwable.
 */
package sap.b1workflow.engine.persistence.session;

import java.sql.Connection;
import java.sql.SQLException;

import sap.b1.log.LogHelper;
import sap.b1workflow.engine.persistence.session.factory.SqlServerDbSessionFactory;

public class SqlServerSession extends DbSession {
	/**
	 * When true, the constructor starts a transaction and close() commits it.
	 */
	private boolean bUseTransaction = false;

	public SqlServerSession(SqlServerDbSessionFactory sqlServerSessionFactory, boolean bUseTransaction) {
		dbSessionFactory = sqlServerSessionFactory;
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
				flush();
			}
			getDbConnection().setAutoCommit(false);
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}

	}

	private Connection getDbConnection() {
		if (null == dbSessionFactory)
			return null;
		else
			return ((SqlServerDbSessionFactory) dbSessionFactory).getDbConnection();
	}

	@Override
	public void commitTransaction() {
		try {
			if (isInTransaction()) {
				flush();
			}
			getDbConnection().commit();
		} catch (SQLException e) {
			discardCache();
			throw new RuntimeException(e);
		} finally {
			try {
				// Runs after success or failure, so the connection leaves transaction mode either
				// way.
				getDbConnection().setAutoCommit(true);
			} catch (Throwable e1) {
			}

		}
	}

	@Override
	public void rollbackTransaction() {
		try {
			if (isInTransaction()) {
				discardCache();
				getDbConnection().rollback();
			}
		} catch (Throwable e) {

		} finally {
			try {
				getDbConnection().setAutoCommit(true);
			} catch (Throwable e1) {
			}

		}
	}

	@Override
	public boolean isInTransaction() {
		try {
			// A logged SQLException reports false, making commit skip flush and rollback do
			// nothing but reset auto-commit.
			return !getDbConnection().getAutoCommit();
		} catch (SQLException e) {
			LogHelper.getInstance().logException(e);
			return false;
		}

	}

}
