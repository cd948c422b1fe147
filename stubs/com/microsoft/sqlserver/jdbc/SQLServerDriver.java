// Stand-in for outside code: the JDBC driver class SqlServerDbSessionFactory loads (URLs
// "jdbc:sqlserver://host;database=..."). There is no such database server here; the stand-in
// accepts the URLs the engine builds and hands on to the embedded stand-in database. Written for
// this project.
package com.microsoft.sqlserver.jdbc;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;

public class SQLServerDriver extends com.sap.db.jdbc.Driver {

	private static final String URL_PREFIX = "jdbc:sqlserver:";

	public SQLServerDriver() {
		super(URL_PREFIX);
	}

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
		return bridge(connectStandIn(database));
	}

	/**
	 * Wraps a connection to the stand-in database so that the statements given to it in the SQL
	 * Server dialect run there: the three-part "[db]..[table]" (or "[db]..table", as the engine's
	 * older update and delete write it) becomes "[db].[table]" (H2 has no empty owner part).
	 * Nothing else is changed; H2 in MSSQLServer mode takes "USE [db]" as a switch of the current
	 * schema. Prepared statements get their SQL translated when they are made.
	 */
	public static Connection bridge(Connection connection) {
		return wrap(connection, (target, method, sql) -> sql.replace("]..", "]."));
	}
}
