/*
 * Implements a SQL Server session factory for two object models: the sap.b1.mapping.core types and
 * the com.sap.b1wf.engine.entity types. Each operation reads table, database and field metadata
 * through PersistentHelper, has SqlServerHelper build the SQL, and runs it on one shared JDBC
 * connection. setConnectionParameter must be called before any database work, because
 * getDbConnection returns null until a connection string exists. Selects map rows into new
 * instances by reflection and then recursively load the lists of referenced sub-objects. Writes
 * fail on any statement that changes no rows, and delete also copies the object into a backup
 * table when one is configured.
 */
package sap.b1workflow.engine.persistence.session.factory;

import com.sap.b1wf.engine.entity.util.EntityField;
import com.sap.b1wf.engine.entity.util.PersistentHelper;

import java.lang.reflect.Field;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import sap.b1.log.LogHelper;
import sap.b1.mapping.core.Condition;
import sap.b1.mapping.core.FieldCondition;
import sap.b1.mapping.core.MappingField;
import sap.b1.mapping.core.PersistentObject;
import sap.b1.mapping.core.SubObjectReference;
import sap.b1.mapping.core.util.FieldManager;
import sap.b1workflow.engine.persistence.helper.SqlServerHelper;
import sap.b1workflow.engine.persistence.session.SqlServerSession;
import sap.b1workflow.engine.persistence.session.param.SessionParam;

public class SqlServerDbSessionFactory extends DbSessionFactory<SqlServerSession> {
	/**
	 * Opened lazily by getDbConnection and reopened whenever it is null or closed; set back to
	 * null after a failed open or a close.
	 */
	protected Connection conn = null;
	private static final String DRIVER_CLASS = "com.microsoft.sqlserver.jdbc.SQLServerDriver";
	/**
	 * Static, so every factory instance connects with the same string; while it is null,
	 * getDbConnection returns null and closeDbConnection does nothing.
	 */
	private static String CONN_STR = null;

	public Connection getDbConnection() {
		if (null == CONN_STR) {
			return null;
		}
		// Opening and closing both lock the current CONN_STR object, so the check for a closed
		// connection and its replacement happen as one step.
		synchronized (CONN_STR) {
			try {
				if (null == conn || conn.isClosed()) {
					conn = initConnection();
				}
			} catch (Exception e) {
				// Clearing the field makes the next call try a fresh connection instead of
				// returning a half-built one.
				conn = null;
				throw new RuntimeException(e);
			}
			return conn;
		}

	}

	public void closeDbConnection() {
		if (null == CONN_STR) {
			return;
		}
		if (null != conn) {
			synchronized (CONN_STR) {
				try {
					conn.close();
				} catch (Exception ex1) {
					// failures on close are ignored; the connection is dropped anyway
				} finally {
					// Runs even when close throws, so the next getDbConnection always opens a new
					// connection.
					conn = null;
				}

			}
		}
	}

	/**
	 * Loads the driver class by name and connects with empty Properties, so the credentials come
	 * only from CONN_STR; any failure is logged and rethrown unchecked.
	 */
	protected static Connection initConnection() {
		try {
			@SuppressWarnings("unchecked")
			Class<Driver> driver_class = (Class<Driver>) Class.forName(DRIVER_CLASS);
			Driver d = driver_class.newInstance();
			java.util.Properties props = new java.util.Properties();
			Connection con = d.connect(CONN_STR, props);
			// With auto-commit on, each executed statement commits as soon as it runs.
			con.setAutoCommit(true);
			return con;
		} catch (Exception ex) {
			LogHelper.getInstance().logError(SqlServerDbSessionFactory.class, "initConnection", "failed set up sql connection");
			throw new RuntimeException(ex);
		}
	}

	public static void setConnectionParameter(String serverName, String dbName, String userName, String password) {
		String strFormat = "jdbc:sqlserver://%s;database=%s;user=%s;password=%s";
		CONN_STR = String.format(strFormat, serverName, dbName, userName, password);
	}

	@Override
	public SqlServerSession openSession(SessionParam... params) {
		// Defaults to no transaction; only the first parameter named "UseTran" counts, and its
		// value must be a Boolean.
		boolean bUseTransaction = false;
		for (SessionParam p : params) {
			if (p.name != null && p.name.equals("UseTran")) {
				bUseTransaction = (Boolean) p.value;
				break;
			}
		}
		return new SqlServerSession(this, bUseTransaction);
	}

	@Override
	public <T extends PersistentObject> T selectOneByConditions(Class<T> clz, List<Condition> conditions) {
		// Passes 1 as the record count, where selectList passes 0, and returns null when nothing
		// matches.
		List<T> rets = internalSelectList(clz, conditions, 1);
		if (rets != null && !rets.isEmpty()) {
			return rets.get(0);
		}
		return null;
	}

	/**
	 * Returns the first column of the first row, or null when the SQL yields no result set, no
	 * rows or no columns.
	 */
	@Override
	public Object doQuery(String strDBName, String sql) {
		LogHelper.getInstance().logDebug(SqlServerDbSessionFactory.class, "doQuery", "SQL=%s\n", sql);
		Connection con = getDbConnection();
		try {
			if (null != strDBName) {
				// escape closing brackets so the name stays inside the bracketed identifier
				try (Statement stmt = con.createStatement()) {
					// For example, the name "a]b" produces the statement USE [a]]b].
					stmt.execute("USE [" + strDBName.replace("]", "]]") + "]");
				}
			}
			ResultSet resultSet = getResultSet(sql, con);
			try {
				if (null == resultSet || !resultSet.next()) {
					return null;
				}
				if (resultSet.getMetaData().getColumnCount() <= 0) {
					return null;
				}
				return resultSet.getObject(1);
			} finally {
				if (null != resultSet) {
					// Closing the statement also closes its result set; getResultSet leaves that
					// duty to the caller.
					resultSet.getStatement().close();
				}
			}
		} catch (SQLException ex) {
			throw new RuntimeException(ex);
		}
	}

	@Override
	public <T extends PersistentObject> List<T> selectList(Class<T> clz, List<Condition> conditions) {
		return internalSelectList(clz, conditions, 0);
	}

	@SuppressWarnings("unchecked")
	private <T> List<T> internalSelectList(Class<T> clz, List<Condition> conditions, int recordCnt) {
		try {
			String tableName = PersistentHelper.initTargetTable(clz);
			String databaseName = PersistentHelper.initTargetDatabase(clz);
			Map<String, MappingField> namedFields = PersistentHelper.initNamedFields(clz);

			String sql = SqlServerHelper.getInstance().buildSelectSql(clz, conditions, tableName, databaseName, namedFields, recordCnt);

			LogHelper.getInstance().logDebug(SqlServerDbSessionFactory.class, "internalSelectList", "SQL=%s\n", sql);

			Connection con = getDbConnection();
			ResultSet resultSet = getResultSet(sql, con);

			List<T> resultList = new ArrayList<T>();

			while (null != resultSet && resultSet.next()) {
				T object = clz.newInstance();
				for (String fieldName : namedFields.keySet()) {
					MappingField mappingField = namedFields.get(fieldName);
					if (!mappingField.isReadable()) {
						continue;
					}
					Object fieldValue = FieldManager.getObjectValue(resultSet, mappingField);
					// A failed setter is ignored only when the value is null; for example,
					// Method.invoke rejects null for a primitive parameter. With a non-null value,
					// the failure propagates.
					try {
						mappingField.getSetter().invoke(object, fieldValue);
					} catch (Exception ex) {
						if (null != fieldValue) {
							throw new RuntimeException(ex);
						}
					}
				}
				if (object instanceof PersistentObject) {
					// The schema name taken from the conditions is stored only when the class has
					// a schema setter.
					if (PersistentHelper.getSchema_Setter(object.getClass()) != null)
						PersistentHelper.setSchemaNameToPersistentObject(
								SqlServerHelper.getInstance().getSchemaNameFromConditions(conditions), (PersistentObject) object);
				}
				resultList.add(object);
			}
			// Closes the statement before the sub-object queries run on the same connection.
			if (null != resultSet) {
				resultSet.getStatement().close();
			}

			// For each loaded object and each table reference, the sub-query conditions start from
			// the schema of the parent conditions and add one FieldCondition per mapped source
			// field, holding the parent's value.
			for (T o : resultList) {
				List<SubObjectReference> tableReferences = PersistentHelper.getTableReferences(clz);
				for (SubObjectReference subObjRef : tableReferences) {
					List<Condition> subConditions = new LinkedList<Condition>();
					_copySchemaBetweenConditions(subConditions, conditions);
					for (String srcFldName : subObjRef.fieldMapping.keySet()) {
						// getDeclaredField finds only fields declared on clz itself, so a mapped
						// field inherited from a superclass throws NoSuchFieldException.
						Field srcFld = clz.getDeclaredField(srcFldName);
						Object srcFldValue = FieldManager.getFieldValueForSql(new MappingField(srcFld, clz), o);
						FieldCondition fc = new FieldCondition(srcFld, srcFldValue, subObjRef.subObjectType);
						subConditions.add(fc);
					}
					List<?> subRefList = internalSelectList(subObjRef.subObjectType, subConditions, 0);
					Object targetList = subObjRef.getter.invoke(o);
					// Sub-objects are appended to the list the getter returns; a reference that is
					// not a list throws, and the catch below rethrows it.
					if (subObjRef.isList) {
						for (Object oSub : subRefList) {
							((List) targetList).add(oSub);
						}
					} else {
						throw new Exception("Not implemented");
					}

				}

			}
			return resultList;
		} catch (Exception ex) {
			LogHelper.getInstance().logException(ex);
			// Only the message is carried into the RuntimeException, so callers do not receive the
			// original exception as its cause.
			throw new RuntimeException(ex.getMessage());
		}
	}

	@Override
	public void delete(PersistentObject object) {
		try {
			String tableName = PersistentHelper.initTargetTable(object.getClass());
			String databaseName = PersistentHelper.initTargetDatabase(object.getClass());
			Map<String, MappingField> namedKeyFields = PersistentHelper.initNamedKeyFields(object.getClass());
			// The DELETE statement is built from the key fields alone.
			String sql = SqlServerHelper.getInstance().buildDeleteSql(tableName, databaseName, namedKeyFields, object);
			LogHelper.getInstance().logDebug(SqlServerDbSessionFactory.class, "delete", "SQL=%s\n", sql);
			Connection con = getDbConnection();
			this.executeQuery(sql, con);
			// Runs only after the delete changed at least one row, because executeQuery throws
			// otherwise.
			this.backup(object);
		} catch (Exception ex) {
			LogHelper.getInstance().logException(ex);
			throw new RuntimeException(ex.getMessage());
		}
	}

	@Override
	public void insert(PersistentObject object) {
		try {
			String tableName = PersistentHelper.initTargetTable(object.getClass());
			// Uses the instance overload of initNamedFields, where the selects pass the class.
			Map<String, MappingField> namedFields = PersistentHelper.initNamedFields(object);
			String databaseName = PersistentHelper.initTargetDatabase(object.getClass());

			// The two boolean flags are the reverse of the ones backup passes to the same builder.
			List<String> sqls = SqlServerHelper.getInstance().buildInsertSql(databaseName, tableName, namedFields, object, true, false);

			Connection con = getDbConnection();
			// Statements run in order, and the first one that affects no rows stops the loop with
			// an exception.
			for (String sql : sqls) {
				LogHelper.getInstance().logDebug(SqlServerDbSessionFactory.class, "insert", "SQL=%s\n", sql);
				this.executeQuery(sql, con);
			}

		} catch (Exception ex) {
			LogHelper.getInstance().logException(ex);
			throw new RuntimeException(ex.getMessage());
		}
	}

	@Override
	public void update(PersistentObject object) {
		try {
			String tableName = PersistentHelper.initTargetTable(object.getClass());
			// Only logs an info message when the full class name contains "TimerJobEntity"; the
			// SQL is unaffected.
			if (object.getClass().getName().contains("TimerJobEntity")) {
				LogHelper.getInstance().logInfo(this.getClass(), "update", "stop!");
			}
			Map<String, MappingField> namedFields = PersistentHelper.initNamedFields(object);
			String databaseName = PersistentHelper.initTargetDatabase(object.getClass());

			List<String> sqls = SqlServerHelper.getInstance().buildUpdateSql(databaseName, tableName, namedFields, object);

			Connection con = getDbConnection();
			for (String sql : sqls) {
				LogHelper.getInstance().logDebug(SqlServerDbSessionFactory.class, "update", "SQL=%s\n", sql);
				this.executeQuery(sql, con);
			}

		} catch (Exception ex) {
			LogHelper.getInstance().logException(ex);
			throw new RuntimeException(ex.getMessage());
		}

	}

	private void backup(PersistentObject object) {
		try {
			String tableName = PersistentHelper.initBackupTable(object.getClass());

			// A null or empty backup table name means no backup is configured, so the method
			// returns without running SQL.
			if (null == tableName || tableName.length() <= 0) {
				return;
			}
			Map<String, MappingField> namedFields = PersistentHelper.initNamedFields(object);
			String databaseName = PersistentHelper.initTargetDatabase(object.getClass());

			// Inserts the deleted object's fields into the backup table, in the same database as
			// the source table.
			List<String> sqls = SqlServerHelper.getInstance().buildInsertSql(databaseName, tableName, namedFields, object, false, true);

			Connection con = getDbConnection();
			for (String sql : sqls) {
				LogHelper.getInstance().logDebug(SqlServerDbSessionFactory.class, "backup", "SQL=%s\n", sql);
				this.executeQuery(sql, con);
			}
		} catch (Exception ex) {
			LogHelper.getInstance().logException(ex);
			throw new RuntimeException(ex.getMessage());
		}
	}

	/**
	 * The caller must close the returned result set's statement; when the SQL yields an update
	 * count instead of rows, the statement is closed here and null is returned.
	 */
	private ResultSet getResultSet(String sql, Connection con) throws SQLException {
		Statement stmt = con.createStatement();
		if (stmt.execute(sql)) {
			return stmt.getResultSet();
		}
		stmt.close();
		return null;
	}

	/**
	 * The count is read after try-with-resources closes the statement. A count of zero, such as an
	 * UPDATE whose WHERE clause matches nothing, is logged and thrown as a RuntimeException;
	 * otherwise the count is returned.
	 */
	private int executeQuery(String sql, Connection con) throws SQLException {
		int count;
		try (Statement stmt = con.createStatement()) {
			count = stmt.executeUpdate(sql);
		}
		if (count > 0) {
			return count;
		}
		LogHelper.getInstance().logError(SqlServerDbSessionFactory.class, "executeQuery",
				"Error on sql : " + sql + " no rows affected by this sql.");
		throw new RuntimeException("Error on sql : " + sql + " no rows affected by this sql.");
	}

	@Override
	public Class<SqlServerSession> getSessionType() {
		return SqlServerSession.class;
	}

	@Override
	public <T extends com.sap.b1wf.engine.entity.PersistentObject> List<T> select(Class<T> entityClz,
			List<com.sap.b1wf.engine.entity.condition.Condition> conditions) {

		return internalSelect(entityClz, conditions);
	}

	@SuppressWarnings("unchecked")
	private <T> List<T> internalSelect(Class<T> entityClz, List<com.sap.b1wf.engine.entity.condition.Condition> conditions) {
		try {
			String tableName = PersistentHelper.initEntityTable(entityClz);
			String databaseName = PersistentHelper.initEntitySchema(entityClz);

			Map<String, EntityField> entityFields = PersistentHelper.initEntityFields(entityClz);

			String sql = SqlServerHelper.getInstance().buildSelectStatement(databaseName, tableName, entityFields, entityClz, conditions);

			LogHelper.getInstance().logDebug(SqlServerDbSessionFactory.class, "internalSelectList", "SQL=%s\n", sql);

			Connection con = getDbConnection();
			ResultSet resultSet = getResultSet(sql, con);

			List<T> results = new ArrayList<T>();

			while (null != resultSet && resultSet.next()) {
				T object = entityClz.newInstance();

				for (String f : entityFields.keySet()) {
					EntityField e = entityFields.get(f);
					if (!e.readable())
						continue;

					Object v = e.getValueFromResultSet(resultSet);

					try {
						// As in internalSelectList, an exception from setting a null value is
						// ignored, while one from a non-null value propagates.
						e.setValue(object, v);
					} catch (Exception ex) {
						if (null != v) {
							throw new RuntimeException(ex);
						}
					}
				}

				if (object instanceof com.sap.b1wf.engine.entity.PersistentObject) {
					// Every loaded entity gets the schema derived from the conditions, without the
					// schema-setter check the mapping model uses.
					String schema = PersistentHelper.getSqlHelper().getSchemaFromConditions(conditions);
					((com.sap.b1wf.engine.entity.PersistentObject) object).setSchema(schema);
				}

				results.add(object);
			}
			if (null != resultSet) {
				resultSet.getStatement().close();
			}

			for (T o : results) {
				List<SubObjectReference> tableReferences = PersistentHelper.getTableReferences(entityClz);
				for (SubObjectReference subObjRef : tableReferences) {
					List<com.sap.b1wf.engine.entity.condition.Condition> subConditions = new LinkedList<com.sap.b1wf.engine.entity.condition.Condition>();
					copySchemaBetweenConditions(subConditions, conditions);
					for (String f : subObjRef.fieldMapping.keySet()) {
						Field field = entityClz.getDeclaredField(f);
						com.sap.b1wf.engine.annotation.Field fieldAnnotation = field
								.getAnnotation(com.sap.b1wf.engine.annotation.Field.class);
						EntityField entityField = new EntityField(field, fieldAnnotation);
						entityField.getSqlValue(o);
						// This condition is built from the parent instance and its field, not from
						// a copied value.
						com.sap.b1wf.engine.entity.condition.FieldCondition cond = new com.sap.b1wf.engine.entity.condition.FieldCondition(
								o, field);
						subConditions.add(cond);
					}
					// Recursion follows the table references of each sub-object type, so the depth
					// of loading matches the depth of the reference graph.
					List<?> subRefList = internalSelect(subObjRef.subObjectType, subConditions);
					Object targetList = subObjRef.getter.invoke(o);
					if (subObjRef.isList) {
						for (Object oSub : subRefList) {
							((List) targetList).add(oSub);
						}
					} else {
						throw new Exception("Not implemented");
					}

				}

			}
			return results;
		} catch (Exception ex) {
			LogHelper.getInstance().logException(ex);
			throw new RuntimeException(ex.getMessage());
		}
	}

	@Override
	public void insert(com.sap.b1wf.engine.entity.PersistentObject entity) {
		try {
			String tableName = PersistentHelper.initEntityTable(entity.getClass());
			String databaseName = PersistentHelper.initEntitySchema(entity.getClass());

			Map<String, EntityField> entityFields = PersistentHelper.initEntityFields(entity.getClass());
			// Passes the same flag pair that the mapping-model insert gives buildInsertSql.
			List<String> sqls = SqlServerHelper.getInstance().buildInsertStatement(databaseName, tableName, entityFields, entity, true,
					false);

			Connection con = getDbConnection();
			for (String sql : sqls) {
				LogHelper.getInstance().logDebug(SqlServerDbSessionFactory.class, "insert", "SQL=%s\n", sql);
				this.executeQuery(sql, con);
			}
		} catch (Exception ex) {
			LogHelper.getInstance().logException(ex);
			throw new RuntimeException(ex.getMessage());
		}
	}

	@Override
	public void update(com.sap.b1wf.engine.entity.PersistentObject entity) {
		try {
			String tableName = PersistentHelper.initEntityTable(entity.getClass());

			// Matches only the exact simple name "TimerJobEntity", while the mapping-model update
			// checks whether the full class name contains it; in both cases only a log line
			// results.
			if (entity.getClass().getSimpleName().equals("TimerJobEntity")) {
				LogHelper.getInstance().logInfo(SqlServerDbSessionFactory.class, "update", "stop!");
			}

			String databaseName = PersistentHelper.initEntitySchema(entity.getClass());

			Map<String, EntityField> entityFields = PersistentHelper.initEntityFields(entity.getClass());
			// Each generated UPDATE must change at least one row, or executeQuery throws and the
			// catch below rethrows the message as a RuntimeException.
			List<String> sqls = SqlServerHelper.getInstance().buildUpdateStatement(databaseName, tableName, entityFields, entity);

			Connection con = getDbConnection();
			for (String sql : sqls) {
				LogHelper.getInstance().logDebug(SqlServerDbSessionFactory.class, "update", "SQL=%s\n", sql);
				this.executeQuery(sql, con);
			}
		} catch (Exception ex) {
			LogHelper.getInstance().logException(ex);
			throw new RuntimeException(ex.getMessage());
		}

	}

}
