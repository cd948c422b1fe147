// Stand-in for outside code: the JDBC driver class SqlServerDbSessionFactory loads (URLs
// "jdbc:sqlserver://host;database=..."). There is no such database server here; the stand-in
// accepts the URLs the engine builds and hands on to the embedded stand-in database. Written for
// this project.
package com.microsoft.sqlserver.jdbc;

import java.sql.Connection;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

public class SQLServerDriver implements java.sql.Driver {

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
