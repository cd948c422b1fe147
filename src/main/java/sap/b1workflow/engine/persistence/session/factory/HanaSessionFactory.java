/*
 * Persists two families of entity objects to a HANA database over one JDBC connection per factory
 * instance, opened lazily from static connection parameters. setConnectionParameter has to run
 * first; until then getDbConnection returns null and closeDbConnection does nothing. Each write
 * method reads table, schema and field metadata from PersistentHelper, has HanaSqlHelper turn it
 * into SQL text and runs every statement through executeQuery, which fails unless rows were
 * affected. The two select paths map each result row onto a new instance through reflection, then
 * fill list-valued sub-object references by calling themselves again with conditions taken from
 * the parent row and the caller's schema conditions.
 */
package sap.b1workflow.engine.persistence.session.factory;

import com.sap.b1wf.engine.entity.util.EntityField;
import com.sap.b1wf.engine.entity.util.PersistentHelper;

import java.lang.reflect.Field;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import sap.b1.log.LogHelper;
import sap.b1.mapping.core.Condition;
import sap.b1.mapping.core.FieldCondition;
import sap.b1.mapping.core.MappingField;
import sap.b1.mapping.core.PersistentObject;
import sap.b1.mapping.core.SubObjectReference;
import sap.b1.mapping.core.util.FieldManager;
import sap.b1workflow.engine.persistence.helper.HanaSqlHelper;
import sap.b1workflow.engine.persistence.session.HanaSession;
import sap.b1workflow.engine.persistence.session.param.SessionParam;

public class HanaSessionFactory extends DbSessionFactory<HanaSession> {
    
    /**
     * Owned by this instance, while the connection parameters below are static and shared by all
     * instances; it is replaced whenever it is found null or closed.
     */
    protected Connection conn = null;
    private static final String DRIVER_CLASS = "com.sap.db.jdbc.Driver";
    /**
     * Null until setConnectionParameter runs. It also serves as the lock object for opening and
     * closing the connection, so a later setConnectionParameter call swaps the lock as well.
     */
    private static String CONN_STR = null;
    private static String user = null;
    private static String password = null;
    private static String database = null;

    /**
     * Returns the cached connection, reopening it if it is absent or closed, or null when no
     * connection string has been set.
     */
    public Connection getDbConnection() {

        if (null == CONN_STR) {
            return null;
        }

        // TODO : shall we support multi-thread here?
        synchronized (CONN_STR) {
            try {
                // isClosed covers a connection closed by closeDbConnection as well as one closed
                // by the driver; either way a fresh connection is opened and its schema set again.
                if (null == conn || conn.isClosed()) {
                    conn = initDbConnection();
                }
            } catch (Exception ex) {
                // Clearing the field makes the next call try to open again rather than reuse a
                // broken connection; the failure reaches the caller unchecked.
                conn = null;
                throw new RuntimeException(ex);
            }
        }
        return conn;
    }

    /**
     * Closes and forgets the cached connection; calling it when unconfigured or with no open
     * connection does nothing.
     */
    public void closeDbConnection() {
        if (null == CONN_STR) {
            return;
        }
        if (null != conn) {
            // TODO : shall we support multi-thread here?
            synchronized (CONN_STR) {
                try {
                    // Errors from close are swallowed, and the finally block clears the field
                    // regardless, so the next getDbConnection opens a new connection.
                    conn.close();
                } catch (Exception ex) {
                    // ignore
                } finally {
                    conn = null;
                }
            }
        }
    }

    protected Connection initDbConnection() {
        try {
            // Loading the driver class lets it register with DriverManager before the URL is
            // resolved.
            Class.forName(DRIVER_CLASS);
            Connection connection = DriverManager.getConnection(CONN_STR, user,
                    password);

            Statement stmt = connection.createStatement();

            // Makes the configured database the default schema for this connection. The name is
            // double-quoted, so it is matched case-sensitively; for example, database Demo gives
            // Set Schema "Demo".
            String sql = String.format("Set Schema \"%s\"", database);
            try {
                stmt.execute(sql);
            } catch (SQLException ex) {
                // Closing here keeps a half-set-up connection from leaking; the rethrown error is
                // then logged and wrapped by the outer catch.
                connection.close();
                throw ex;
            }
            stmt.close();
            return connection;
        } catch (Exception ex) {
            LogHelper.getInstance().logError(HanaSessionFactory.class,
                    "initDbConnection", "failed to setup hana connection");
            throw new RuntimeException(ex);
        }
    }

    public static void setConnectionParameter(String serverName,
            String dbName, String userName, String password) {
        CONN_STR = String.format("jdbc:sap://%s;?reconnect=true", serverName);
        database = dbName;
        HanaSessionFactory.user = userName;
        HanaSessionFactory.password = password;
    }

    @Override
    public <T extends PersistentObject> T selectOneByConditions(
            Class<T> entityClass, List<Condition> conditions) {
        // The 1 goes to the SQL builder as the record count; a null or empty result yields null,
        // otherwise the first row is returned.
        List<T> results = internalSelectList(entityClass, conditions, 1);
        if (null == results || results.isEmpty()) {
            return null;
        }
        return results.get(0);
    }

    @Override
    public <T extends PersistentObject> List<T> selectList(
            Class<T> entityClass, List<Condition> conditions) {
        // Passes 0 as the record count, unlike the 1 used by selectOneByConditions.
        return internalSelectList(entityClass, conditions, 0);
    }

    @Override
    public void insert(PersistentObject object) {

        try {
            String table = PersistentHelper.initTargetTable(object.getClass());
            Map<String, MappingField> namedFields = PersistentHelper
                    .initNamedFields(object);

            String database = PersistentHelper.initTargetDatabase(object.getClass());
            // The two boolean flags are the reverse of the pair backup passes when it writes to
            // the backup table.
            List<String> sqls = HanaSqlHelper.getInstance().buildInsertSql(database, table, namedFields,
                    object, true, false);

            Connection con = getDbConnection();
            for (String sql : sqls) {
                LogHelper.getInstance().logDebug(HanaSessionFactory.class,
                        "insert", "SQL=%s\n", sql);
                // executeQuery throws when a statement affects no rows, which ends the loop;
                // statements already executed are not rolled back here.
                executeQuery(sql, con);
            }
        } catch (Exception ex) {
            LogHelper.getInstance().logException(ex);
            // Only the message is kept, so the original stack trace survives only in the log entry
            // written just above.
            throw new RuntimeException(ex.getMessage());
        }

        return;
    }

    @Override
    public void update(PersistentObject object) {

        try {
            String table = PersistentHelper.initTargetTable(object.getClass());
            // Only writes a log entry for timer job classes; the update itself is unaffected.
            if (object.getClass().getName().contains("TimerJobEntity")) {
                LogHelper.getInstance().logInfo(this.getClass(), "update", "stop!");
            }

            Map<String, MappingField> namedFields = PersistentHelper
                    .initNamedFields(object);
            String database = PersistentHelper.initTargetDatabase(object.getClass());
            List<String> sqls = HanaSqlHelper.getInstance().buildUpdateSql(database, table, namedFields, object);

            Connection connection = getDbConnection();

            for (String sql : sqls) {
                LogHelper.getInstance().logDebug(HanaSessionFactory.class,
                        "update", "SQL=%s\n", sql);
                executeQuery(sql, connection);
            }

        } catch (Exception ex) {
            LogHelper.getInstance().logException(ex);
            // Unlike insert, this keeps the whole exception as the cause.
            throw new RuntimeException(ex);
        }
    }

    @Override
    public void delete(PersistentObject object) {
        try {
            String table = PersistentHelper.initTargetTable(object.getClass());
            String database = PersistentHelper.initTargetDatabase(object.getClass());

            // Only the key fields are collected, because the delete identifies its row by key.
            Map<String, MappingField> namedFields = PersistentHelper
                    .initNamedKeyFields(object.getClass());

            String sql = HanaSqlHelper.getInstance().buildDeleteSql(table, database, namedFields,
                    object);

            LogHelper.getInstance().logDebug(HanaSessionFactory.class,
                    "delete", "SQL=%s\n", sql);

            Connection connection = getDbConnection();
            // Deleting a row that no longer exists affects zero rows and throws, so the backup
            // copy is skipped in that case.
            executeQuery(sql, connection);

            // copy the deleted object to its backup table, if one is defined
            backup(object);

        } catch (Exception ex) {
            LogHelper.getInstance().logException(ex);
            throw new RuntimeException(ex);
        }

    }

    @Override
    public Class<HanaSession> getSessionType() {
        return HanaSession.class;
    }
    
    @Override
    public HanaSession openSession(SessionParam... params) {
        // Transactions stay off unless a parameter named "UseTran" is present. The first such
        // parameter wins, and its value must be a Boolean or the cast throws ClassCastException.
        boolean bUseTransaction = false;
        for ( SessionParam param : params ) {
            if ( null != param.name && param.name.equals("UseTran") ) {
                bUseTransaction = ((Boolean)param.value).booleanValue();
                break;
            }
        }
        
        return new HanaSession(this, bUseTransaction);
    }
    
    /**
     * Returns the first column of the first row, or null when the statement produced no result
     * set, no rows or no columns.
     */
    @Override
    public Object doQuery(String dbName, String query) {
        
        LogHelper.getInstance().logDebug(HanaSessionFactory.class,
                "doQuery", "SQL=%s\n", query);
        
        Connection connection = getDbConnection();
        try {
            ResultSet rs = getResultSet(query, connection);
            try {
                if ( null != rs && rs.next() ) {
                    if ( 0 < rs.getMetaData().getColumnCount() ) { 
                        return rs.getObject(1);
                    }
                }
            } finally {
                if ( null != rs ) {
                    // Closing the statement also closes its result set, and the finally block does
                    // this even when reading fails.
                    rs.getStatement().close();
                }
            }
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
        
        return null;
    }

    /**
     * Returns a result set only when execute reports one. For statements without one, the
     * statement is closed and null is returned. When a result set comes back, the caller must
     * close it through getStatement().
     */
    private ResultSet getResultSet(String sql, Connection connection)
            throws SQLException {
        Statement stmt = connection.createStatement();
        if ( stmt.execute(sql) ) {
            return stmt.getResultSet();
        }
        stmt.close();
        return null;
    }

    /**
     * Copies a deleted object into its backup table when the entity class names one; a null or
     * empty name skips the copy. The backup uses the same target database as the main table.
     */
    private void backup(PersistentObject object) {

        try {
            String table = PersistentHelper.initBackupTable(object.getClass());

            if (null != table && 0 < table.length()) {
                Map<String, MappingField> namedFields = PersistentHelper
                        .initNamedFields(object);

                String databaseName = PersistentHelper.initTargetDatabase(object.getClass());

                List<String> sqls = HanaSqlHelper.getInstance().buildInsertSql(databaseName, table, namedFields,
                        object, false, true);

                Connection con = getDbConnection();
                for (String sql : sqls) {
                    LogHelper.getInstance().logDebug(HanaSessionFactory.class,
                            "backup", "SQL=%s\n", sql);
                    executeQuery(sql, con);
                }
            }
        } catch (Exception ex) {
            LogHelper.getInstance().logException(ex);
            throw new RuntimeException(ex);
        }

    }

    /**
     * Runs a data-changing statement and returns its positive update count. A count of zero means
     * nothing matched, for example an UPDATE whose key finds no row; that case is logged and
     * turned into an exception. Try-with-resources closes the statement before the count is
     * checked.
     */
    private int executeQuery(String sql, Connection connection)
            throws SQLException {

        int count;
        try (Statement stmt = connection.createStatement()) {
            count = stmt.executeUpdate(sql);
        }
        if (0 < count) {
            return count;
        }

        LogHelper.getInstance().logError(HanaSessionFactory.class,
                "executeQuery", "Error on sql : %s no rows affected by this sql.",
                sql);

        throw new RuntimeException("Error on sql : " + sql
                + " no rows affected by this sql.");
    }

    /**
     * Builds and runs one SELECT for entityClass and maps each row onto a new instance. It then
     * loads list-valued sub-object references by recursion, so nested references are filled
     * depth-first. recordCnt is handed to the SQL builder unchanged.
     */
    private <T> List<T> internalSelectList(Class<T> entityClass,
            List<Condition> conditions, int recordCnt) {
        try {
            String table = PersistentHelper.initTargetTable(entityClass);
            String database = PersistentHelper.initTargetDatabase(entityClass);

            Map<String, MappingField> namedFields = PersistentHelper
                    .initNamedFields(entityClass);

            String sql = HanaSqlHelper.getInstance().buildSelectSql(entityClass, conditions, table, database,
                    namedFields, recordCnt);

            LogHelper.getInstance().logDebug(HanaSessionFactory.class,
                    "internalSelectList", "SQL=%s\n", sql);

            Connection connection = getDbConnection();
            ResultSet resultSet = getResultSet(sql, connection);

            List<T> resultList = new ArrayList<T>();
            
            while (null != resultSet && resultSet.next()) {

                // newInstance needs an accessible no-argument constructor on entityClass.
                T object = entityClass.newInstance();

                for (String fieldName : namedFields.keySet()) {
                    MappingField mappingField = namedFields.get(fieldName);
                    // Fields not marked readable are skipped and keep whatever the constructor
                    // set.
                    if (!mappingField.isReadable()) {
                        continue;
                    }
                    Object fieldValue = FieldManager.getObjectValue(resultSet,
                            mappingField);
                    try {
                        mappingField.getSetter().invoke(object, fieldValue);
                    } catch (Exception e) {
                        // A failing setter is tolerated only when the value is null, for example a
                        // setter with a primitive parameter given an SQL NULL, which reflection
                        // rejects; the field then keeps its default.
                        if ( null != fieldValue ) {
                            throw new RuntimeException(e);
                        }
                    }
                }
                
                // XXX : set Schema to PersistentObject.schema
                if ( PersistentObject.class.isInstance(object) ) {
                    // The schema is copied onto the object only when its class has a schema
                    // setter, and it is taken from this query's own conditions.
                    if ( null != PersistentHelper.getSchema_Setter(object.getClass()) ) {
                        String schemaName = HanaSqlHelper.getInstance().getSchemaNameFromConditions(conditions);

                        PersistentHelper.setSchemaNameToPersistentObject(schemaName,
                                (PersistentObject)object);
                    }
                }

                resultList.add(object);
            }
            if ( null != resultSet ) {
                // The statement is closed before any sub-object query runs, so a parent's result
                // set is not held open while its children are queried.
                resultSet.getStatement().close();
            }
            
            // Sub-objects are read only after every parent row has been mapped.
            for ( T o : resultList ) {
                // read the referenced sub-objects
                // 1. get table references annotation
                List<SubObjectReference> tableReferences = PersistentHelper
                        .getTableReferences(entityClass);
                
                // 2. build internal query condition and call this method.
                for ( SubObjectReference subObjRef : tableReferences ) {
                    // Each reference gets its own condition list, which starts with the caller's
                    // schema conditions so the child query targets the same schema.
                    List<Condition> subConditions = new LinkedList<Condition>();
                    
                    //    copy schema
                    _copySchemaBetweenConditions(subConditions, conditions);
                    
                    //    set the sub object reference fields to condition
                    for ( String srcFldName : subObjRef.fieldMapping.keySet() ) {
                        // getDeclaredField finds only fields declared on entityClass itself, not
                        // inherited ones; an unknown name throws NoSuchFieldException and aborts
                        // the whole select. Only the keys of the field mapping are read here.
                        Field srcFld = entityClass.getDeclaredField(srcFldName);
                        Object srcFldValue = FieldManager.getFieldValueForSql(
                                new MappingField(srcFld, entityClass),
                                o);
                        FieldCondition fc = new FieldCondition(
                                srcFld,
                                srcFldValue,
                                subObjRef.subObjectType);
                        
                        subConditions.add(fc);
                    }
                    //    call this method to build sub-object
                    List<?> subRefList = internalSelectList(subObjRef.subObjectType, subConditions, 0);
                    //    set sub-object references
                    Object targetList = subObjRef.getter.invoke(o);
                    // A reference that is not a list makes the whole select fail.
                    if ( subObjRef.isList ) {
                        for ( Object oSub : subRefList ) {
                            ((List)targetList).add(oSub);
                        }
                    } else {
                        // not implemented
                        throw new Exception("Not implemented");
                    }
                }
            }

            return resultList;
        } catch (Exception ex) {
            LogHelper.getInstance().logException(ex);
            // As in insert, only the message travels with the rethrown exception.
            throw new RuntimeException(ex.getMessage());
        }
    }
    
    @Override
    public <T extends com.sap.b1wf.engine.entity.PersistentObject> List<T> select(
            Class<T> entityClz,
            List<com.sap.b1wf.engine.entity.condition.Condition> conditions) {
        // Selects for the second entity model by the same steps as internalSelectList, but field
        // access goes through EntityField and no record count is passed.
        return internalSelect(entityClz, conditions);
    }
    
    private <T> List<T> internalSelect(
            Class<T> entityClz,
            List<com.sap.b1wf.engine.entity.condition.Condition> conditions) {
        
        try {
            String tableName = PersistentHelper.initEntityTable(entityClz);
            String databaseName = PersistentHelper.initEntitySchema(entityClz);

            Map<String, EntityField> entityFields =
                    PersistentHelper.initEntityFields(entityClz);

            String sql = HanaSqlHelper.getInstance().buildSelectStatement(databaseName, tableName,
                                                                          entityFields, entityClz, conditions);

            LogHelper.getInstance().logDebug(HanaSessionFactory.class,
                    "internalSelectList", "SQL=%s\n", sql);

            Connection connection = getDbConnection();
            ResultSet resultSet = getResultSet(sql, connection);

            List<T> results = new ArrayList<>();
            
            while (null != resultSet && resultSet.next()) {
                T object = entityClz.newInstance();
                for ( String f : entityFields.keySet() ) {
                    EntityField e = entityFields.get(f);
                    
                    if ( !e.readable() ) continue;

                    Object v = e.getValueFromResultSet(resultSet);
                    try {
                        e.setValue(object, v);
                    } catch (Exception ex) {
                        // Same rule as the mapping-model select: a setter failure is ignored only
                        // for a null value.
                        if ( null != v ) {
                            throw new RuntimeException(ex);
                        }
                    }
                }

                // XXX : set Schema to PersistentObject.schema
                if ( object instanceof com.sap.b1wf.engine.entity.PersistentObject) {
                    // Unlike internalSelectList, the schema is set on every entity-model object
                    // without checking for a setter, and the helper comes from PersistentHelper
                    // rather than HanaSqlHelper.
                    String schema = PersistentHelper.getSqlHelper().getSchemaFromConditions(conditions);
                    ((com.sap.b1wf.engine.entity.PersistentObject) object).setSchema(schema);
                }
                
                results.add(object);
            }
            if ( null != resultSet ) {
                resultSet.getStatement().close();
            }
            
            // Sub-objects are loaded only after all parent rows are mapped and the parent
            // statement is closed.
            for ( T o : results ) {
                // read the referenced sub-objects
                // 1. get table references annotation
                List<SubObjectReference> tableReferences = PersistentHelper
                        .getTableReferences(entityClz);
                
                // 2. build internal query condition and call this method.
                for ( SubObjectReference subObjRef : tableReferences ) {
                    List<com.sap.b1wf.engine.entity.condition.Condition> subConditions = new LinkedList<>();
                    
                    //    copy schema
                    copySchemaBetweenConditions(subConditions, conditions);
                    
                    //    set the sub object reference fields to condition
                    for ( String f : subObjRef.fieldMapping.keySet() ) {
                        // As above, only fields declared directly on entClz are found.
                        Field field = entityClz.getDeclaredField(f);
                        com.sap.b1wf.engine.annotation.Field fieldAnnotation
                                = field.getAnnotation(com.sap.b1wf.engine.annotation.Field.class);
                        EntityField entityField = new EntityField(field, fieldAnnotation);
                        entityField.getSqlValue(o);

                        // The condition is built from the parent object and the field, so it
                        // carries the parent's value for that field into the child query.
                        com.sap.b1wf.engine.entity.condition.FieldCondition cond
                                = new com.sap.b1wf.engine.entity.condition.FieldCondition(o, field);
                        
                        subConditions.add(cond);
                    }
                    //    call this method to build sub-object
                    List<?> subRefList = internalSelect(subObjRef.subObjectType, subConditions);
                    //    set sub-object references
                    Object targetList = subObjRef.getter.invoke(o);
                    if ( subObjRef.isList ) {
                        for ( Object oSub : subRefList ) {
                            ((List<Object>)targetList).add(oSub);
                        }
                    } else {
                        // not implemented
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

            // Handle the target table for persistence
            String tableName = PersistentHelper.initEntityTable(entity.getClass());
            String databaseName = PersistentHelper.initEntitySchema(entity.getClass());

            // Handle the fields for persistence
            Map<String, EntityField> entityFields
                    = PersistentHelper.initEntityFields(entity.getClass());
            
            // Same flag pair as the mapping-model insert.
            List<String> sqls = HanaSqlHelper.getInstance().buildInsertStatement(
                    databaseName, tableName, entityFields, entity, true, false);

            // Handle the session for execution
            Connection con = getDbConnection();
            for (String sql : sqls) {
                LogHelper.getInstance().logDebug(HanaSessionFactory.class, "insert", "SQL=%s\n", sql);
                // A statement affecting zero rows throws and the remaining statements are not run.
                executeQuery(sql, con);
            }
        } catch (Exception ex) {
            LogHelper.getInstance().logException(ex);
            throw new RuntimeException(ex.getMessage());
        }

    }

    @Override
    public void update(com.sap.b1wf.engine.entity.PersistentObject entity) {

        try {
            // Handle the target table for persistence
            String tableName = PersistentHelper.initEntityTable(entity.getClass());
            // Matches the simple class name exactly, whereas the mapping-model update matches any
            // name containing it; either way only a log entry is written.
            if (entity.getClass().getSimpleName().equals("TimerJobEntity")) {
                LogHelper.getInstance().logInfo(HanaSessionFactory.class, "update", "stop!");
            }
            
            // Handle the database for persistence
            String databaseName = PersistentHelper.initEntitySchema(entity.getClass());

            // Handle the fields for persistence
            Map<String, EntityField> entityFields
                    = PersistentHelper.initEntityFields(entity.getClass());

            // Handle the statements for the persistence
            List<String> sqls = HanaSqlHelper.getInstance().buildUpdateStatement(
                    databaseName, tableName, entityFields, entity);

            // Handle the session for the execution
            Connection connection = getDbConnection();
            for (String sql : sqls) {
                LogHelper.getInstance().logDebug(HanaSessionFactory.class, "update", "SQL=%s\n", sql);
                // Any statement affecting no rows aborts the update with an exception that keeps
                // the cause.
                executeQuery(sql, connection);
            }

        } catch (Exception ex) {
            LogHelper.getInstance().logException(ex);
            throw new RuntimeException(ex);
        }
    }
}
