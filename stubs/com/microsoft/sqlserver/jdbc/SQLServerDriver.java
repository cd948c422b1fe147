// Stand-in for outside code: the JDBC driver class SqlServerDbSessionFactory loads (URLs
// "jdbc:sqlserver://host;database=..."). There is no such database server here; the stand-in
// accepts the URLs the engine builds and hands on to the embedded stand-in database. Written for
// this project.
package com.microsoft.sqlserver.jdbc;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.Properties;
import java.util.logging.Logger;

public class SQLServerDriver implements java.sql.Driver {

	private static final String URL_PREFIX = "jdbc:sqlserver:";

	/**
	 * Opens the stand-in database with the URL's "database" as the current schema. The server,
	 * user and password are not checked.
	 */
	@Override
	public Connection connect(String url, Properties info) throws SQLException {
		if (!acceptsURL(url)) {
			return null;
		}
		String database = null;
		for (String part : url.substring(URL_PREFIX.length()).split(";")) {
			int eq = part.indexOf('=');
			if (eq > 0 && part.substring(0, eq).trim().equalsIgnoreCase("database")) {
				database = part.substring(eq + 1).trim();
			}
		}
		if (database == null || database.isEmpty()) {
			database = info == null ? null : info.getProperty("database");
		}
		return bridge(com.sap.db.jdbc.Driver.connectStandIn(database));
	}

	/**
	 * Wraps a connection to the stand-in database so that the statements given to it in the SQL
	 * Server dialect run there: the three-part "[db]..[table]" (or "[db]..table", as the engine's
	 * older update and delete write it) becomes "[db].[table]" (H2 has no empty owner part).
	 * Nothing else is changed; H2 in MSSQLServer mode takes "USE [db]" as a switch of the current
	 * schema.
	 */
	public static Connection bridge(Connection connection) {
		return (Connection) Proxy.newProxyInstance(SQLServerDriver.class.getClassLoader(),
				new Class<?>[] { Connection.class }, new Bridge(connection));
	}

	private static String translate(String sql) {
		return sql == null ? null : sql.replace("]..", "].");
	}

	/**
	 * Hands every call on to the wrapped connection or statement, translating the SQL text it is
	 * given (prepared statements get it translated when they are made); statements it creates are
	 * wrapped the same way.
	 */
	private static class Bridge implements InvocationHandler {
		private final Object target;

		Bridge(Object target) {
			this.target = target;
		}

		@Override
		public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
			String name = method.getName();
			if (args != null && args.length > 0 && args[0] instanceof String
					&& (name.startsWith("execute") || name.startsWith("prepare") || name.equals("addBatch")
							|| name.equals("nativeSQL"))) {
				args[0] = translate((String) args[0]);
			}
			Object result;
			try {
				result = method.invoke(target, args);
			} catch (InvocationTargetException ex) {
				throw ex.getCause();
			}
			if (name.equals("createStatement")) {
				return Proxy.newProxyInstance(SQLServerDriver.class.getClassLoader(), new Class<?>[] { Statement.class },
						new Bridge(result));
			}
			return result;
		}
	}

	@Override
	public boolean acceptsURL(String url) throws SQLException {
		return url != null && url.startsWith(URL_PREFIX);
	}

	@Override
	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) throws SQLException {
		return new DriverPropertyInfo[0];
	}

	@Override
	public int getMajorVersion() {
		return 1;
	}

	@Override
	public int getMinorVersion() {
		return 0;
	}

	@Override
	public boolean jdbcCompliant() {
		return false;
	}

	@Override
	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		throw new SQLFeatureNotSupportedException();
	}
}
