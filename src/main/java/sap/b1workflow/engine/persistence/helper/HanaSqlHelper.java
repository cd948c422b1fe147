/*
 * Builds SAP HANA SQL text for a persistence layer: SELECT, DELETE, UPDATE and INSERT statements
 * plus a MAX query, from table names, schema names and field-mapping metadata. Two parallel
 * families exist: one is driven by MappingField maps and the mapping-core Condition types, the
 * other by EntityField maps and the entity Condition types. Each resolves the schema from an
 * argument, from the conditions or from the instance through PersistentHelper. Table and column
 * names are double-quoted, and most values are written as escaped N'...' literals or NULL. Insert
 * and update builders return a list whose first statement is for the given object, followed by
 * statements built recursively for the sub objects found through
 * PersistentHelper.getTableReferences.
 */
package sap.b1workflow.engine.persistence.helper;

import com.sap.b1wf.engine.entity.util.EntityField;
import com.sap.b1wf.engine.entity.util.PersistentHelper;
import com.sap.b1wf.engine.entity.util.SqlHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import sap.b1.mapping.core.AND_Condition;
import sap.b1.mapping.core.Condition;
import sap.b1.mapping.core.JoinCondition;
import sap.b1.mapping.core.LogicalCondition;
import sap.b1.mapping.core.MappingField;
import sap.b1.mapping.core.PersistentObject;
import sap.b1.mapping.core.SchemaCondition;
import sap.b1.mapping.core.SubObjectReference;
import sap.b1.mapping.core.timer.WorkflowDateFormat;
import sap.b1.mapping.core.util.FieldManager;

/**
 * Implements SqlHelper with HANA syntax: TOP for row limits, quoted "schema"."table" names and N''
 * literals for values.
 */
public final class HanaSqlHelper implements SqlHelper {

	/**
	 * Private, so instances come only from getInstance.
	 */
	private HanaSqlHelper() {

	}

	/**
	 * Holds the single instance, which is created on the first getInstance call and returned on
	 * every later call.
	 */
	private static HanaSqlHelper INSTANCE = null;

	public static HanaSqlHelper getInstance() {
		if (null == INSTANCE) {
			INSTANCE = new HanaSqlHelper();
		}
		return INSTANCE;
	}

	/**
	 * Builds one SELECT over tableName with its readable fields, optional joins and a WHERE
	 * clause. Conditions are scanned once: every LogicalCondition is collected for the WHERE
	 * clause and every JoinCondition emits its join at once, so joins appear in list order. The
	 * schema comes from databaseName or, when that is null or empty, from the first
	 * SchemaCondition.
	 */
	@Override
	public String buildSelectSql(Class<?> entityClass,
			List<Condition> conditions, String tableName, String databaseName,
			Map<String, MappingField> namedFields, int resultNo) {

		StringBuilder sb = new StringBuilder();
		sb.append("SELECT ");

		// A positive resultNo limits rows with TOP, e.g. 5 gives "SELECT TOP 5 ..."; zero or a
		// negative value selects every row.
		if (resultNo > 0) {
			sb.append("TOP ");
			sb.append(resultNo);
			sb.append(" ");
		}

		for (String alias : namedFields.keySet()) {

			// Fields that are not readable are left out of the column list.
			if (!namedFields.get(alias).isReadable())
				continue;

			sb.append("\"" + tableName + "\".");
			sb.append("\"");
			sb.append(alias);
			sb.append("\"");

			// Every column is followed by a comma; the trailing one is removed after the loop.
			sb.append(",");
			// A B1 date-time field with an auxiliary alias also selects that second column right
			// after the main one, which holds the time part that the insert and update builders
			// write.
			if (namedFields.get(alias).isB1DateTime()
					&& namedFields.get(alias).getAuxiliaryFieldAlias() != null) {
				sb.append("\"" + tableName + "\".");
				sb.append("\"");
				sb.append(namedFields.get(alias).getAuxiliaryFieldAlias());
				sb.append("\"");
				sb.append(",");
			}
		}

		// Drops the comma after the last selected column.
		sb.deleteCharAt(sb.lastIndexOf(","));
		sb.append(" FROM ");

		String schemaName = databaseName;
		if (schemaName == null || schemaName.isEmpty()) {
			String tmp = getSchemaNameFromConditions(conditions);
			if (null != tmp && !tmp.isEmpty()) {
				schemaName = tmp;
			}
		}

		// With no schema from either source, the table name is written unqualified.
		if (schemaName != null && schemaName.length() > 0) {
			sb.append("\"");
			sb.append(schemaName);
			sb.append("\"");
			sb.append(".");
		}
		sb.append("\"" + tableName + "\"");

		// join
		List<LogicalCondition> logicalCondList = new LinkedList<LogicalCondition>();
		// A null condition list adds no joins and no WHERE clause.
		if (conditions != null) {
			for (Condition c : conditions) {

				if (c instanceof LogicalCondition) {
					logicalCondList.add((LogicalCondition) c);
				}

				if (!(c instanceof JoinCondition)) {
					continue;
				}

				JoinCondition jc = (JoinCondition) c;
				// Any other join type appends no join keyword.
				switch (jc.getJoinType()) {
				case InnerJoin:
					sb.append(" INNER JOIN");
					break;
				case OuterJoin:
					sb.append(" FULL OUTER JOIN");
					break;
				case LeftJoin:
					sb.append(" LEFT JOIN");
					break;
				case RightJoin:
					sb.append(" RIGHT JOIN");
					break;
				default:
					break;
				}

				// The joined table name is derived from the joined class; its alias is appended
				// unquoted after AS.
				String joinedTable = PersistentHelper.initTargetTable(jc
						.getJoinedClass());
				// The joined table is in the main table's database.
				sb.append((schemaName != null && schemaName.length() > 0 ? " \"" + schemaName + "\"." : " ")
						+ "\"" + joinedTable + "\" AS " + jc.getJoinedObjectAlias());

				// The join condition is rendered against the main table name; a join without one
				// gets no ON clause.
				if (jc.getJoinCondition() != null) {
					sb.append(" ON "
							+ jc.getJoinCondition().toHanaConditionString(
									tableName));
				}

			}
		}
		// All collected logical conditions are wrapped in one AND_Condition and rendered against
		// the main table, giving a single WHERE clause.
		if (logicalCondList.size() > 0) {
			sb.append(" WHERE ");
			sb.append(new AND_Condition(logicalCondList)
					.toHanaConditionString(tableName));
		}
		// The statement ends with CRLF.
		sb.append("\r\n");

		return sb.toString();
	}

	/**
	 * Builds a DELETE for the row of instance identified by its key fields. A non-empty
	 * databaseName qualifies the table; an empty one falls back to the schema stored on the
	 * instance, and the table is left unqualified when that is missing too. databaseName must not
	 * be null, since length() is called on it.
	 */
	@Override
	public String buildDeleteSql(String tableName, String databaseName,
			Map<String, MappingField> namedKeyFields, PersistentObject instance) {

		StringBuilder sb = new StringBuilder();
		sb.append("DELETE FROM ");

		if (databaseName.length() > 0) {
			sb.append("\"");
			sb.append(databaseName);
			sb.append("\"");
			sb.append(".");
		} else {
			String schemaName = PersistentHelper
					.getSchemaNameFromPersistentObject(instance);
			if (null != schemaName && !schemaName.isEmpty()) {
				sb.append("\"");
				sb.append(schemaName);
				sb.append("\"");
				sb.append(".");
			}
		}

		sb.append("\"");
		sb.append(tableName);
		sb.append("\"");

		// Only fields flagged as key enter the WHERE clause, each compared to its escaped SQL
		// value as a Unicode literal, e.g. "ID" = N'12' AND ...
		if (null != namedKeyFields) {
			sb.append(" WHERE ");
			for (String alias : namedKeyFields.keySet()) {
				MappingField mappingField = namedKeyFields.get(alias);
				if (mappingField.isKey()) {
					sb.append("\"");
					sb.append(alias);
					sb.append("\"");
					sb.append(" = N'");
					sb.append(FieldManager.escapeSqlString(FieldManager
							.getFieldValueForSql(mappingField, instance)));
					sb.append("'");
					sb.append(" AND ");
				}
			}
			// Removes the letters of the trailing " AND " one by one (last D, then last N, then
			// last A), leaving only spaces; this relies on the trailing AND holding the last
			// occurrence of each letter.
			sb.deleteCharAt(sb.lastIndexOf("D"));
			sb.deleteCharAt(sb.lastIndexOf("N"));
			sb.deleteCharAt(sb.lastIndexOf("A"));
		}

		return sb.toString();
	}

	/**
	 * Builds an UPDATE for instance that sets every non-key field and matches the row on its key
	 * fields, then appends UPDATEs for each sub object. Sub objects are updated with the original
	 * databaseName, not with the schema resolved from the instance.
	 */
	@Override
	public List<String> buildUpdateSql(String databaseName, String tableName,
			Map<String, MappingField> namedFields, Object instance) {
		StringBuilder sb_Root = null;

		sb_Root = new StringBuilder();
		sb_Root.append("UPDATE ");

		if (databaseName.length() > 0) {
			sb_Root.append("\"");
			sb_Root.append(databaseName);
			sb_Root.append("\"");
			sb_Root.append(".");
		} else {
			String schemaName = PersistentHelper
					.getSchemaNameFromPersistentObject(instance);
			if (null != schemaName && !schemaName.isEmpty()) {
				sb_Root.append("\"");
				sb_Root.append(schemaName);
				sb_Root.append("\"");
				sb_Root.append(".");
			}
		}

		sb_Root.append("\"");
		sb_Root.append(tableName);
		sb_Root.append("\"");

		sb_Root.append(" SET ");

		for (String alias : namedFields.keySet()) {
			MappingField mappingField = namedFields.get(alias);
			if (!mappingField.isKey()) {
				sb_Root.append("\"" + alias + "\"");
				sb_Root.append(" = ");

				Object rawVal = FieldManager.getFieldRawValue(mappingField,
						instance);

				// Always use current time as last update time
				if (mappingField.isLastUpdate()) {
					// rawVal is replaced before both the main value and the time column are
					// derived, so both reflect the same moment.
					rawVal = Calendar.getInstance();
				}

				Object val = FieldManager.convertFieldValueForSql(
						mappingField, rawVal);
				// A version column is written as an unquoted number one above its current value,
				// e.g. a stored version 4 is set to 5; the converted val is not used for it. The
				// current value must parse as a long.
				if (mappingField.isVersionColumn()) {
					sb_Root.append(Long.parseLong(FieldManager
							.getFieldValueForSql(mappingField, instance)
							.toString()) + 1);
				} else {
					if (null != val) {
						sb_Root.append("N'");
						sb_Root.append(FieldManager.escapeSqlString(val));
						sb_Root.append("'");
					} else {
						sb_Root.append("NULL");
					}
				}

				sb_Root.append(",");
				// For a B1 date-time field with an auxiliary alias, the time part is written to
				// that column from the same raw value; the raw value must be a Date or a Calendar,
				// and anything else fails the Calendar cast.
				if (mappingField.isB1DateTime()
						&& mappingField.getAuxiliaryFieldAlias() != null) {
					// Write time
					sb_Root.append("\"" + mappingField.getAuxiliaryFieldAlias()
							+ "\"");
					sb_Root.append(" = ");
					if (null != rawVal) {
						sb_Root.append("'");
						if (rawVal instanceof Date) {
							Date date = (Date) rawVal;
							sb_Root.append(WorkflowDateFormat.getB1Time(date));
						} else {
							Date date = ((Calendar) rawVal).getTime();
							sb_Root.append(WorkflowDateFormat.getB1Time(date));
						}
						sb_Root.append("'");
					} else {
						sb_Root.append("NULL");
					}
					sb_Root.append(",");
				}
			}
		}
		// Removes the comma after the last assignment.
		sb_Root.deleteCharAt(sb_Root.lastIndexOf(","));

		// An empty field map has no keys to match on and is rejected; any other map builds the
		// WHERE clause from its key fields, as in buildDeleteSql.
		if (namedFields.keySet().size() > 0) {
			sb_Root.append(" WHERE ");
			for (String alias : namedFields.keySet()) {
				MappingField mappingField = namedFields.get(alias);
				if (mappingField.isKey()) {
					sb_Root.append("\"" + alias + "\"");
					sb_Root.append(" = N'");
					sb_Root.append(FieldManager.escapeSqlString(FieldManager
							.getFieldValueForSql(mappingField, instance)));
					sb_Root.append("'");
					sb_Root.append(" AND ");
				}
			}
			sb_Root.deleteCharAt(sb_Root.lastIndexOf("D"));
			sb_Root.deleteCharAt(sb_Root.lastIndexOf("N"));
			sb_Root.deleteCharAt(sb_Root.lastIndexOf("A"));

		} else {
			throw new RuntimeException("No key found for class "
					+ instance.getClass().getName());
		}

		List<String> resultSQLs = new ArrayList<String>();
		// Trimming drops the spaces left where the trailing AND was removed.
		resultSQLs.add(sb_Root.toString().trim());

		// sub object
		List<SubObjectReference> tableReferences = PersistentHelper
				.getTableReferences(instance.getClass());
		// Every table reference of the class is followed, so updates always cascade; each sub
		// object's statements follow the parent's in the list.
		for (SubObjectReference ref : tableReferences) {
			buildUpdateSqlForSubObjects(databaseName, instance, ref,
					resultSQLs);
		}

		return resultSQLs;
	}

	/**
	 * Builds an INSERT for instance and, when bCascade is set, for its sub objects in turn. The
	 * column list and the value list walk the same keySet, and each B1 date-time field with an
	 * auxiliary alias adds its time column right after it in both, so columns and values stay
	 * aligned. With bForBackup, the schema always comes from the instance rather than from
	 * databaseName.
	 */
	@Override
	public List<String> buildInsertSql(String databaseName, String tableName,
			Map<String, MappingField> namedFields, Object instance,
			boolean bCascade, boolean bForBackup) {

		StringBuilder sb = null;

		sb = new StringBuilder();
		sb.append("insert into ");

		String schemaName = databaseName;
		if (null == databaseName || databaseName.isEmpty() || bForBackup) {
			schemaName = PersistentHelper
					.getSchemaNameFromPersistentObject(instance);
		}

		StringBuilder tableNameBlder = new StringBuilder();
		if (schemaName != null && schemaName.length() > 0) {
			tableNameBlder.append("\"");
			tableNameBlder.append(schemaName);
			tableNameBlder.append("\"");
			tableNameBlder.append(".");
		}
		tableNameBlder.append("\"" + tableName + "\"");

		sb.append(tableNameBlder.toString());

		sb.append(" (");

		Set<String> keySet = namedFields.keySet();

		// The log instance field is only looked up for PersistentObject
		// instances written for backup.
		String strLogInstanceField = null;
		if (bForBackup && instance != null
				&& instance instanceof PersistentObject) {
			strLogInstanceField = PersistentHelper
					.getLogInstanceFieldNameFromPersistentObject(((PersistentObject) instance)
							.getClass());
		}

		// The INSERT ... SELECT form is used when a log instance field is set, so that its value
		// can be computed from the table itself, or when the class has computable fields.
		boolean bUseSELECT_insteadof_VALUES = false;
		if (null != strLogInstanceField && !strLogInstanceField.isEmpty()) {
			bUseSELECT_insteadof_VALUES = true;
		}
		if (instance instanceof PersistentObject) {
			if (PersistentHelper
					.hasComputableFields(((PersistentObject) instance)
							.getClass())) {
				bUseSELECT_insteadof_VALUES = true;
			}
		}
		for (String alias : keySet) {
			sb.append("\"" + alias + "\"");
			sb.append(",");

			// Write time part
			if (namedFields.get(alias).isB1DateTime()
					&& null != namedFields.get(alias).getAuxiliaryFieldAlias()) {
				sb.append("\"" + namedFields.get(alias).getAuxiliaryFieldAlias()
						+ "\"");
				sb.append(",");
			}
		}
		// With an empty field map there is no trailing comma to remove.
		if (!keySet.isEmpty()) {
			sb.deleteCharAt(sb.lastIndexOf(","));
		}
		// Setting instance ID
		if (null != strLogInstanceField && !strLogInstanceField.isEmpty()) {
			// The log instance column is appended last, after every mapped field and time column,
			// matching the position of its value below.
			sb.append(",");
			sb.append("\"" + strLogInstanceField + "\"");
		}

		if (bUseSELECT_insteadof_VALUES) {
			sb.append(" ) \r\n" + "SELECT ");
		} else {
			sb.append(" ) values (");
		}

		for (String alias : keySet) {
			MappingField mappingField = namedFields.get(alias);

			Object vValue = null;
			Object rawValue = null;
			// An insert value expression is appended verbatim and unquoted, so the database
			// evaluates it; rawValue stays null, so the time column of such a field is written as
			// NULL.
			if (mappingField.getInsertValueExpression() != null) {
				vValue = mappingField.getInsertValueExpression();
				sb.append(vValue);
			} else {
				rawValue = FieldManager.getFieldRawValue(mappingField, instance);
				// For backup, the stored SQL value is copied as is, which keeps the original
				// last-update time; otherwise a last-update field gets the current time before
				// conversion.
				if (bForBackup) {
					vValue = FieldManager.getFieldValueForSql(mappingField,
							instance);
				} else {
					// Always use current time as last update time
					if (mappingField.isLastUpdate()) {
						rawValue = Calendar.getInstance();
					}

					vValue = FieldManager.convertFieldValueForSql(mappingField,
							rawValue);
				}

				if (null != vValue) {
					sb.append("N'");
					sb.append(FieldManager.escapeSqlString(vValue));
					sb.append("'");
				} else {
					sb.append("NULL");
				}
			}
			// Write time part
			sb.append(",");
			if (namedFields.get(alias).isB1DateTime()
					&& null != namedFields.get(alias).getAuxiliaryFieldAlias()) {
				if (null != rawValue) {
					// Write time
					Calendar ca = null;
					// The raw value of a B1 date-time field must be a Calendar or a Date; a Date
					// is wrapped in a new Calendar so that getB1Time can take it.
					if (rawValue instanceof Calendar) {
						ca = (Calendar) rawValue;
					} else {
						ca = Calendar.getInstance();
						ca.setTime((Date) rawValue);
					}
					int nHourMin = WorkflowDateFormat.getB1Time(ca);
					sb.append("'");
					sb.append(nHourMin);
					sb.append("'");
				} else {
					sb.append("NULL");
				}
				sb.append(",");
			}
		}

		if (!keySet.isEmpty()) {
			sb.deleteCharAt(sb.lastIndexOf(","));
		}
		// Setting instance ID
		if (null != strLogInstanceField && !strLogInstanceField.isEmpty()) {
			sb.append(",");
			// The log instance value is one above the table's current maximum, or 1 when the
			// column has no values: with a maximum of 7 the new row gets 8. Because MAX is an
			// aggregate with no GROUP BY, this SELECT yields one row.
			sb.append(String.format("case when max(\"%s\") is null "
					+ "then 1 " + "else max(\"%s\") + 1 end\r\n",
					strLogInstanceField, strLogInstanceField));
		}

		// The SELECT form reads FROM the same qualified table that the MAX expression needs; the
		// VALUES form just closes its parenthesis.
		if (bUseSELECT_insteadof_VALUES) {
			sb.append(" FROM ");
			sb.append(tableNameBlder.toString());
			sb.append("\r\n");
		} else {
			sb.append(")\r\n");
		}

		List<String> resultSQLs = new LinkedList<String>();
		resultSQLs.add(sb.toString());

		// Sub objects are inserted with the resolved schemaName and never as backup rows; bCascade
		// is passed down, so deeper levels cascade too.
		if (bCascade) {
			List<SubObjectReference> tableReferences = PersistentHelper
					.getTableReferences(instance.getClass());
			for (SubObjectReference ref : tableReferences) {
				buildInsertSqlForSubObjects(schemaName, instance, ref,
						bCascade, resultSQLs);
			}
		}

		return resultSQLs;
	}

	/**
	 * Reads the sub object or list through the reference's getter and builds INSERTs for each
	 * element, appending them to resultSQLs after the parent's statements. Each element's table
	 * and field map are derived from its own class. Any exception, including a failed reflective
	 * call, is rethrown wrapped in RuntimeException.
	 */
	private void buildInsertSqlForSubObjects(String dbName, Object mainObj,
			SubObjectReference subObjRef, boolean bCascade, List<String> resultSQLs) {

		try {
			Object value = subObjRef.getter.invoke(mainObj);

			List<Object> objects = new LinkedList<Object>();
			// A list reference contributes each of its elements; otherwise the single value is
			// used.
			if (subObjRef.isList) {
				for (Object o : (List<?>) value) {
					objects.add(o);
				}
			} else {
				objects.add(value);
			}

			for (Object o : objects) {
				String tableName = PersistentHelper.initTargetTable(o
						.getClass());
				Map<String, MappingField> namedFields = PersistentHelper
						.initNamedFields(o.getClass());
				List<String> subSet = buildInsertSql(dbName, tableName,
						namedFields, o, bCascade, false);
				for (String subSQL : subSet)
					resultSQLs.add(subSQL);
			}

		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Same walk as buildInsertSqlForSubObjects but producing UPDATEs, which in turn follow each
	 * element's own sub objects; failures are rethrown wrapped in RuntimeException.
	 */
	private void buildUpdateSqlForSubObjects(String dbName, Object mainObj,
			SubObjectReference subObjRef, List<String> resultSQLs) {

		try {
			Object value = subObjRef.getter.invoke(mainObj);

			List<Object> objects = new LinkedList<Object>();
			if (subObjRef.isList) {
				for (Object o : (List<?>) value) {
					objects.add(o);
				}
			} else {
				objects.add(value);
			}

			for (Object o : objects) {
				String tableName = PersistentHelper.initTargetTable(o
						.getClass());
				Map<String, MappingField> namedFields = PersistentHelper
						.initNamedFields(o.getClass());
				List<String> subSet = buildUpdateSql(dbName, tableName,
						namedFields, o);
				for (String subSQL : subSet)
					resultSQLs.add(subSQL);
			}

		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Returns the name of the first SchemaCondition whose name is non-empty, or null when
	 * conditions is null or holds none; later schema conditions are ignored.
	 */
	@Override
	public String getSchemaNameFromConditions(List<Condition> conditions) {
		String strResult = null;
		// Conditions
		if (null != conditions) {
			for (Condition c : conditions) {
				if (c instanceof SchemaCondition) {
					String schemaName = ((SchemaCondition) c).getSchemaName();
					if (null != schemaName && !schemaName.isEmpty()) {
						strResult = schemaName;
						break;
					}
				}
			}
		}
		return strResult;
	}

	/**
	 * Builds a query for the largest value of fld as an integer. The cast matters for text
	 * columns: compared as strings '9' beats '10', but cast to Integer 10 wins. The table comes
	 * from entityClass when tblName is null or blank; dbName is always used as the quoted
	 * qualifier.
	 */
	@Override
	public String buildSelectMaxStatement(Class<?> entityClass,
			MappingField fld, String dbName, String tblName) {
		String tableName = tblName;
		if (null == tblName || tblName.trim().isEmpty()) {
			tableName = PersistentHelper.initTargetTable(entityClass);
		}
		return "SELECT MAX(CAST(\"" + fld.getFieldAlias()
				+ "\" AS Integer)) as \"" + fld.getFieldAlias() + "\" FROM \""
				+ dbName + "\".\"" + tableName + "\"";
	}

	/**
	 * Build select items.
	 * 
	 * @param schema
	 *            The DB schema
	 * @param tableName
	 *            The table name of the entity type.
	 * @param entityFields
	 *            The entity fields need to be selected.
	 * @param entityClz
	 *            The entity type
	 * @param conditions
	 *            The conditions applied to the entity type.
	 * @return The select statement.
	 */
	@Override
	public String buildSelectStatement(String schema, String tableName,
			Map<String, EntityField> entityFields, Class<?> entityClz,
			List<com.sap.b1wf.engine.entity.condition.Condition> conditions) {
		StringBuilder stmt;
		stmt = new StringBuilder();
		stmt.append("SELECT ");

		// Only readable fields are selected; unlike buildSelectSql, an auxiliary time column is
		// added only when its name is non-empty, and there is no row limit or join handling.
		for (String alias : entityFields.keySet()) {
			if (!entityFields.get(alias).readable()) {
				continue;
			}
			stmt.append("\"" + tableName + "\".");
			stmt.append("\"");
			stmt.append(alias);
			stmt.append("\"");
			stmt.append(",");

			EntityField entityField = entityFields.get(alias);
			if (entityField.isB1Datetime() && entityField.auxiliaryName() != null && !entityField.auxiliaryName().isEmpty()) {
				stmt.append("\"" + tableName + "\".");
				stmt.append("\"");
				stmt.append(entityField.auxiliaryName());
				stmt.append("\"");
				stmt.append(",");
			}
		}

		stmt.deleteCharAt(stmt.lastIndexOf(","));
		stmt.append(" FROM ");

		// The schema falls back to the first schema condition when the argument is null or empty.
		String tmpSchema = schema;
		if (schema == null || schema.isEmpty()) {
			String tmp = getSchemaFromConditions(conditions);
			if (null != tmp && !tmp.isEmpty()) {
				tmpSchema = tmp;
			}
		}

		if (tmpSchema != null && !tmpSchema.isEmpty()) {
			stmt.append("\"");
			stmt.append(tmpSchema);
			stmt.append("\"");
			stmt.append(".");
		}
		stmt.append("\"" + tableName + "\"");

		// Conditions are joined with AND; one that renders empty (a schema) adds nothing.
		java.util.StringJoiner where = new java.util.StringJoiner(" AND ", " WHERE ", "").setEmptyValue("");
		if (null != conditions) {
			for (com.sap.b1wf.engine.entity.condition.Condition condition : conditions) {
				String predicate = condition.toHanaString(tableName);
				if (!predicate.isEmpty()) {
					where.add(predicate);
				}
			}
		}
		stmt.append(where);
		stmt.append("\r\n");

		return stmt.toString();
	}

	/**
	 * Build insert entities statements.
	 * 
	 * @param schema
	 *            The schema for table space.
	 * @param tableName
	 *            The target table name.
	 * @param entityFields
	 *            The fields need to be written in DB.
	 * @param entity
	 *            The entity instance.
	 * @param bCascade
	 *            Does the insert cascade to sub objects.
	 * @param bForBackup
	 *            Does build the insert statement for backup log entities.
	 * @return The statements for insert entities.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	public List<String> buildInsertStatement(String schema, String tableName,
			Map<String, EntityField> entityFields, Object entity, boolean bCascade, boolean bForBackup) {
		StringBuilder stmt = new StringBuilder();
		stmt.append("INSERT INTO ");

		// With bForBackup, or when no schema is given, the schema parameter is replaced by the
		// entity's own schema; the replaced value is also passed on to sub objects.
		if (null == schema || schema.isEmpty() || bForBackup) {
			schema = PersistentHelper.getSchema(entity);
		}

		StringBuilder tableNameBuilder = new StringBuilder();
		if (schema != null && !schema.isEmpty()) {
			tableNameBuilder.append("\"");
			tableNameBuilder.append(schema);
			tableNameBuilder.append("\"");
			tableNameBuilder.append(".");
		}
		tableNameBuilder.append("\"" + tableName + "\"");
		stmt.append(tableNameBuilder.toString());

		stmt.append(" (");

		// The log field is only looked up for persistent entities written
		// for backup.
		String logField = null;
		if (bForBackup && null != entity && entity instanceof com.sap.b1wf.engine.entity.PersistentObject) {
			logField = PersistentHelper.getLogField(entity.getClass());
		}

		// The SELECT form is needed for the log field's MAX expression, or when the class has
		// expression fields.
		boolean use_SELECT_insteadof_VALUES = false;
		if (null != logField && !logField.isEmpty()) {
			use_SELECT_insteadof_VALUES = true;
		} else if (entity instanceof com.sap.b1wf.engine.entity.PersistentObject) {
			if (PersistentHelper.hasExpr(entity.getClass())) {
				use_SELECT_insteadof_VALUES = true;
			}
		}

		for (String f : entityFields.keySet()) {
			stmt.append("\"" + f + "\"");
			stmt.append(",");

			EntityField ef = entityFields.get(f);
			// Write auxiliary field part.
			if (ef.isB1Datetime() && null != ef.auxiliaryName() && !ef.auxiliaryName().trim().isEmpty()) {
				stmt.append("\"" + ef.auxiliaryName() + "\"");
				stmt.append(",");
			}
		}
		if (!entityFields.keySet().isEmpty()) {
			stmt.deleteCharAt(stmt.lastIndexOf(","));
		}

		// Add log field part.
		if (null != logField && !logField.trim().isEmpty()) {
			stmt.append(",");
			stmt.append("\"" + logField + "\"");
		}

		if (use_SELECT_insteadof_VALUES) {
			stmt.append(" ) \r\n" + "SELECT ");
		} else {
			stmt.append(" ) VALUES (");
		}

		for (String f : entityFields.keySet()) {
			EntityField ef = entityFields.get(f);

			Object value = null;
			Object rawValue = null;
			// A non-blank insert expression is appended verbatim and leaves rawValue null, so the
			// field's time column becomes NULL.
			if (null != ef.insertExpr() && !ef.insertExpr().trim().isEmpty()) {
				// There is an expression for inserting.
				value = ef.insertExpr();
				stmt.append(value);
			} else {
				// Both branches take the SQL value from getSqlValue; the raw value is kept only to
				// derive the time column.
				rawValue = ef.getValue(entity);
				if (bForBackup) {
					value = ef.getSqlValue(entity);
				} else {
					value = ef.getSqlValue(entity);
				}

				if (null != value) {
					stmt.append("N'");
					stmt.append(PersistentHelper.escapeSql(value));
					stmt.append("'");
				} else {
					stmt.append("NULL");
				}
			}

			stmt.append(",");
			// Write time part
			if (ef.isB1Datetime() && null != ef.auxiliaryName() && !ef.auxiliaryName().trim().isEmpty()) {
				// The raw value of a B1 date-time entity field must be a Joda DateTime; it is
				// converted to a Date for getB1Time.
				stmt.append(null != rawValue ? "'" + WorkflowDateFormat.getB1Time(((org.joda.time.DateTime) rawValue).toDate()) + "'" : "NULL");
				stmt.append(",");
			}

		}

		if (!entityFields.keySet().isEmpty()) {
			stmt.deleteCharAt(stmt.lastIndexOf(","));
		}

		// Setting instance ID
		if (null != logField && !logField.trim().isEmpty()) {
			stmt.append(",");
			// Uses the same max-plus-one numbering as buildInsertSql: a column with no values
			// gives 1, and a maximum of 7 gives 8.
			stmt.append(String.format(
					"CASE WHEN MAX(\"%s\") is null THEN 1 ELSE MAX(\"%s\") + 1 END\r\n", logField, logField));
		}

		if (use_SELECT_insteadof_VALUES) {
			stmt.append(" FROM ");
			stmt.append(tableNameBuilder.toString());
			stmt.append("\r\n");
		} else {
			stmt.append(")\r\n");
		}

		List<String> results = new LinkedList<String>();
		results.add(stmt.toString());

		// Build statements for sub objects if do cascade.
		if (bCascade) {
			// Each sub object uses the resolved schema and is inserted without backup handling.
			List<SubObjectReference> tableReferences = PersistentHelper.getTableReferences(entity.getClass());
			for (SubObjectReference ref : tableReferences) {
				buildInsertStatementForSubObjects(schema, entity, ref, bCascade, results);
			}
		}

		return results;
	}

	/**
	 * Build insert statement for sub objects.
	 * 
	 * @param schema
	 *            The schema.
	 * @param mainObj
	 *            The main object.
	 * @param subObjRef
	 *            The sub object reference.
	 * @param bCascade
	 *            Does cascade.
	 * @param results
	 *            The results add into.
	 */
	@SuppressWarnings("unchecked")
	private void buildInsertStatementForSubObjects(String schema, Object mainObj,
			SubObjectReference subObjRef, boolean bCascade, List<String> results) {

		try {
			Object value = subObjRef.getter.invoke(mainObj);

			List<Object> objects = new LinkedList<Object>();
			if (subObjRef.isList) {
				for (Object o : (List<?>) value) {
					objects.add(o);
				}
			} else {
				objects.add(value);
			}

			// Table and entity fields come from each element's own class, so list elements of
			// different classes each go to their own table.
			for (Object o : objects) {
				String tableName = PersistentHelper.initEntityTable(o.getClass());
				Map<String, EntityField> entityFields = PersistentHelper.initEntityFields(o.getClass());
				List<String> subSet = buildInsertStatement(schema, tableName, entityFields, o, bCascade, false);
				for (String subSQL : subSet) {
					results.add(subSQL);
				}
			}

		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Builds an UPDATE for EntityField maps: every non-key field is set from getSqlValue, with no
	 * last-update, version or auxiliary time handling, and the row is matched on its key fields.
	 * When no schema is given, the entity's schema is resolved and also used for the sub-object
	 * updates.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	public List<String> buildUpdateStatement(String schema, String tableName,
			Map<String, EntityField> entityFields, Object entity) {
		StringBuilder stmt = new StringBuilder();
		stmt.append("UPDATE ");
		if (null != schema && !schema.trim().isEmpty()) {
			stmt.append("\"");
			stmt.append(schema);
			stmt.append("\"");
			stmt.append(".");
		} else {
			schema = PersistentHelper.getSchema(entity);
			if (null != schema && !schema.isEmpty()) {
				stmt.append("\"");
				stmt.append(schema);
				stmt.append("\"");
				stmt.append(".");
			}
		}

		stmt.append("\"");
		stmt.append(tableName);
		stmt.append("\"");
		stmt.append(" SET ");

		for (String f : entityFields.keySet()) {
			EntityField ef = entityFields.get(f);
			if (!ef.isKey()) {
				stmt.append("\"" + f + "\"");
				stmt.append(" = ");

				Object value = ef.getSqlValue(entity);
				if (null != value) {
					stmt.append("N'");
					stmt.append(PersistentHelper.escapeSql(value));
					stmt.append("'");
				} else {
					stmt.append("NULL");
				}

				stmt.append(",");
			}
		}

		stmt.deleteCharAt(stmt.lastIndexOf(","));

		// An empty field map is rejected here, after the SET clause has been built.
		if (entityFields.keySet().size() <= 0) {
			throw new RuntimeException("No key found for class " + entity.getClass().getName());
		}

		stmt.append(" WHERE ");
		for (String f : entityFields.keySet()) {
			EntityField ef = entityFields.get(f);
			if (ef.isKey()) {
				stmt.append("\"" + f + "\"");
				stmt.append(" = N'");
				stmt.append(PersistentHelper.escapeSql(ef.getSqlValue(entity)));
				stmt.append("'");
				stmt.append(" AND ");
			}
		}
		// Strips the trailing AND letter by letter, as in buildDeleteSql; the trim below removes
		// the leftover spaces.
		stmt.deleteCharAt(stmt.lastIndexOf("D"));
		stmt.deleteCharAt(stmt.lastIndexOf("N"));
		stmt.deleteCharAt(stmt.lastIndexOf("A"));

		List<String> results = new ArrayList<String>();
		results.add(stmt.toString().trim());

		// Some sub-objects, so will need to make sub update statements.
		List<SubObjectReference> tableReferences = PersistentHelper.getTableReferences(entity.getClass());
		for (SubObjectReference ref : tableReferences) {
			buildUpdateStatementForSubObjects(schema, entity, ref, results);
		}

		return results;
	}

	/**
	 * Reflectively reads the sub object or list and appends each element's UPDATE statements,
	 * including those of its own sub objects; failures are rethrown wrapped in RuntimeException.
	 */
	@SuppressWarnings("unchecked")
	private void buildUpdateStatementForSubObjects(String schema, Object mainObj,
			SubObjectReference subObjRef, List<String> results) {

		try {
			Object value = subObjRef.getter.invoke(mainObj);

			List<Object> objects = new LinkedList<Object>();
			if (subObjRef.isList) {
				for (Object o : (List<?>) value) {
					objects.add(o);
				}
			} else {
				objects.add(value);
			}

			for (Object o : objects) {
				String tableName = PersistentHelper.initEntityTable(o.getClass());
				Map<String, EntityField> entityFields = PersistentHelper.initEntityFields(o.getClass());
				List<String> subSet = buildUpdateStatement(schema, tableName, entityFields, o);
				for (String subSQL : subSet) {
					results.add(subSQL);
				}
			}

		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Returns the schema of the first entity SchemaCondition with a non-empty schema, or null when
	 * conditions is null or holds none.
	 */
	@Override
	public String getSchemaFromConditions(List<com.sap.b1wf.engine.entity.condition.Condition> conditions) {
		String schema = null;
		if (null != conditions) {
			for (com.sap.b1wf.engine.entity.condition.Condition condition : conditions) {
				if (condition instanceof com.sap.b1wf.engine.entity.condition.SchemaCondition) {
					schema = ((com.sap.b1wf.engine.entity.condition.SchemaCondition) condition).getSchema();
					if (null != schema && !schema.isEmpty()) {
						return schema;
					}
				}
			}
		}

		return null;
	}

}
