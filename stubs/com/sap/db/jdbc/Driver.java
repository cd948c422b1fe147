// Stand-in for outside code: the JDBC driver class HanaSessionFactory loads (URLs
// "jdbc:sap://host:port..."). There is no such database server here; the stand-in accepts the
// URLs the engine builds and hands on to the embedded stand-in database. Written for this project.
package com.sap.db.jdbc;

import java.sql.Connection;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

public class Driver implements java.sql.Driver {

	@Override
	public Connection connect(String url, Properties info) throws SQLException {
		throw new UnsupportedOperationException("SCAFFOLD");
	}

	@Override
	public boolean acceptsURL(String url) throws SQLException {
		throw new UnsupportedOperationException("SCAFFOLD");
	}

	@Override
	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) throws SQLException {
		throw new UnsupportedOperationException("SCAFFOLD");
	}

	@Override
	public int getMajorVersion() {
		throw new UnsupportedOperationException("SCAFFOLD");
	}

	@Override
	public int getMinorVersion() {
		throw new UnsupportedOperationException("SCAFFOLD");
	}

	@Override
	public boolean jdbcCompliant() {
		throw new UnsupportedOperationException("SCAFFOLD");
	}

	@Override
	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		throw new UnsupportedOperationException("SCAFFOLD");
	}
}
