// Stand-in for outside code: the bridge to the ERP data interface's company connection. Here a
// Company runs its Recordset queries over JDBC on the stand-in database, with real transactions;
// company date and time come from the database clock. The licence settings it is given are kept
// and never contacted. Written from its callers for this project.
package com.sap.b1wf.interop.diapi;

import com.microsoft.sqlserver.jdbc.SQLServerDriver;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Date;

import sap.b1.log.LogHelper;
import sap.businessone.diapi.remote.BoWfTransOpt;
import sap.businessone.diapi.service.UsersService;
import sap.businessone.diapi.service.impl.Recordset;
import sap.businessone.diapi.service.impl.UsersServiceImpl;

public class Company {

	protected String databaseType;
	protected String server;
	protected String dbUserName;
	protected String dbPassword;
	protected String databaseName;
	protected String userName;
	protected String password;
	protected String licenseServer;
	protected String licenseProtocol;

	protected Connection connection;

	/**
	 * @param databaseType the database type name, e.g. "dst_HANADB"
	 * @param server the database server, e.g. "localhost:30015"
	 * @param dbUserName the database user
	 * @param dbPassword the database user's password
	 * @param databaseName the company database
	 * @param userName the ERP user the company is opened with
	 * @param password the ERP user's password
	 */
	public Company(String databaseType, String server, String dbUserName, String dbPassword,
			String databaseName, String userName, String password) {
		this.databaseType = databaseType;
		this.server = server;
		this.dbUserName = dbUserName;
		this.dbPassword = dbPassword;
		this.databaseName = databaseName;
		this.userName = userName;
		this.password = password;
	}

	public void setLicenseServer(String licenseServer) {
		this.licenseServer = licenseServer;
	}

	public void setLicenseProtocol(String licenseProtocol) {
		this.licenseProtocol = licenseProtocol;
	}

	public String getDatabaseName() {
		return databaseName;
	}

	public Object getDatabaseType() {
		return databaseType;
	}

	public String getCompanyUsername() {
		return userName;
	}

	public boolean isConnected() {
		try {
			return connection != null && !connection.isClosed();
		} catch (SQLException ex) {
			return false;
		}
	}

	/**
	 * Opens the company database; a failure is logged and leaves the company unconnected. On a
	 * SQL Server database type the statements are in that dialect, so they go through the SQL
	 * Server stand-in's bridge.
	 */
	public void connect() {
		try {
			Connection con = com.sap.db.jdbc.Driver.connectStandIn(databaseName);
			if (databaseType != null && databaseType.startsWith("dst_MSSQL")) {
				con = SQLServerDriver.bridge(con);
			}
			connection = con;
		} catch (SQLException ex) {
			LogHelper.getInstance().logError(Company.class, "connect", "failed to connect company %s: %s", databaseName,
					ex.getMessage());
			connection = null;
		}
	}

	/**
	 * The company's connection, opened on first use.
	 */
	protected Connection getConnection() {
		if (!isConnected()) {
			connect();
			if (!isConnected()) {
				throw new IllegalStateException("company " + databaseName + " is not connected");
			}
		}
		return connection;
	}

	public Recordset getRecordset() {
		return new Recordset(getConnection());
	}

	public void startTransaction() {
		try {
			if (!isInTransaction()) {
				getConnection().setAutoCommit(false);
			}
		} catch (SQLException ex) {
			throw new RuntimeException(ex);
		}
	}

	/**
	 * Commits or rolls back the open transaction; with none open it does nothing.
	 */
	public void endTransaction(BoWfTransOpt option) {
		if (!isInTransaction()) {
			return;
		}
		try {
			if (option == BoWfTransOpt.WF_COMMIT) {
				connection.commit();
			} else {
				connection.rollback();
			}
		} catch (SQLException ex) {
			throw new RuntimeException(ex);
		} finally {
			try {
				connection.setAutoCommit(true);
			} catch (SQLException ex) {
				LogHelper.getInstance().logException(ex);
			}
		}
	}

	public boolean isInTransaction() {
		try {
			return isConnected() && !connection.getAutoCommit();
		} catch (SQLException ex) {
			return false;
		}
	}

	/**
	 * Returns the service of the given type, e.g. UsersService.
	 */
	public Object getBusinessService(Class<?> serviceType) {
		if (UsersService.class.equals(serviceType)) {
			return new UsersServiceImpl(getConnection());
		}
		throw new IllegalArgumentException("no business service " + serviceType);
	}

	/**
	 * The database clock's current date and time.
	 */
	public Date getServerTime() {
		try (Statement stmt = getConnection().createStatement();
				ResultSet rs = stmt.executeQuery("SELECT CURRENT_TIMESTAMP")) {
			rs.next();
			return new Date(rs.getTimestamp(1).getTime());
		} catch (SQLException ex) {
			throw new RuntimeException(ex);
		}
	}

	/**
	 * The company date (the database clock's date).
	 */
	public Date getCompanyDate() {
		try {
			SimpleDateFormat dateOnly = new SimpleDateFormat("yyyyMMdd");
			return dateOnly.parse(dateOnly.format(getServerTime()));
		} catch (java.text.ParseException ex) {
			throw new RuntimeException(ex);
		}
	}

	/**
	 * The company time of day (the database clock's), as "HH:mm".
	 */
	public String getCompanyTime() {
		return new SimpleDateFormat("HH:mm").format(getServerTime());
	}
}
