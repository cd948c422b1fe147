// Stand-in for outside code: the JDBC driver class HanaSessionFactory loads (URLs
// "jdbc:sap://host:port..."). There is no such database server here; the stand-in accepts the
// URLs the engine builds and hands on to the embedded stand-in database. Written for this project.
package com.sap.db.jdbc;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import sap.b1workflow.engine.config.WorkflowEngineConfig;

public class Driver implements java.sql.Driver {

	private static final String SETTINGS =
		";MODE=MSSQLServer;DATABASE_TO_UPPER=FALSE;CASE_INSENSITIVE_IDENTIFIERS=TRUE;AUTO_SERVER=TRUE";
	private static final Pattern SET_SCHEMA = Pattern.compile("\\s*set\\s+schema\\s+\"([^\"]+)\"\\s*",
		Pattern.CASE_INSENSITIVE);
	/**
	 * Schemas known to exist, as database URL and schema name (H2 matches schema names by case).
	 */
	private static final Set<String> knownSchemas = new HashSet<String>();

	static {
		try {
			DriverManager.registerDriver(new Driver());
		} catch (SQLException ex) {
			throw new ExceptionInInitializerError(ex);
		}
	}

	private final String urlPrefix;

	public Driver() {
		this("jdbc:sap:");
	}

	/**
	 * A stand-in driver for the URLs that start with the given prefix.
	 */
	protected Driver(String urlPrefix) {
		this.urlPrefix = urlPrefix;
	}

	/**
	 * Opens the stand-in database: the H2 file named by the system property b1wf.db (default
	 * b1wf-standin in the working directory), user sa without password. The common database of
	 * the engine's configuration and the given schema are created, with every mapped table
	 * (b1wf-tables.sql), when first seen; the connection's current schema is the given one (H2's
	 * default when it is null or empty).
	 */
	public static synchronized Connection connectStandIn(String schema) throws SQLException {
		String file = new File(System.getProperty("b1wf.db", "b1wf-standin")).getAbsolutePath();
		Connection connection = DriverManager.getConnection("jdbc:h2:file:" + file + SETTINGS, "sa", "");
		try {
			ensureSchema(connection, WorkflowEngineConfig.getCommonDbName());
			if (schema != null && !schema.isEmpty()) {
				ensureSchema(connection, schema);
				connection.setSchema(schema);
			}
		} catch (SQLException ex) {
			connection.close();
			throw ex;
		}
		return connection;
	}

	private static synchronized void ensureSchema(Connection connection, String schema) throws SQLException {
		String key = connection.getMetaData().getURL() + "|" + schema;
		if (knownSchemas.contains(key)) {
			return;
		}
		boolean exists;
		try (PreparedStatement stmt = connection.prepareStatement(
				"SELECT COUNT(*) FROM INFORMATION_SCHEMA.SCHEMATA WHERE SCHEMA_NAME = ?")) {
			stmt.setString(1, schema);
			try (ResultSet rs = stmt.executeQuery()) {
				exists = rs.next() && rs.getInt(1) > 0;
			}
		}
		if (!exists) {
			String current = connection.getSchema();
			try (Statement stmt = connection.createStatement()) {
				stmt.execute("CREATE SCHEMA \"" + schema.replace("\"", "\"\"") + "\"");
				connection.setSchema(schema);
				for (String ddl : readTables().split(";")) {
					if (!ddl.trim().isEmpty()) {
						stmt.execute(ddl);
					}
				}
			} finally {
				connection.setSchema(current);
			}
		}
		knownSchemas.add(key);
	}

	private static String readTables() throws SQLException {
		try (InputStream in = Driver.class.getResourceAsStream("/b1wf-tables.sql")) {
			if (in == null) {
				throw new SQLException("b1wf-tables.sql not found on the class path");
			}
			return new String(in.readAllBytes(), StandardCharsets.UTF_8).replaceAll("(?m)^\\s*--.*$", "");
		} catch (IOException ex) {
			throw new SQLException(ex);
		}
	}

	/**
	 * Opens the stand-in database with its default schema; a later Set Schema "X" of the engine
	 * creates schema X first if it is new. The server, user and password are not checked.
	 */
	@Override
	public Connection connect(String url, Properties info) throws SQLException {
		if (!acceptsURL(url)) {
			return null;
		}
		return wrap(connectStandIn(null), (target, method, sql) -> {
			Matcher m = SET_SCHEMA.matcher(sql);
			if (target instanceof Statement && method.startsWith("execute") && m.matches()) {
				ensureSchema(((Statement) target).getConnection(), m.group(1));
			}
			return sql;
		});
	}

	/**
	 * Sees, and may rewrite, the SQL text a wrapped connection or statement is given.
	 */
	protected interface SqlHook {
		String apply(Object target, String method, String sql) throws SQLException;
	}

	/**
	 * Hands every call on to the connection; the SQL text of a call taking one (execute...,
	 * prepare..., addBatch, nativeSQL) first goes through the hook, and statements it creates are
	 * wrapped the same way.
	 */
	protected static Connection wrap(Connection connection, SqlHook hook) {
		return (Connection) wrap(connection, Connection.class, hook);
	}

	private static Object wrap(Object target, Class<?> type, SqlHook hook) {
		return Proxy.newProxyInstance(Driver.class.getClassLoader(), new Class<?>[] { type },
			(proxy, method, args) -> {
				String name = method.getName();
				if (args != null && args.length > 0 && args[0] instanceof String && (name.startsWith("execute")
						|| name.startsWith("prepare") || name.equals("addBatch") || name.equals("nativeSQL"))) {
					args[0] = hook.apply(target, name, (String) args[0]);
				}
				Object result;
				try {
					result = method.invoke(target, args);
				} catch (InvocationTargetException ex) {
					throw ex.getCause();
				}
				return name.equals("createStatement") ? wrap(result, Statement.class, hook) : result;
			});
	}

	@Override
	public boolean acceptsURL(String url) throws SQLException {
		return url != null && url.startsWith(urlPrefix);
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
