// Stand-in for outside code: the bridge to the ERP data interface's company connection. Here a
// Company runs its Recordset queries over JDBC on the stand-in database, with real transactions;
// company date and time come from the database clock. The licence settings it is given are kept
// and never contacted. Written from its callers for this project.
package com.sap.b1wf.interop.diapi;

import java.sql.Connection;
import java.util.Date;

import sap.businessone.diapi.remote.BoWfTransOpt;
import sap.businessone.diapi.service.impl.Recordset;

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
		throw new UnsupportedOperationException("SCAFFOLD");
	}

	public void connect() {
		throw new UnsupportedOperationException("SCAFFOLD");
	}

	public Recordset getRecordset() {
		throw new UnsupportedOperationException("SCAFFOLD");
	}

	public void startTransaction() {
		throw new UnsupportedOperationException("SCAFFOLD");
	}

	public void endTransaction(BoWfTransOpt option) {
		throw new UnsupportedOperationException("SCAFFOLD");
	}

	public boolean isInTransaction() {
		throw new UnsupportedOperationException("SCAFFOLD");
	}

	/**
	 * Returns the service of the given type, e.g. UsersService.
	 */
	public Object getBusinessService(Class<?> serviceType) {
		throw new UnsupportedOperationException("SCAFFOLD");
	}

	/**
	 * The company date (the database clock's date).
	 */
	public Date getCompanyDate() {
		throw new UnsupportedOperationException("SCAFFOLD");
	}

	/**
	 * The company time of day (the database clock's), as "HH:mm".
	 */
	public String getCompanyTime() {
		throw new UnsupportedOperationException("SCAFFOLD");
	}
}
