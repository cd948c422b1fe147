/*
 * Builds SQL Server statement text for SELECT, INSERT, UPDATE, DELETE and SELECT MAX. It supports
 * two field models: the MappingField builders (…Sql) and the EntityField builders (…Statement).
 * Identifiers are bracketed, tables are qualified as "[schema]..[table]", most values become
 * escaped N'…' literals, and null values become an unquoted NULL. The schema comes from the
 * explicit argument when it is non-empty. Otherwise SELECT takes it from a schema condition, while
 * INSERT, UPDATE and DELETE take it from the object through PersistentHelper. INSERT with cascade
 * and every UPDATE recurse into sub-objects reported by PersistentHelper.getTableReferences, and
 * each child's statements go after its parent's in one returned list.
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
 * The SQL helper of SQL Server.
 */
public class SqlServerHelper implements SqlHelper {
    /**
     * Private so that callers go through getInstance.
     */
    private SqlServerHelper() {

    }

    /**
     * Created on the first getInstance call and reused afterwards; apart from this field the
     * helper keeps no state, so one instance serves every caller.
     */
    private static SqlServerHelper INSTANCE = null;

    /**
     * Get internal instance.
     * 
     * @return SqlServerHelper
     */
    public static SqlServerHelper getInstance() {
        // Check-then-create: only the first call constructs the object, and later calls return the
        // same reference.
        if (null == INSTANCE) {
            INSTANCE = new SqlServerHelper();
        }

        return INSTANCE;
    }

    /**
     * Renders "SELECT [TOP n] cols FROM [schema]..[table] joins [WHERE …]" from the readable
     * mapping fields, the join conditions and the logical conditions, and ends it with CRLF.
     */
    @Override
    public String buildSelectSql(Class<?> entityClass, List<Condition> conditions,
            String tableName, String databaseName, Map<String, MappingField> namedFields, int resultNo) {
        StringBuilder sb = new StringBuilder();
        sb.append("SELECT ");

        // top resultNo
        if (resultNo > 0) {
            // TOP is added only for a positive resultNo, so 0 or a negative value returns all
            // rows; for example, resultNo 5 gives "SELECT TOP 5 ".
            sb.append("TOP ");
            sb.append(resultNo);
            sb.append(" ");
        }

        // Columns follow the map's key iteration order, and the rows are read back against that
        // order.
        for (String alias : namedFields.keySet()) {
            // An unreadable field is skipped together with its auxiliary column.
            if (!namedFields.get(alias).isReadable())
                continue;

            sb.append("[" + tableName + "].");
            sb.append("[");
            sb.append(alias);
            sb.append("]");
            sb.append(",");

            // add auxiliary field of b1 date time-field
            if (namedFields.get(alias).isB1DateTime()
                    && namedFields.get(alias).getAuxiliaryFieldAlias() != null) {
                sb.append("[" + tableName + "].");
                sb.append("[");
                sb.append(namedFields.get(alias).getAuxiliaryFieldAlias());
                sb.append("]");
                sb.append(",");
            }
        }
        // Removes the comma after the last column; if no field is readable, lastIndexOf returns -1
        // and deleteCharAt throws StringIndexOutOfBoundsException.
        sb.deleteCharAt(sb.lastIndexOf(","));

        sb.append(" FROM ");

        // append database name
        String schemaName = databaseName;

        // the database name is not defined in open api, so we must get the name from conditions
        if (schemaName == null || schemaName.isEmpty()) {
            // Falls back to the first non-empty SchemaCondition; if none exists, the table stays
            // unqualified.
            String tmp = getSchemaNameFromConditions(conditions);
            if (null != tmp && !tmp.isEmpty()) {
                schemaName = tmp;
            }
        }

        // "[db].." leaves the owner part of the three-part name empty, so SQL Server resolves the
        // table in that database's default schema.
        if (schemaName != null && schemaName.length() > 0) {
            sb.append("[");
            sb.append(schemaName);
            sb.append("]");
            sb.append("..");
        }

        sb.append("[" + tableName + "]");
        // Logical conditions are collected for one WHERE clause at the end, while join conditions
        // are written in place, in list order, right after the FROM table.
        List<LogicalCondition> logicalCondList = new LinkedList<LogicalCondition>();
        if (conditions != null) {
            for (Condition c : conditions) {
                if (c instanceof LogicalCondition)
                    logicalCondList.add((LogicalCondition) c);
                if (!(c instanceof JoinCondition))
                    continue;
                JoinCondition jc = (JoinCondition) c;
                // Maps the join type to its keyword; OuterJoin becomes FULL OUTER JOIN, and any
                // other value appends no keyword.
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

                String joinedTable = PersistentHelper.initTargetTable(jc.getJoinedClass());
                // The joined table, in the main table's database, is followed by the alias that
                // the ON condition and the columns refer to.
                sb.append((schemaName != null && schemaName.length() > 0 ? " [" + schemaName + "].." : " ")
                        + "[" + joinedTable + "] " + jc.getJoinedObjectAlias());
                // The ON text is rendered with the main table name, so references to the main
                // table resolve against it.
                if (jc.getJoinCondition() != null)
                    sb.append(" ON " + jc.getJoinCondition().toConditionString(tableName));
            }
        }
        // All logical conditions are wrapped in one AND_Condition, so they must all hold; with
        // none, no WHERE is written.
        if (logicalCondList.size() > 0) {
            sb.append(" WHERE ");
            sb.append(new AND_Condition(logicalCondList).toConditionString(tableName));
        }
        sb.append("\r\n");

        return sb.toString();
    }

    /**
     * Deletes the row matched by the instance's key fields; databaseName must be non-null because
     * length() is called on it, and an empty value makes the schema come from the instance.
     */
    @Override
    public String buildDeleteSql(String tableName, String databaseName,
            Map<String, MappingField> namedKeyFields, PersistentObject instance) {
        StringBuilder sb = new StringBuilder();

        sb.append("DELETE FROM ");

        if (databaseName.length() > 0) {
            sb.append("[");
            sb.append(databaseName);
            sb.append("]");
            sb.append("..");
        } else {
            String schemaName = PersistentHelper.getSchemaNameFromPersistentObject(instance);
            if (null != schemaName && !schemaName.isEmpty()) {
                sb.append("[");
                sb.append(schemaName);
                sb.append("]");
                sb.append("..");
            }
        }

        // The table name is appended without brackets, unlike in the SELECT and INSERT builders.
        sb.append(tableName);

        // Only fields flagged as key go into the filter, each written as "[alias] = N'value' AND
        // ".
        if (null != namedKeyFields) {
            sb.append(" WHERE ");
            for (String alias : namedKeyFields.keySet()) {
                MappingField mappingField = namedKeyFields.get(alias);

                if (mappingField.isKey()) {
                    sb.append("[");
                    sb.append(alias);
                    sb.append("]");
                    sb.append(" = N'");
                    sb.append(FieldManager.escapeSqlString(FieldManager.getFieldValueForSql(
                            mappingField, instance)));
                    sb.append("'");
                    sb.append(" AND ");

                }
            }

            // Strips the final "AND" by deleting the last D, N and A in turn: "… = N'7' AND "
            // becomes "… = N'7'  ". This assumes at least one key field was written.
            sb.deleteCharAt(sb.lastIndexOf("D"));
            sb.deleteCharAt(sb.lastIndexOf("N"));
            sb.deleteCharAt(sb.lastIndexOf("A"));
        }

        return sb.toString();
    }

    /**
     * Returns the UPDATE for the instance's own row, followed by updates for its sub-objects. Key
     * fields form the WHERE clause and every other field goes into SET.
     */
    @Override
    public List<String> buildUpdateSql(String databaseName, String tableName,
            Map<String, MappingField> namedFields, Object instance) {
        StringBuilder sb = new StringBuilder();

        sb.append("UPDATE ");

        if (databaseName.length() > 0) {
            sb.append("[");
            sb.append(databaseName);
            sb.append("]");
            sb.append("..");
        } else {
            String schemaName = PersistentHelper.getSchemaNameFromPersistentObject(instance);
            if (null != schemaName && !schemaName.isEmpty()) {
                sb.append("[");
                sb.append(schemaName);
                sb.append("]");
                sb.append("..");
            }
        }

        sb.append(tableName);

        sb.append(" SET ");

        // exclude key fields
        for (String alias : namedFields.keySet()) {
            // Key fields are left out of SET because they identify the row in the WHERE clause.
            MappingField mappingField = namedFields.get(alias);
            if (!mappingField.isKey()) {
                sb.append("[" + alias + "]");
                sb.append(" = ");

                // The raw value is kept so the auxiliary time column can be derived from it later;
                // a LastUpdate field is replaced by the current time before conversion.
                Object rawVal = FieldManager.getFieldRawValue(mappingField, instance);
                // 时间型字段单独特殊处理
                if (mappingField.isLastUpdate())
                    rawVal = Calendar.getInstance();
                Object val = FieldManager.convertFieldValueForSql(mappingField, rawVal);

                // For a version column the stored value plus one is written unquoted; for example,
                // stored 7 gives "[alias] = 8". The stored value must parse as a long.
                if (mappingField.isVersionColumn()) {
                    // 乐观锁
                    sb.append(Long.parseLong(FieldManager.getFieldValueForSql(mappingField,
                            instance).toString()) + 1);
                } else if (val != null) {
                    // 特别指定: UNICODE字符
                    sb.append("N'");
                    sb.append(FieldManager.escapeSqlString(val));
                    sb.append("'");
                } else {
                    // 特别指定: NULL字符
                    sb.append("NULL");
                }

                // Every assignment ends with a comma, and the last one is removed after the loop.
                sb.append(",");

                // add auxiliary field of b1 date time-field
                if (mappingField.isB1DateTime()
                        && mappingField.getAuxiliaryFieldAlias() != null) {
                    // The time part is derived from the same raw value as the date column, so the
                    // two stay consistent. A Date is used directly, any other non-null value is
                    // cast to Calendar, and a value of another type throws ClassCastException.
                    sb.append("[" + mappingField.getAuxiliaryFieldAlias() + "]");
                    sb.append(" = ");
                    if (rawVal != null) {
                        sb.append("'");
                        if (rawVal instanceof Date) {
                            Date date = (Date) rawVal;
                            sb.append(WorkflowDateFormat.getB1Time(date));
                        } else {
                            Date date = ((Calendar) rawVal).getTime();
                            sb.append(WorkflowDateFormat.getB1Time(date));
                        }
                        
                        sb.append("'");
                    } else {
                        sb.append("NULL");
                    }
                    
                    sb.append(",");
                }
            }
        }

        // Removes the trailing comma of the last assignment; this needs at least one non-key field
        // to have been written.
        sb.deleteCharAt(sb.lastIndexOf(","));

        // add WHERE
        if (namedFields.keySet().size() > 0) {
            // add primary key as filter
            sb.append(" WHERE ");

            // The WHERE filter uses only key fields; the exception below is thrown when the field
            // map is empty.
            for (String alias : namedFields.keySet()) {
                MappingField mappingField = namedFields.get(alias);

                if (mappingField.isKey()) {
                    sb.append("[" + alias + "]");
                    sb.append(" = N'");
                    sb.append(FieldManager.escapeSqlString(FieldManager.getFieldValueForSql(
                            mappingField, instance)));
                    sb.append("'");
                    sb.append(" AND ");

                }
            }

            // Removes the letters of the final "AND", the same trimming as in buildDeleteSql.
            sb.deleteCharAt(sb.lastIndexOf("D"));
            sb.deleteCharAt(sb.lastIndexOf("N"));
            sb.deleteCharAt(sb.lastIndexOf("A"));
        } else
            throw new RuntimeException("No key found for class " + instance.getClass().getName());

        // The parent's statement comes first, trimmed of surrounding whitespace.
        List<String> resultSQLs = new ArrayList<String>();
        resultSQLs.add(sb.toString().trim());

        // need to search the instance to be updated to find if has the relationships in 1:1 or 1:N
        List<SubObjectReference> tableReferences = PersistentHelper
                .getTableReferences(instance.getClass());
        // Child updates receive databaseName exactly as passed; when it is empty, each child
        // resolves its own schema from its object.
        for (SubObjectReference ref : tableReferences) {
            buildUpdateSqlForSubObjects(databaseName, instance, ref, resultSQLs);
        }

        return resultSQLs;
    }

    /**
     * build the SQL-String for insert
     * 
     * @param databaseName
     * @param tableName
     * @param namedFields
     * @param instance
     *            object to persist
     * @param bCascade
     *            if the linked sub objects have to be persisted to: true
     *            <p>
     *            else: false
     * @param bForBackup
     * @return list of insert statements
     */
    @Override
    public List<String> buildInsertSql(String databaseName, String tableName,
            Map<String, MappingField> namedFields, Object instance, boolean bCascade,
            boolean bForBackup) {
        // Builds "insert into [schema]..[table] (cols) values (…)", or an INSERT…SELECT form when
        // a log-instance number or computed field needs SQL to produce the value.
        StringBuilder sb = null;

        sb = new StringBuilder();

        sb.append("insert into ");
        // In backup mode the schema always comes from the instance, even when databaseName is
        // given.
        String schemaName = databaseName;

        // for jointables and subobjects,the databasename is missing
        if (null == databaseName || databaseName.isEmpty() || bForBackup)
            schemaName = PersistentHelper.getSchemaNameFromPersistentObject(instance);

        // The qualified table name is kept separately because the SELECT form reads FROM the same
        // table.
        StringBuilder tableNameBlder = new StringBuilder();
        if (schemaName != null && schemaName.length() > 0) {
            tableNameBlder.append("[");
            tableNameBlder.append(schemaName);
            tableNameBlder.append("]");
            tableNameBlder.append("..");
        }
        tableNameBlder.append("[" + tableName + "]");
        sb.append(tableNameBlder.toString());

        sb.append(" (");

        Set<String> keySet = namedFields.keySet();

        String strLogInstanceField = null; // take over the LogInstance of exist

        // A log-instance column is numbered only for backup copies of a PersistentObject.
        if (bForBackup && null != instance && instance instanceof PersistentObject) {
            strLogInstanceField = PersistentHelper
                    .getLogInstanceFieldNameFromPersistentObject(((PersistentObject) instance)
                            .getClass());
        }

        // if takeoverLogInstance or expression_Field, we must use select syntax.
        boolean bUseSELECT_insteadof_VALUES = false;
        // The VALUES form cannot hold an aggregate over the target table, so a log field or a
        // computable field switches to SELECT.
        if (null != strLogInstanceField && !strLogInstanceField.isEmpty()) {
            bUseSELECT_insteadof_VALUES = true;
        }
        if (instance instanceof PersistentObject
                && PersistentHelper.hasComputableFields(((PersistentObject) instance).getClass())) {
            bUseSELECT_insteadof_VALUES = true;
        }

        // Unlike UPDATE, every field is inserted, keys included, and each B1 date-time field
        // brings its auxiliary column with it.
        for (String alias : keySet) {
            sb.append("[" + alias + "]");
            sb.append(",");

            // b1 datetime-field will automatically create hh:mm field
            if (namedFields.get(alias).isB1DateTime()
                    && null != namedFields.get(alias).getAuxiliaryFieldAlias()) {
                sb.append("[" + namedFields.get(alias).getAuxiliaryFieldAlias() + "]");
                sb.append(",");
            }
        }

        // The comma is removed only when columns were written, so an empty map does not make
        // deleteCharAt fail.
        if (!keySet.isEmpty())
            sb.deleteCharAt(sb.lastIndexOf(","));

        // The log column goes last, matching its MAX-based value, which is appended last in the
        // value list.
        if (null != strLogInstanceField && !strLogInstanceField.isEmpty()) {
            // Log-Instance numbering.
            sb.append(",");
            sb.append("[" + strLogInstanceField + "]");
        }

        if (bUseSELECT_insteadof_VALUES)
            sb.append(" ) \r\nSELECT \r\n");
        else
            sb.append(" ) values (");

        // 所有字段的数据类型都是string时，如果sql值为null，怎么区分？
        // 1.如果为null，sql值不加引号，
        // 2.如果不为null，sql值加引号。
        for (String alias : keySet) {
            MappingField mappingField = namedFields.get(alias);

            Object vValue = null;
            Object rawValue = null;

            // An insert expression is written raw, with no quotes or escaping. rawValue stays
            // null, so a paired auxiliary column receives NULL.
            if (null != mappingField.getInsertValueExpression()) {
                vValue = mappingField.getInsertValueExpression();
                sb.append(vValue);
            } else {
                rawValue = FieldManager.getFieldRawValue(mappingField, instance);

                // Backup mode copies the stored SQL value as it is; a normal insert stamps
                // LastUpdate fields with the current time first.
                if (bForBackup) {
                    vValue = FieldManager.getFieldValueForSql(mappingField, instance);
                } else {

                    // 时间型字段单独特殊处理
                    if (mappingField.isLastUpdate())
                        rawValue = Calendar.getInstance();
                    vValue = FieldManager.convertFieldValueForSql(mappingField, rawValue);
                }

                // Null gives an unquoted NULL, while any other value, even an empty string,
                // becomes a quoted N'' literal, so the two stay distinct.
                if (vValue != null) {
                    // 特别指定: UNICODE字符
                    sb.append("N'");
                    sb.append(FieldManager.escapeSqlString(vValue));
                    sb.append("'");
                } else {
                    // 特别指定: NULL字符
                    sb.append("NULL");
                }

            }
            sb.append(",");

            // b1 datetime-field will automatically create hh:mm field
            if (namedFields.get(alias).isB1DateTime()
                    && null != namedFields.get(alias).getAuxiliaryFieldAlias()) {

                // The time part comes from the raw value: a Calendar is used as is, and otherwise
                // the value is cast to Date and wrapped in a Calendar. The int result is written
                // in quotes.
                if (rawValue != null) {
                    Calendar ca = null;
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
                } else
                    sb.append("NULL");

                sb.append(",");
            }
        }

        // The trailing comma is removed when at least one column was written, which keeps the
        // value list the same length as the column list.
        if (!keySet.isEmpty())
            sb.deleteCharAt(sb.lastIndexOf(","));

        if (null != strLogInstanceField && !strLogInstanceField.isEmpty()) {
            // Log-Instance numbering.
            sb.append(",");
            // Numbers the log instance as one more than the highest existing number; an empty
            // table gives MAX null, hence 1. With an existing maximum of 4 the new row gets 5.
            sb.append(String
                    .format("case when max([%s])is null then 1 else max([%s])+1 end\r\n",
                            strLogInstanceField, strLogInstanceField));
        }

        // In the SELECT form the value list reads FROM the target table itself; with the MAX
        // aggregate and no GROUP BY this yields exactly one row, even for an empty table.
        if (bUseSELECT_insteadof_VALUES) {
            sb.append(" FROM ");
            sb.append(tableNameBlder.toString());
            sb.append("\r\n");
        } else
            sb.append(")\r\n");

        // The parent's INSERT comes first, so rows are inserted before any children that refer to
        // them.
        List<String> resultSQLs = new LinkedList<String>();
        resultSQLs.add(sb.toString());

        // recursive to insert the sub objects when flag is set to true and the entity object
        // linked refers to the sub objects
        if (bCascade) {
            List<SubObjectReference> tableReferences = PersistentHelper
                    .getTableReferences(instance.getClass());
            for (SubObjectReference ref : tableReferences) {
                // Children receive the resolved schema and bCascade, but always bForBackup false,
                // so recursion reaches every nested level as a normal insert.
                buildInsertSqlForSubObjects(schemaName, instance, ref, bCascade, resultSQLs);
            }
        }

        return resultSQLs;
    }

    // ---------------------------------------------------------------------------------------/
    private void buildInsertSqlForSubObjects(String dbName, Object mainObj,
            SubObjectReference subObjRef, boolean bCascade, List<String> resultSQLs) {
        try {
            // Reads the reference reflectively; a list is flattened and a single object is
            // wrapped, so both cases go through the same loop. A null list or null object fails,
            // and every exception is rethrown wrapped in a RuntimeException.
            Object value = subObjRef.getter.invoke(mainObj);
            List<Object> objects = new LinkedList<Object>();
            if (subObjRef.isList) {
                for (Object o : ((List<?>) value)) {
                    objects.add(o);
                }
            } else
                objects.add(value);

            for (Object o : objects) {
                // Table and fields are resolved from each child's own class, so elements of
                // different classes map to their own tables.
                String tableName = PersistentHelper.initTargetTable(o.getClass());
                Map<String, MappingField> namedFields = PersistentHelper
                        .initNamedFields(o.getClass());
                List<String> subSet = buildInsertSql(dbName, tableName, namedFields, o, bCascade,
                        false);
                for (String subSQL : subSet) {
                    resultSQLs.add(subSQL);
                }
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private void buildUpdateSqlForSubObjects(String dbName, Object mainObj,
            SubObjectReference subObjRef, List<String> resultSQLs) {
        try {
            // Same traversal as the insert variant, calling buildUpdateSql for each child; since
            // that method visits references again, updates reach every nesting depth.
            Object value = subObjRef.getter.invoke(mainObj);
            List<Object> objects = new LinkedList<Object>();
            if (subObjRef.isList) {
                for (Object o : ((List<?>) value)) {
                    objects.add(o);
                }
            } else
                objects.add(value);

            for (Object o : objects) {
                String tableName = PersistentHelper.initTargetTable(o.getClass());
                Map<String, MappingField> namedFields = PersistentHelper
                        .initNamedFields(o.getClass());
                List<String> subSet = buildUpdateSql(dbName, tableName, namedFields, o);
                for (String subSQL : subSet) {
                    resultSQLs.add(subSQL);
                }
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /*
     * return the first non-empty schema name of the schema conditions.
     */
    @Override
    public String getSchemaNameFromConditions(List<Condition> conditions) {
        // Scans in list order and stops at the first SchemaCondition with a non-empty name; a null
        // list or no match returns null.
        String strResult = null;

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

    /*
     * e.g. SELECT MAX(CAST([DocEntry] AS Integer)) FROM [db]..[OINV]
     */
    @Override
    public String buildSelectMaxStatement(Class<?> entityClass, MappingField fld, String dbName,
            String tblName) {
        // A null or blank tblName falls back to the table mapped for entityClass.
        String tableName = tblName;
        if (null == tblName || tblName.trim().isEmpty())
            tableName = PersistentHelper.initTargetTable(entityClass);

        // Casting to Integer gives a numeric maximum on a text column: stored '9' and '10' compare
        // as strings with '9' highest, but as integers 10 wins. dbName is inserted as given, with
        // no empty check.
        return "SELECT"
                + " MAX(CAST([" + fld.getFieldAlias() + "] AS Integer)) FROM [" + dbName + "]..["
                + tableName + "]";
    }

    /**
     * EntityField counterpart of buildSelectSql, without TOP or joins; the WHERE clause comes from
     * each condition's own SQL rendering.
     */
    @Override
    public String buildSelectStatement(String schema, String tableName,
            Map<String, EntityField> entityFields, Class<?> entityClz,
            List<com.sap.b1wf.engine.entity.condition.Condition> conditions) {
        StringBuilder stmt = new StringBuilder();
        stmt.append("SELECT ");

        for (String alias : entityFields.keySet()) {
            if (!entityFields.get(alias).readable())
                continue;

            stmt.append("[" + tableName + "].");
            stmt.append("[");
            stmt.append(alias);
            stmt.append("]");
            stmt.append(",");

            // add auxiliary field of b1 date time-field
            EntityField entityField = entityFields.get(alias);
            // Here the auxiliary column also has to have a non-empty name before it is selected.
            if (entityField.isB1Datetime() && entityField.auxiliaryName() != null
                    && !entityField.auxiliaryName().isEmpty()) {
                stmt.append("[" + tableName + "].");
                stmt.append("[");
                stmt.append(entityField.auxiliaryName());
                stmt.append("]");
                stmt.append(",");
            }
        }
        // As in buildSelectSql, a map with no readable field makes lastIndexOf return -1 and
        // deleteCharAt throw.
        stmt.deleteCharAt(stmt.lastIndexOf(","));

        stmt.append(" FROM ");

        // append database name
        String tmpSchema = schema;

        // the database name is not defined in open api, so we must get the name from conditions
        if (schema == null || schema.isEmpty()) {
            // Uses the first non-empty schema from the entity conditions when no schema argument
            // is given.
            String tmp = getSchemaFromConditions(conditions);
            if (null != tmp && !tmp.isEmpty()) {
                tmpSchema = tmp;
            }
        }

        if (tmpSchema != null && !tmpSchema.isEmpty()) {
            stmt.append("[");
            stmt.append(tmpSchema);
            stmt.append("]");
            stmt.append("..");
        }

        stmt.append("[" + tableName + "]");

        // Conditions are joined with AND; one that renders empty (a schema) adds nothing.
        java.util.StringJoiner where = new java.util.StringJoiner(" AND ", " WHERE ", "").setEmptyValue("");
        if (null != conditions) {
            for (com.sap.b1wf.engine.entity.condition.Condition condition : conditions) {
                String predicate = condition.toSqlString(tableName);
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
     * EntityField counterpart of buildInsertSql; the schema argument is reassigned when it is
     * resolved from the entity, and that value is also what the children receive.
     */
    @Override
    public List<String> buildInsertStatement(String schema, String tableName,
            Map<String, EntityField> entityFields, Object entity, boolean bCascade,
            boolean bForBackup) {
        StringBuilder stmt = new StringBuilder();

        stmt.append("INSERT INTO ");
        if (null == schema || schema.trim().isEmpty() || bForBackup) {
            // for jointables and sub-objects, database name is empty
            schema = PersistentHelper.getSchema(entity);
        }

        StringBuilder tableNameBuilder = new StringBuilder();
        if (schema != null && !schema.isEmpty()) {
            tableNameBuilder.append("[");
            tableNameBuilder.append(schema);
            tableNameBuilder.append("]");
            tableNameBuilder.append("..");
        }
        tableNameBuilder.append("[" + tableName + "]");
        stmt.append(tableNameBuilder.toString());
        stmt.append(" (");

        // take over the LogInstance on the existing one
        String logField = null;
        // The log field is looked up only for backup copies of an entity PersistentObject.
        if (bForBackup && null != entity
                && entity instanceof com.sap.b1wf.engine.entity.PersistentObject) {
            // get the LogInstance field name from the class
            logField = PersistentHelper.getLogField(entity.getClass());
        }

        // A non-empty log field or any expression field on the entity class selects the
        // INSERT…SELECT form.
        boolean use_SELECT_insteadof_VALUES = false;
        // if takeoverLogInstance is yes or there are expr-fields in the entity, we must use syntax
        // 'insert into - select'
        if (null != logField && !logField.isEmpty()) {
            use_SELECT_insteadof_VALUES = true;
        } else if (entity instanceof com.sap.b1wf.engine.entity.PersistentObject
                && PersistentHelper.hasExpr(entity.getClass())) {
            use_SELECT_insteadof_VALUES = true;
        }

        // Every field is listed, key fields included, each followed by its auxiliary column when
        // it has a non-blank name.
        for (String f : entityFields.keySet()) {
            stmt.append("[" + f + "]");
            stmt.append(",");

            EntityField ef = entityFields.get(f);
            if (ef.isB1Datetime() && null != ef.auxiliaryName()
                    && !ef.auxiliaryName().trim().isEmpty()) {
                stmt.append("[" + ef.auxiliaryName() + "]");
                stmt.append(",");
            }
        }

        // The trailing comma is dropped only when fields exist.
        if (!entityFields.keySet().isEmpty()) {
            stmt.deleteCharAt(stmt.lastIndexOf(","));
        }

        // LogInstance numbering
        if (null != logField && !logField.trim().isEmpty()) {
            // The log column is appended after all field columns, in the same position as its
            // value below.
            stmt.append(",");
            stmt.append("[" + logField + "]");
        }

        if (use_SELECT_insteadof_VALUES)
            stmt.append(" ) \r\nSELECT \r\n");
        else
            stmt.append(" ) values (");

        for (String f : entityFields.keySet()) {
            EntityField ef = entityFields.get(f);

            Object value = null;
            Object rawValue = null;

            // A non-blank insert expression is written unquoted; rawValue stays null, so a paired
            // auxiliary column gets NULL.
            if (null != ef.insertExpr() && !ef.insertExpr().trim().isEmpty()) {
                value = ef.insertExpr();
                stmt.append(value);
            } else {
                // Both branches call getSqlValue, so here backup mode affects only the schema and
                // log numbering, and no LastUpdate stamp is applied.
                rawValue = ef.getValue(entity);
                if (bForBackup) {
                    value = ef.getSqlValue(entity);
                } else {
                    value = ef.getSqlValue(entity);
                }

                if (value != null) {
                    // unicode string literal
                    stmt.append("N'");
                    stmt.append(PersistentHelper.escapeSql(value));
                    stmt.append("'");
                } else {
                    // append sql null
                    stmt.append("NULL");
                }
            }
            stmt.append(",");
            // add auxiliary field of b1 date time-field
            if (ef.isB1Datetime() && null != ef.auxiliaryName()
                    && !ef.auxiliaryName().trim().isEmpty()) {
                // For the time part, the raw value must be a Joda DateTime; it is converted to a
                // Date before getB1Time, and null gives NULL.
                stmt.append(null != rawValue ? "'" + WorkflowDateFormat.getB1Time(((org.joda.time.DateTime) rawValue).toDate()) + "'" : "NULL");
                stmt.append(",");
            }

        }// for each entity field

        // The trailing comma is removed, keeping the value list aligned with the column list.
        if (!entityFields.keySet().isEmpty()) {
            stmt.deleteCharAt(stmt.lastIndexOf(","));
        }
        if (null != logField && !logField.trim().isEmpty()) {
            // LogInstance numbering
            stmt.append(",");
            // Gives the same MAX-plus-one log numbering as buildInsertSql, so an empty table
            // starts at 1.
            stmt.append(String.format(
                    "CASE WHEN MAX([%s]) is null THEN 1 ELSE MAX([%s]) + 1 END\r\n", logField,
                    logField));
        }

        // The SELECT form takes its row FROM the same qualified target table.
        if (use_SELECT_insteadof_VALUES) {
            stmt.append(" FROM ");
            stmt.append(tableNameBuilder.toString());
            stmt.append("\r\n");
        } else
            stmt.append(")\r\n");

        // The parent statement is first in the list, followed by any cascaded child inserts.
        List<String> results = new LinkedList<String>();
        results.add(stmt.toString());

        // insert sub entities recursively
        if (bCascade) {
            List<SubObjectReference> tableReferences = PersistentHelper.getTableReferences(entity
                    .getClass());
            // Cascades with the resolved schema and bForBackup false, so nested entities are
            // inserted as normal rows.
            for (SubObjectReference ref : tableReferences) {
                buildInsertStatementForSubObjects(schema, entity, ref, bCascade, results);
            }
        }

        return results;
    }

    private void buildInsertStatementForSubObjects(String schema, Object mainObj,
            SubObjectReference subObjRef, boolean bCascade, List<String> results) {
        try {
            // Same flattening as buildInsertSqlForSubObjects, but children are mapped through
            // initEntityTable and initEntityFields. Any failure is wrapped in a RuntimeException.
            Object value = subObjRef.getter.invoke(mainObj);
            List<Object> objects = new LinkedList<Object>();
            if (subObjRef.isList) {
                for (Object o : ((List<?>) value)) {
                    objects.add(o);
                }
            } else
                objects.add(value);

            for (Object o : objects) {
                String tableName = PersistentHelper.initEntityTable(o.getClass());
                Map<String, EntityField> entityFields = PersistentHelper.initEntityFields(o
                        .getClass());
                List<String> subSet = buildInsertStatement(schema, tableName, entityFields, o,
                        bCascade, false);
                for (String subSQL : subSet) {
                    results.add(subSQL);
                }
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * EntityField counterpart of buildUpdateSql: SET writes each non-key field's SQL value, with
     * no version increment, LastUpdate stamp or auxiliary time column.
     */
    @Override
    public List<String> buildUpdateStatement(String schema, String tableName,
            Map<String, EntityField> entityFields, Object entity) {
        StringBuilder stmt = new StringBuilder();

        stmt.append("UPDATE ");

        // A null or empty schema is resolved from the entity, and the resolved value is later
        // passed on to the sub-objects.
        if (null != schema && !schema.isEmpty()) {
            stmt.append("[");
            stmt.append(schema);
            stmt.append("]");
            stmt.append("..");
        } else {
            // jointables and sub-objects
            schema = PersistentHelper.getSchema(entity);
            if (null != schema && !schema.isEmpty()) {
                stmt.append("[");
                stmt.append(schema);
                stmt.append("]");
                stmt.append("..");
            }
        }

        stmt.append("[" + tableName + "]");

        stmt.append(" SET ");

        // exclude key fields
        for (String f : entityFields.keySet()) {
            EntityField ef = entityFields.get(f);

            if (!ef.isKey()) {
                stmt.append("[" + f + "]");
                stmt.append(" = ");
                Object value = ef.getSqlValue(entity);
                if (value != null) {
                    // unicode string literal
                    stmt.append("N'");
                    stmt.append(PersistentHelper.escapeSql(value));
                    stmt.append("'");
                } else {
                    stmt.append("NULL");
                }

                stmt.append(",");
            }
        }

        // Removes the comma after the last assignment; this needs at least one non-key field.
        stmt.deleteCharAt(stmt.lastIndexOf(","));

        // add WHERE
        if (entityFields.keySet().size() > 0) {
            // add primary key as filter
            stmt.append(" WHERE ");
            // Key fields are matched as N'…' literals and joined with AND.
            for (String f : entityFields.keySet()) {
                EntityField ef = entityFields.get(f);

                if (ef.isKey()) {
                    stmt.append("[" + f + "]");
                    stmt.append(" = N'");
                    stmt.append(PersistentHelper.escapeSql(ef.getSqlValue(entity)));
                    stmt.append("'");
                    stmt.append(" AND ");
                }
            }

            // Removes the letters of the final "AND" one by one; at least one key field must have
            // been written.
            stmt.deleteCharAt(stmt.lastIndexOf("D"));
            stmt.deleteCharAt(stmt.lastIndexOf("N"));
            stmt.deleteCharAt(stmt.lastIndexOf("A"));
        } else {
            throw new RuntimeException("No key found for class " + entity.getClass().getName());
        }

        // The parent's trimmed statement comes first, and sub-object updates follow in reference
        // order.
        List<String> results = new ArrayList<String>();
        results.add(stmt.toString().trim());

        List<SubObjectReference> tableReferences = PersistentHelper.getTableReferences(entity
                .getClass());
        for (SubObjectReference ref : tableReferences) {
            // Passes the resolved schema, so children inherit the parent's schema instead of
            // resolving their own.
            buildUpdateStatementForSubObjects(schema, entity, ref, results);
        }

        return results;
    }

    private void buildUpdateStatementForSubObjects(String schema, Object mainObj,
            SubObjectReference subObjRef, List<String> results) {
        try {
            // Flattens a list reference or wraps a single object, then recurses through
            // buildUpdateStatement for each child. Any failure, including a null reference, is
            // rethrown as a RuntimeException.
            Object value = subObjRef.getter.invoke(mainObj);
            List<Object> objects = new LinkedList<Object>();
            if (subObjRef.isList) {
                for (Object o : ((List<?>) value)) {
                    objects.add(o);
                }
            } else
                objects.add(value);

            for (Object o : objects) {
                String tableName = PersistentHelper.initEntityTable(o.getClass());
                Map<String, EntityField> entityFields = PersistentHelper.initEntityFields(o
                        .getClass());
                List<String> subSet = buildUpdateStatement(schema, tableName, entityFields, o);
                for (String subSQL : subSet) {
                    results.add(subSQL);
                }
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /*
     * return the schema name from the conditions.
     */
    @Override
    public String getSchemaFromConditions(
            List<com.sap.b1wf.engine.entity.condition.Condition> conditions) {
        // Returns the first non-empty schema from the entity SchemaConditions in list order; with
        // a null list or no match it returns null.
        String schema = null;
        if (null != conditions) {
            for (com.sap.b1wf.engine.entity.condition.Condition condition : conditions) {
                if (condition instanceof com.sap.b1wf.engine.entity.condition.SchemaCondition) {
                    schema = ((com.sap.b1wf.engine.entity.condition.SchemaCondition) condition)
                            .getSchema();
                    if (null != schema && !schema.isEmpty()) {
                        return schema;
                    }
                }
            }
        }
        return null;
    }

}
