/*
 * Reads mapping metadata from annotations by reflection and turns it into what the SQL builders
 * need: column-name maps, table and history-table names, database names, schema accessors and
 * sub-object references. It also picks a SqlHelper by the configured database type. Two annotation
 * families are handled side by side: one on accessor methods (FieldName, TableName, SchemaName,
 * TableReference) and one on declared fields (Field, Table, Reference). The method-based field-map
 * and schema lookups climb superclasses up to, but not including, Object. Every member is static
 * and no state is kept between calls.
 */
package com.sap.b1wf.engine.entity.util;

import com.sap.b1wf.engine.annotation.Reference;
import com.sap.b1wf.engine.annotation.Table;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import sap.b1.mapping.core.MappingField;
import sap.b1.mapping.core.PersistentObject;
import sap.b1.mapping.core.SubObjectReference;
import sap.b1.mapping.core.annotation.FieldName;
import sap.b1.mapping.core.annotation.SchemaName;
import sap.b1.mapping.core.annotation.TableName;
import sap.b1.mapping.core.annotation.TableReference;
import sap.b1workflow.engine.config.WorkflowEngineConfig;
import sap.b1workflow.engine.context.Context;
import sap.b1workflow.engine.enumeration.DatabaseTypeEnum;
import sap.b1workflow.engine.persistence.helper.HanaSqlHelper;
import sap.b1workflow.engine.persistence.helper.SqlServerHelper;

public final class PersistentHelper {

	/**
	 * Maps each FieldName.fieldName() to a MappingField built from the annotated method, first for
	 * the class itself and then for each ancestor. If two methods in one class share a column
	 * name, the later one in getDeclaredMethods order overwrites the earlier one, and the JVM does
	 * not specify that order.
	 */
	public static <T> Map<String, MappingField> initNamedFields(
			Class<T> entityClass) throws NoSuchFieldException {

		Map<String, MappingField> rst = new HashMap<String, MappingField>();
		Method[] ms = entityClass.getDeclaredMethods();

		for (Method m : ms) {
			Annotation annotat = m.getAnnotation(FieldName.class);
			if (annotat == null) {
				continue;
			}
			try {
				rst.put(((FieldName) annotat).fieldName(),
						new MappingField(m, entityClass));
			} catch (NoSuchFieldException e) {
				// A NoSuchFieldException reaches the caller, from this class or a superclass.
				e.printStackTrace();
				throw e;
			}
		}

		Class<?> superCls = entityClass.getSuperclass();
		// The loop stops before Object, so a class that directly extends Object contributes only
		// its own methods.
		while (superCls != null && !superCls.equals(Object.class)) {
			try {
				// The recursive call already climbs this superclass's own ancestors, and the loop
				// then visits them again. A subclass entry keeps its column name against a
				// superclass entry.
				Map<String, MappingField> moreflds = initNamedFields(superCls);

				if (null != moreflds && moreflds.size() > 0) {

					moreflds.forEach(rst::putIfAbsent);

				}
			} catch (Throwable t) {
				throw t;
			}

			superCls = superCls.getSuperclass();
		}
		return rst;

	}

	/*-------------- Schema Special Field--------------------*/

	public static <T> Method getSchema_Getter(Class<T> entityClass) {
		// Returns the first declared method whose SchemaName has isGetter set, looking in the
		// class before its superclasses, or null if none is found below Object. A Throwable during
		// the scan is ignored and the search goes on to the superclass.
		try {
			Method[] ms = entityClass.getDeclaredMethods();

			for (Method m : ms) {
				Annotation annotat = m.getAnnotation(SchemaName.class);
				if (null == annotat) {
					continue;
				}

				if (((SchemaName) annotat).isGetter()) {
					return m;
				}
			}
		} catch (Throwable t) {

		}

		if (null != entityClass.getSuperclass()
				&& !entityClass.getSuperclass().equals(Object.class)) {
			return getSchema_Getter(entityClass.getSuperclass());
		} else {
			return null;
		}

	}

	/**
	 * A null instance gives null. Otherwise the schema comes from the SchemaName getter, and a
	 * missing getter or a null or empty result falls back to Context.getCompanyName(). Any
	 * invocation failure, including a ClassCastException when the getter returns a non-String, is
	 * rethrown wrapped in a RuntimeException.
	 */
	public static String getSchemaNameFromPersistentObject(Object instance) {

		if (null == instance) {
			return null;
		}

		Method getter = getSchema_Getter(instance.getClass());

		try {
			String schemaName = null;
			if (null != getter) {
				schemaName = (String) getter.invoke(instance);
			}

			if (null == schemaName || schemaName.isEmpty()) {
				schemaName = Context.getCompanyName();
			}

			return schemaName;
		} catch (Exception ex) {
			throw new RuntimeException(ex);
		}

	}

	/**
	 * Does nothing when the instance is null or no SchemaName setter exists up the hierarchy, so
	 * callers get no signal that the schema was not stored.
	 */
	public static void setSchemaNameToPersistentObject(String schemaName,
			PersistentObject instance) {

		if (null == instance) {
			return;
		}

		Method setter = getSchema_Setter(instance.getClass());
		if (null == setter) {
			return;
		}

		try {

			setter.invoke(instance, schemaName);
			return;

		} catch (Exception ex) {
			throw new RuntimeException(ex);
		}

	}

	/**
	 * Same search as getSchema_Getter, but it matches isSetter.
	 */
	public static <T> Method getSchema_Setter(Class<T> entityClass) {
		try {
			Method[] ms = entityClass.getDeclaredMethods();

			for (Method m : ms) {
				Annotation annotat = m.getAnnotation(SchemaName.class);
				if (null == annotat) {
					continue;
				}

				if (((SchemaName) annotat).isSetter()) {
					return m;
				}
			}
		} catch (Throwable t) {

		}

		if (null != entityClass.getSuperclass()
				&& !entityClass.getSuperclass().equals(Object.class)) {
			return getSchema_Setter(entityClass.getSuperclass());
		} else {
			return null;
		}
	}

	public static <T> Map<String, MappingField> initNamedFields(
			PersistentObject object) throws NoSuchFieldException {

		// Passes the runtime class, so methods declared in the concrete subclass are included even
		// when the static type is a base class.
		return initNamedFields(object.getClass());
	}

	/**
	 * Works like initNamedFields but keeps only FieldName methods marked isKey, with the same
	 * subclass-first precedence through putIfAbsent. A NoSuchFieldException from the MappingField
	 * constructor propagates without being printed.
	 */
	public static <T> Map<String, MappingField> initNamedKeyFields(
			Class<T> entityClass) throws NoSuchFieldException {

		Map<String, MappingField> rst = new HashMap<String, MappingField>();
		Method[] ms = entityClass.getDeclaredMethods();

		for (Method m : ms) {
			Annotation annotat = m.getAnnotation(FieldName.class);
			if (annotat == null
					|| !((FieldName) annotat).isKey()) {
				continue;
			}
			rst.put(((FieldName) annotat).fieldName(),
					new MappingField(m, entityClass));
		}

		Class<?> superCls = entityClass.getSuperclass();
		while (superCls != null && !superCls.equals(Object.class)) {
			try {
				Map<String, MappingField> moreflds = initNamedKeyFields(superCls);

				if (null != moreflds && moreflds.size() > 0) {

					moreflds.forEach(rst::putIfAbsent);

				}
			} catch (Throwable t) {
				throw t;
			}

			superCls = superCls.getSuperclass();
		}
		return rst;

	}

	public static <T> String initTargetTable(Class<T> entityClass) {

		// The table name comes only from a TableName annotation on the class, and its absence is a
		// hard RuntimeException rather than a null.
		Annotation tableAnnotation = entityClass
				.getAnnotation(TableName.class);
		if (tableAnnotation == null) {
			throw new RuntimeException(
					"No table connection is defined on the Persistent Object "
							+ entityClass.getName());
		}
		return ((TableName) tableAnnotation).tableName();

	}

	public static <T> String initTargetDatabase(Class<T> entityClass) {

		Annotation tableAnnotation = entityClass
				.getAnnotation(TableName.class);
		if (tableAnnotation == null) {
			throw new RuntimeException(
					"No table connection is defined on the Persistent Object "
							+ entityClass.getName());
		}
		// Returns the common database name when useCommonDB is set, otherwise an empty string.
		String databaseName = "";

		// common database name where the common tables are located
		if (((TableName) tableAnnotation).useCommonDB()) {
			databaseName = WorkflowEngineConfig.getCommonDbName();
		}

		return databaseName;

	}

	public static <T> String initBackupTable(Class<T> entityClass) {

		Annotation tableAnnotation = entityClass
				.getAnnotation(TableName.class);
		if (tableAnnotation == null) {
			throw new RuntimeException(
					"No table connection is defined on the Persistent Object "
							+ entityClass.getName());
		}
		// Same TableName requirement as initTargetTable, but it reads the history-table name.
		return ((TableName) tableAnnotation).hisTableName();

	}

	/**
	 * Looks only at methods declared in this class, not inherited ones, and gives an empty list
	 * for a null class.
	 */
	public static List<SubObjectReference> getTableReferences(Class<?> entityClass) {

		LinkedList<SubObjectReference> result = new LinkedList<SubObjectReference>();

		if (null == entityClass) {

			return result;
		}

		Method[] ms = entityClass.getDeclaredMethods();

		for (Method m : ms) {
			Annotation tableRefAnnotation = m
					.getAnnotation(TableReference.class);

			if (tableRefAnnotation != null) {
				result.add(new SubObjectReference(m,
						(TableReference) tableRefAnnotation));
			}
		}

		return result;
	}

	public static String getLogInstanceFieldNameFromPersistentObject(Class<?> clz) {
		Annotation tableAnnotation = clz.getAnnotation(TableName.class);
		// Unlike the initTarget methods, a missing TableName gives null here instead of throwing.
		if (tableAnnotation == null) {
			return null;
		}

		return ((TableName) tableAnnotation)
				.logInstanceFieldName();
	}

	/**
	 * True as soon as one FieldName method in this class itself has a non-blank
	 * insertValueExpression. For example, an expression of three spaces trims to empty and does
	 * not count. Without TableName the answer is false before any method is examined.
	 */
	public static boolean hasComputableFields(
			Class<? extends PersistentObject> clz) {
		Annotation tableAnnotation = clz.getAnnotation(TableName.class);
		if (tableAnnotation == null) {
			return false;
		}

		Method[] ms = clz.getDeclaredMethods();
		for (Method m : ms) {
			Annotation fieldAnnotation = m.getAnnotation(FieldName.class);
			if (fieldAnnotation == null) {
				continue;
			}

			String s = ((FieldName) fieldAnnotation).insertValueExpression();
			if (s != null && !s.trim().isEmpty()) {
				return true;
			}
		}

		return false;
	}

	/**
	 * HANA gets the HANA helper and every other type gets the SQL Server helper. A null database
	 * type throws a NullPointerException at equals.
	 */
	public static SqlHelper getSqlHelper() {
		DatabaseTypeEnum dbType = WorkflowEngineConfig.getDatabaseType();
		if (dbType.equals(DatabaseTypeEnum.dst_HANADB)) {
			return HanaSqlHelper.getInstance();
		}

		return SqlServerHelper.getInstance();
	}

	/**
	 * Field-annotation counterpart of initNamedFields: it maps Field.name() to an EntityField for
	 * fields declared in this class only, with no superclass walk.
	 */
	public static Map<String, EntityField> initEntityFields(Class<?> clz) {
		Map<String, EntityField> entityFields = new HashMap<String, EntityField>();
		Field[] fields = clz.getDeclaredFields();
		for (Field field : fields) {
			Annotation annotation = field.getAnnotation(com.sap.b1wf.engine.annotation.Field.class);
			if (null != annotation) {
				com.sap.b1wf.engine.annotation.Field fieldAnnotation = (com.sap.b1wf.engine.annotation.Field) annotation;
				entityFields.put(fieldAnnotation.name(), new EntityField(field, fieldAnnotation));
			}
		}
		return entityFields;
	}
	
	public static <T> String initEntityTable(Class<T> clz) {
		Annotation annotation = clz.getAnnotation(Table.class);
	    if (annotation == null) {
			throw new RuntimeException("No table connection is defined on the Persistent Object " + clz.getName());
		}
	    return ((com.sap.b1wf.engine.annotation.Table) annotation).name();
	}
	
	/**
	 * Returns the common database name when Table.common() is set, otherwise an empty string, and
	 * throws when Table is absent.
	 */
	public static <T> String initEntitySchema(Class<T> clz) {
		Annotation annotation = clz.getAnnotation(Table.class);
	    if (annotation == null) {
			throw new RuntimeException("No table connection is defined on the Persistent Object " + clz.getName());
		}
	    com.sap.b1wf.engine.annotation.Table tableAnnotation = (com.sap.b1wf.engine.annotation.Table) annotation;
	    if (tableAnnotation.common()) {
	    	return WorkflowEngineConfig.getCommonDbName();
	    }
	    return "";
	}
	
	public static String getSchema(Object entity) {
		// Only the engine's own PersistentObject type is handled. An empty or null schema falls
		// back to the company name, and any other object, or null, gives an empty string.
		if (null != entity && entity instanceof com.sap.b1wf.engine.entity.PersistentObject) {
			com.sap.b1wf.engine.entity.PersistentObject object = (com.sap.b1wf.engine.entity.PersistentObject) entity;
			String schema = object.getSchema();
			if (null == schema || schema.isEmpty()) {
				schema = Context.getCompanyName();
			}
			return schema;
		}
		
		return "";
	}
	
	/**
	 * Gives null when the class has no Table annotation.
	 */
	public static String getLogField(Class<?> clz) {
		Annotation annotation = clz.getAnnotation(Table.class);
		if (annotation == null) {
			return null;
		}
		return ((Table) annotation).logInstName();
	}

	/**
	 * Field-annotation version of hasComputableFields, which checks insertExpr on declared fields.
	 */
	public static boolean hasExpr(Class<?> clz) {
		if (null == clz.getAnnotation(Table.class)) {
			return false;
		}
		Field[] fields = clz.getDeclaredFields();
		for (Field field : fields) {
			com.sap.b1wf.engine.annotation.Field fieldAnnotation = field.getAnnotation(com.sap.b1wf.engine.annotation.Field.class);
			if (null != fieldAnnotation) {
				String expr = fieldAnnotation.insertExpr();
				if (null != expr && !expr.trim().isEmpty()) {
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Doubles every single quote so the text can sit inside a SQL string literal, for example it's
	 * becomes it''s. The quote has no special meaning in a regex or replacement string, so
	 * replaceAll acts as a plain replace here.
	 */
	public static String escapeSql(Object value) {
		if (value == null) {
			return null;
		}
		String s = value.toString();
		if (s == null) {
			return null;
		}
		return s.replaceAll("'", "''");
	}
	
	/**
	 * Adds one EntityReference per Reference-annotated field declared in this class, and gives an
	 * empty list for a null class.
	 */
	public static List<EntityReference> getEntityReferences(Class<? extends com.sap.b1wf.engine.entity.PersistentObject> entity) {
		LinkedList<EntityReference> references = new LinkedList<EntityReference>();
		
		if (null == entity) {
			return references;
		}
		
		Field[] fields = entity.getDeclaredFields();
		for (Field field : fields) {
			Reference refAnnotation = field.getAnnotation(Reference.class);
			if (null != refAnnotation) {
				references.add(new EntityReference(refAnnotation));
			}
		}
		
		return references;
	}
	

}
