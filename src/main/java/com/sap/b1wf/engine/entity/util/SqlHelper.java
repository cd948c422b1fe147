/*
 * Contract for dialect-specific SQL text builders; PersistentHelper.getSqlHelper returns either a
 * HANA or a SQL Server implementation. There are two parallel sets of methods. One takes
 * MappingField maps and core Condition lists, as produced by initNamedFields and
 * initNamedKeyFields. The other takes EntityField maps from initEntityFields and engine Condition
 * lists. Insert and update produce a list of statements rather than a single string.
 */
package com.sap.b1wf.engine.entity.util;

import java.util.List;
import java.util.Map;

import sap.b1.mapping.core.Condition;
import sap.b1.mapping.core.MappingField;
import sap.b1.mapping.core.PersistentObject;

public interface SqlHelper {

	public abstract String buildSelectSql(Class<?> entityClass,
			List<Condition> conditions,
			String tableName, 
			String schemaName,
			Map<String, MappingField> namedFields,
			int resultSizeLimit);

	public abstract String buildDeleteSql(String tableName,
			String schemaName, Map<String, MappingField> keyFields,
			PersistentObject targetInstance);

	/**
	 * The schema comes before the table here, while buildSelectSql and buildDeleteSql take the
	 * table name first.
	 */
	public abstract List<String> buildUpdateSql(String schemaName,
			String tableName, 
			Map<String, MappingField> namedFields,
			Object targetInstance);

	/**
	 * bForBackup selects the history-table variant. bCascade adds the inserts of the referenced
	 * sub-objects.
	 */
	public abstract List<String> buildInsertSql(String schemaName,
			String tableName, Map<String, MappingField> namedFields,
			Object targetInstance, 
			boolean bCascade,
			boolean bForBackup);

	public abstract String getSchemaNameFromConditions(
			List<Condition> conditions);

	public abstract String buildSelectMaxStatement(Class<?> objectClass,
			MappingField maxFld, 
			String schemaName, 
			String tableName);
	
	/**
	 * Entity-field counterparts of the builders above; the conditions here are the engine's own
	 * Condition type, not the core mapping one.
	 */
	public abstract String buildSelectStatement(String schema, String table, Map<String, EntityField> entityFields, Class<?> entityClass, List<com.sap.b1wf.engine.entity.condition.Condition> entityConditions);
	
	public abstract List<String> buildInsertStatement(String schema, String table, Map<String, EntityField> entityFields, Object entity, boolean bCascade, boolean bForBackup);
	
	public abstract List<String> buildUpdateStatement(String schema, String table, Map<String, EntityField> entityFields, Object entity);
	
	public abstract String getSchemaFromConditions(List<com.sap.b1wf.engine.entity.condition.Condition> entityConditions);

}
