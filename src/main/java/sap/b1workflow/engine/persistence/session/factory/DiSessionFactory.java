/*
 * Runs entity reads and writes as SQL against databases reached through Company connections kept
 * in a static registry keyed by database name. Each operation builds SQL from the entity class's
 * mapping metadata and resolves the target database from that mapping, or from the conditions or
 * the object's schema when the mapping gives none. It then picks a Company through
 * getDiCompanyForQuery and runs the statements on that Company's recordset while holding the
 * Company's monitor. Reads create one object per row by reflection, and the older mapping model
 * also loads referenced child lists by recursive selects. Two parallel method families serve the
 * mapping-core and engine-entity object models, and companies must be registered before any lookup
 * can resolve them.
 */
package sap.b1workflow.engine.persistence.session.factory;

import com.sap.b1wf.engine.entity.util.EntityField;
import com.sap.b1wf.engine.entity.util.PersistentHelper;
import com.sap.b1wf.interop.diapi.Company;

import java.util.ArrayList;
import java.util.HashMap;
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
import sap.b1workflow.engine.config.WorkflowEngineConfig;
import sap.b1workflow.engine.persistence.session.DiSession;
import sap.b1workflow.engine.persistence.session.param.SessionParam;
import sap.businessone.diapi.dataobject.RecordsetParams;
import sap.businessone.diapi.dataobject.impl.Field;
import sap.businessone.diapi.service.impl.Recordset;

/**
 * Sessions from this factory carry no connection of their own; every query goes through the shared
 * company registry below.
 */
public class DiSessionFactory extends DbSessionFactory<DiSession> {
	/**
	 * Static, so every factory instance shares one registry. Keys are the names exactly as each
	 * Company reports them, and registering a second Company with the same name replaces the
	 * first.
	 */
	protected static Map<String, Company> namedCompanyMap = null;
	static {
		namedCompanyMap = new HashMap<String, Company>();
	}

	@Override
	public Class<DiSession> getSessionType() {
		return DiSession.class;
	}

	@Override
	public DiSession openSession(SessionParam... params) {
		// The params are ignored; each call returns a fresh session bound to this factory.
		return new DiSession(this);
	}

	// =================================================
	// DI Company management
	// =================================================
	public static void registerDiCompany(Company company) {
		// Must run before any query that targets this database, because lookups only search this
		// registry.
		LogHelper.getInstance()
				.logInfo(DiSessionFactory.class, "registerDiCompany", "Registering company, name: %s, database type: %s",
						new Object[] { company.getDatabaseName(), company.getDatabaseType() });
		namedCompanyMap.put(company.getDatabaseName(), company);
	}

	/**
	 * An exact key match is tried first, then a case-insensitive scan, so a Company registered as
	 * "SALES" is still found when "sales" is asked for. Returns null after logging an error when
	 * no key matches.
	 */
	private static Company getDiCompany(String companyDbName) {
		LogHelper.getInstance().logDebug(DiSessionFactory.class, "getDiCompany", "name=%s", new Object[] { companyDbName });
		Company c;

		c = namedCompanyMap.get(companyDbName);
		if (null != c) {
			return c;
		}

		// If two keys differ only in case, HashMap iteration order decides which one is returned.
		for (String name : namedCompanyMap.keySet()) {
			if (name.equalsIgnoreCase(companyDbName)) {
				return namedCompanyMap.get(name);
			}
		}

		LogHelper.getInstance().logError(DiSessionFactory.class, "getDiCompany", "can't get di company for name='%s'",
				new Object[] { companyDbName });
		return null;
	}

	/**
	 * A null or empty name is treated as the common database. The common database may be served by
	 * any registered Company, while every other name must resolve to its own Company through
	 * getDiCompany.
	 */
	public static Company getDiCompanyForQuery(String companyDbName) {
		LogHelper.getInstance().logDebug(DiSessionFactory.class, "getDiCompanyForQuery", "name=%s", new Object[] { companyDbName });

		if (null == companyDbName || companyDbName.isEmpty()) {
			companyDbName = WorkflowEngineConfig.getCommonDbName();
		}

		// The name comparison is case-insensitive, matching getDiCompany's fallback.
		if (companyDbName.equalsIgnoreCase(WorkflowEngineConfig.getCommonDbName())) {
			// The first pass prefers a Company that is already connected, so no connect call is
			// made when one is available.
			for (com.sap.b1wf.interop.diapi.Company company : namedCompanyMap.values()) {
				if (company.isConnected()) {
					return company;
				}
			}
			// The second pass connects each disconnected Company in registry order and stops at
			// the first that reports connected; if none connects, the result is null.
			for (com.sap.b1wf.interop.diapi.Company company : namedCompanyMap.values()) {
				if (company.isConnected() == false) {
					company.connect();
				}
				if (company.isConnected()) {
					return company;
				}
			}

			LogHelper.getInstance().logError(DiSessionFactory.class, "getDiCompanyForQuery", "failed to get company db name=%s",
					new Object[] { companyDbName });
			return null;

		} else {
			return getDiCompany(companyDbName);
		}

	}

	@Override
	public <T extends PersistentObject> T selectOneByConditions(Class<T> entityClass, List<Condition> conditions) {
		// A record count of 1 is handed to the SQL builder, and only the first returned object is
		// kept; an empty result gives null rather than an exception.
		List<T> results = internalSelectList(entityClass, conditions, 1);

		if (results == null || results.isEmpty()) {
			return null;
		} else {
			return results.get(0);
		}
	}

	@Override
	public <T extends PersistentObject> List<T> selectList(Class<T> entityClass, List<Condition> conditions) {
		// Passes 0 instead of 1 as the record count given to the SQL builder.
		return internalSelectList(entityClass, conditions, 0);
	}

	@Override
	public Object doQuery(String dbName, String sql) {
		LogHelper.getInstance().logDebug(DiSessionFactory.class, "doQuery", "SQL=%s\n", new Object[] { sql });

		try {
			Company c = getDiCompanyForQuery(dbName);
			// Every statement this class runs happens inside a block locked on its Company, so two
			// threads never use the same Company's recordset here at the same time.
			synchronized (c) {
				RecordsetParams param = new RecordsetParams();
				param.setQuery(sql);

				Recordset recordset = c.getRecordset();
				recordset.doQuery(param);
				if (recordset.read()) {
					if (recordset.getFields().size() > 0) {
						return recordset.getField(0).getColumnValue();
					}
				}
			}
		} catch (Exception ex) {
			throw new RuntimeException(ex);
		}

		return null;
	}

	/**
	 * Builds a select from the class's table, database and field mapping, reads every row into a
	 * new instance, and then fills child lists by recursing into this method once per parent
	 * object and per table reference.
	 */
	private <T> List<T> internalSelectList(Class<T> entityClass, List<Condition> conditions, int recordCnt) {
		try {
			String tableName = PersistentHelper.initTargetTable(entityClass);
			String databaseName = PersistentHelper.initTargetDatabase(entityClass);
			Map<String, MappingField> namedFields = PersistentHelper.initNamedFields(entityClass);
			String sql = PersistentHelper.getSqlHelper().buildSelectSql(entityClass, conditions, tableName, databaseName, namedFields,
					recordCnt);
			LogHelper.getInstance().logDebug(DiSessionFactory.class, "internalSelectList", "SQL=%s\n", new Object[] { sql });

			String strRealDBName = databaseName;
			// When the mapping names no database, the schema carried by the conditions picks the
			// Company.
			if (strRealDBName == null || strRealDBName.isEmpty()) {
				strRealDBName = PersistentHelper.getSchemaNameFromPersistentObject(conditions);
			}

			Company c = getDiCompanyForQuery(strRealDBName);

			List<T> resultList = new ArrayList<T>();

			// A missing Company becomes an exception naming the database and the class; the catch
			// below wraps it once more.
			if (null == c) {
				throw new RuntimeException(String.format(
						"Failed to get dicompany for query for db %s, class=%s", strRealDBName, entityClass.getName()));
			}

			synchronized (c) {
				RecordsetParams param = new RecordsetParams();
				param.setQuery(sql);

				Recordset recordset = c.getRecordset();
				recordset.doQuery(param);

				while (recordset.read()) {
					// start from creating new object instance
					T object = entityClass.newInstance();
					// Maps each column name of the current row to its string value. Columns
					// without a name are skipped, and a repeated column name keeps the last value
					// read.
					Map<String, String> rsFldMap = new HashMap<String, String>();
					for (Field f : recordset.getFields()) {
						String columnName = f.getColumnName();
						if (columnName == null || columnName.isEmpty() == true) {
						} else {
							rsFldMap.put(columnName, f.getColumnValue());
						}
					}
					// Only mapped fields are set, and each mapping key must equal the column name.
					// A mapped field with no matching column is still converted from null and set,
					// so it does not keep its constructor default. The whole row map is passed so
					// the conversion can consult other columns.
					for (String fieldName : namedFields.keySet()) {
						MappingField mappingField = namedFields.get(fieldName);

						if (mappingField.isReadable() == false) {
							continue;
						}

						Object fieldValue = null;
						if (rsFldMap.containsKey(fieldName)) {
							fieldValue = FieldManager.getObjectValueFromString(rsFldMap.get(fieldName), mappingField, rsFldMap);
						} else {
							fieldValue = FieldManager.getObjectValueFromString(null, mappingField, rsFldMap);
						}
						// The value reaches the object through the mapped setter via reflection,
						// so a type mismatch surfaces as a reflective exception.
						mappingField.getSetter().invoke(object, fieldValue);
					}

					if (object instanceof PersistentObject) {
						// The schema from the conditions is stamped only on classes that declare a
						// schema setter, so later writes on the object can resolve the same
						// database.
						if (PersistentHelper.getSchema_Setter(object.getClass()) != null) {
							PersistentHelper.setSchemaNameToPersistentObject(
									PersistentHelper.getSqlHelper().getSchemaNameFromConditions(conditions),
									(PersistentObject) object);
						}
					}

					resultList.add(object);
				}
			}

			// handle linked child custom classes
			for (T o : resultList) {
				// For each parent, every reference costs one child select; for example, three
				// parents with two references each run six child queries, and the children may
				// recurse further.
				List<SubObjectReference> tableReferences = PersistentHelper.getTableReferences(entityClass);
				for (SubObjectReference subObjRef : tableReferences) {
					List<Condition> subConditions = new LinkedList<Condition>();
					// The child query starts with the parent query's schema, so the children are
					// read from the same database.
					_copySchemaBetweenConditions(subConditions, conditions);

					// values of fields need to be requested by target properties of parent object
					// o should be instance of parent object
					for (String srcFldName : subObjRef.fieldMapping.keySet()) {
						// getDeclaredField finds only fields declared directly on the entity
						// class, not inherited ones; a missing name ends the whole select with a
						// NoSuchFieldException.
						java.lang.reflect.Field srcFld = entityClass.getDeclaredField(srcFldName);
						// Each child condition is bound to the parent's current value of the
						// mapped field and targets the child type.
						Object srcFldValue = FieldManager.getFieldValueForSql(new MappingField(srcFld, entityClass), o);
						FieldCondition fc = new FieldCondition(srcFld, srcFldValue, subObjRef.subObjectType);
						subConditions.add(fc);
					}

					// get list of joined objects, at it's class is defined by target class
					List<?> subRefList = internalSelectList(subObjRef.subObjectType, subConditions, 0);

					// add all objects from list of joined objects to list or nested objects
					Object targetList = subObjRef.getter.invoke(o);
					// Children are appended to the list the parent's getter returns, so that list
					// must already exist and any earlier contents stay.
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
			// Reflection, SQL and lookup failures all leave as a RuntimeException that keeps the
			// original cause.
			throw new RuntimeException(ex);
		}
	}

	@Override
	public void insert(PersistentObject object) {
		try {
			// The generator may return several statements; they run in list order on one
			// recordset, so a failure partway leaves the earlier statements already executed.
			String tableName = PersistentHelper.initTargetTable(object.getClass());
			Map<String, MappingField> namedFields = PersistentHelper.initNamedFields(object);
			String databaseName = PersistentHelper.initTargetDatabase(object.getClass());
			List<String> sqls = PersistentHelper.getSqlHelper().buildInsertSql(databaseName, tableName, namedFields, object, true,
					false);

			String strRealDBName = databaseName;
			if (strRealDBName == null || strRealDBName.isEmpty()) {
				// Without a mapped database, the schema stored on the object picks the Company.
				strRealDBName = PersistentHelper.getSchemaNameFromPersistentObject(object);
			}
			Company c = getDiCompanyForQuery(strRealDBName);

			synchronized (c) {
				// One parameter object is reused, and its query text is replaced before each
				// statement.
				RecordsetParams param = new RecordsetParams();
				Recordset recordset = c.getRecordset();
				for (String sql : sqls) {
					param.setQuery(sql);
					LogHelper.getInstance().logDebug(DiSessionFactory.class, "insert", "SQL=%s\n", new Object[] { sql });
					recordset.doQuery(param);
				}
			}
		} catch (Exception ex) {
			LogHelper.getInstance().logException(ex);
			// The full exception is logged first, and only its message travels on in the new
			// RuntimeException.
			throw new RuntimeException(ex.getMessage());
		}
	}

	@Override
	public void update(PersistentObject object) {
		try {
			String tableName = PersistentHelper.initTargetTable(object.getClass());
			Map<String, MappingField> namedFields = PersistentHelper.initNamedFields(object);
			String databaseName = PersistentHelper.initTargetDatabase(object.getClass());
			// Same flow as insert, using the update generator; the statements run in order under
			// the Company lock.
			List<String> sqls = PersistentHelper.getSqlHelper().buildUpdateSql(databaseName, tableName, namedFields, object);

			String strRealDBName = databaseName;
			if (strRealDBName == null || strRealDBName.isEmpty()) {
				strRealDBName = PersistentHelper.getSchemaNameFromPersistentObject(object);
			}
			Company c = getDiCompanyForQuery(strRealDBName);

			synchronized (c) {
				RecordsetParams param = new RecordsetParams();
				Recordset recordset = c.getRecordset();
				for (String sql : sqls) {
					param.setQuery(sql);
					LogHelper.getInstance().logDebug(DiSessionFactory.class, "update", "SQL=%s\n", new Object[] { sql });
					recordset.doQuery(param);
				}
			}
		} catch (Exception ex) {
			LogHelper.getInstance().logException(ex);
			throw new RuntimeException(ex.getMessage());
		}
	}

	@Override
	public void delete(PersistentObject object) {
		try {
			String tableName = PersistentHelper.initTargetTable(object.getClass());
			String databaseName = PersistentHelper.initTargetDatabase(object.getClass());
			// Only key fields feed the delete statement, so the object needs just its key values
			// set.
			Map<String, MappingField> namedKeyFields = PersistentHelper.initNamedKeyFields(object.getClass());
			String sql = PersistentHelper.getSqlHelper().buildDeleteSql(tableName, databaseName, namedKeyFields, object);
			LogHelper.getInstance().logDebug(DiSessionFactory.class, "delete", "SQL=%s\n", new Object[] { sql });

			String strRealDBName = databaseName;
			if (strRealDBName == null || strRealDBName.isEmpty()) {
				strRealDBName = PersistentHelper.getSchemaNameFromPersistentObject(object);
			}
			Company c = getDiCompanyForQuery(strRealDBName);
			LogHelper.getInstance().logInfo(DiSessionFactory.class, "delete", "Before use recordset to delete", new Object[0]);
			synchronized (c) {
				RecordsetParams param = new RecordsetParams();
				param.setQuery(sql);

				Recordset recordset = c.getRecordset();
				recordset.doQuery(param);
			}
			LogHelper.getInstance().logInfo(DiSessionFactory.class, "delete", "After use recordset to delete", new Object[0]);

			// The backup runs after the delete has executed, so a failure there still propagates
			// even though the row is already gone.
			backup(object);
		} catch (Exception ex) {
			LogHelper.getInstance().logException(ex);
			throw new RuntimeException(ex.getMessage());
		}
	}

	/**
	 * Copies the deleted object into the backup table declared for its class, passing the two
	 * insert flags in the reverse order from insert. Without a backup table it does nothing; its
	 * own failures are logged here and again by delete's catch.
	 */
	private void backup(PersistentObject object) {
		try {
			String tableName = PersistentHelper.initBackupTable(object.getClass());
			if (tableName != null && tableName.length() > 0) {
				Map<String, MappingField> namedFields = PersistentHelper.initNamedFields(object);
				String databaseName = PersistentHelper.initTargetDatabase(object.getClass());
				List<String> sqls = PersistentHelper.getSqlHelper().buildInsertSql(databaseName, tableName, namedFields, object,
						false, true);
				String strRealDBName = databaseName;
				if (strRealDBName == null || strRealDBName.isEmpty()) {
					strRealDBName = PersistentHelper.getSchemaNameFromPersistentObject(object);
				}
				Company c = getDiCompanyForQuery(strRealDBName);

				synchronized (c) {
					RecordsetParams param = new RecordsetParams();
					Recordset recordset = c.getRecordset();
					for (String sql : sqls) {
						LogHelper.getInstance().logDebug(DiSessionFactory.class, "backup", "SQL=%s\n", new Object[] { sql });

						param.setQuery(sql);
						recordset.doQuery(param);
					}
				}
			}
		} catch (Exception ex) {
			LogHelper.getInstance().logException(ex);
			throw new RuntimeException(ex.getMessage());
		}
	}

	@Override
	public DiSession createInstance(Class<? extends DiSession> cls) {
		// A null class or exactly DiSession's class opens a new session; any other class, a
		// subclass included, gives null.
		if (cls != null) {
			if (!cls.equals(this.getSessionType())) {
				return null;
			}
		}

		return this.openSession();
	}

	@Override
	public <T extends com.sap.b1wf.engine.entity.PersistentObject> List<T> select(Class<T> entityClz,
			List<com.sap.b1wf.engine.entity.condition.Condition> conditions) {
		// Serves the engine-entity model, which has its own table, schema and field metadata.
		return internalSelect(entityClz, conditions);
	}

	/**
	 * Mirrors internalSelectList for the engine-entity model: metadata comes from EntityField, and
	 * each value is set from its raw column string.
	 */
	private <T extends com.sap.b1wf.engine.entity.PersistentObject> List<T> internalSelect(Class<T> entityClz,
			List<com.sap.b1wf.engine.entity.condition.Condition> conditions) {
		try {
			String tableName = PersistentHelper.initEntityTable(entityClz);
			String databaseName = PersistentHelper.initEntitySchema(entityClz);
			Map<String, EntityField> entityFields = PersistentHelper.initEntityFields(entityClz);
			String sql = PersistentHelper.getSqlHelper().buildSelectStatement(databaseName, tableName, entityFields, entityClz,
					conditions);

			LogHelper.getInstance().logDebug(DiSessionFactory.class, "internalSelectList", "SQL=%s\n", new Object[] { sql });

			String realDbName = databaseName;
			if (realDbName == null || realDbName.isEmpty()) {
				// The fallback schema comes from the conditions through the SQL helper rather than
				// from a persistent object.
				realDbName = PersistentHelper.getSqlHelper().getSchemaFromConditions(conditions);
			}
			Company c = getDiCompanyForQuery(realDbName);
			List<T> resultList = new ArrayList<T>();

			if (null == c) {
				throw new RuntimeException(String.format(
						"Failed to get dicompany for query for db %s, class=%s", realDbName, entityClz.getName()));
			}

			synchronized (c) {
				RecordsetParams param = new RecordsetParams();
				param.setQuery(sql);

				Recordset recordset = c.getRecordset();
				recordset.doQuery(param);

				while (recordset.read()) {
					T object = entityClz.newInstance();
					Map<String, String> resultMap = new HashMap<String, String>();
					for (Field f : recordset.getFields()) {
						String columnName = f.getColumnName();
						if (columnName == null || columnName.isEmpty() == true) {
						} else {
							resultMap.put(columnName, f.getColumnValue());
						}
					}
					for (String fieldName : entityFields.keySet()) {
						EntityField entityField = entityFields.get(fieldName);
						if (!entityField.readable()) {
							continue;
						}
						if (resultMap.containsKey(fieldName)) {
							entityField.setValue(object, resultMap.get(fieldName));
						} else {
							// A readable field with no matching column is set from an empty string
							// instead of null.
							entityField.setValue(object, "");
						}
					}

					if (object instanceof com.sap.b1wf.engine.entity.PersistentObject) {
						// Every row receives the schema found in the conditions, and no setter
						// check is made first.
						String schema = PersistentHelper.getSqlHelper().getSchemaFromConditions(conditions);
						object.setSchema(schema);
					}
					resultList.add(object);
				}
			}
			for (T o : resultList) {
				List<SubObjectReference> tableReferences = PersistentHelper.getTableReferences(entityClz);
				for (SubObjectReference subObjRef : tableReferences) {
					List<com.sap.b1wf.engine.entity.condition.Condition> subConditions = new java.util.LinkedList<com.sap.b1wf.engine.entity.condition.Condition>();
					copySchemaBetweenConditions(subConditions, conditions);
					for (String f : subObjRef.fieldMapping.keySet()) {
						java.lang.reflect.Field field = entityClz.getDeclaredField(f);
						com.sap.b1wf.engine.annotation.Field fieldAnnotation = field
								.getAnnotation(com.sap.b1wf.engine.annotation.Field.class);
						EntityField entityField = new EntityField(field, fieldAnnotation);
						entityField.getSqlValue(o);
						com.sap.b1wf.engine.entity.condition.FieldCondition cond = new com.sap.b1wf.engine.entity.condition.FieldCondition(
								o, field);
						subConditions.add(cond);
					}
				}
			}
			return resultList;
		} catch (Exception ex) {
			throw new RuntimeException(ex);
		}
	}

	@Override
	public void insert(com.sap.b1wf.engine.entity.PersistentObject entity) {
		try {
			String tableName = PersistentHelper.initEntityTable(entity.getClass());
			String databaseName = PersistentHelper.initEntitySchema(entity.getClass());
			Map<String, EntityField> entityFields = PersistentHelper.initEntityFields(entity.getClass());
			// Same flow as the mapping-model insert, but the fallback database comes from
			// PersistentHelper.getSchema on the entity.
			List<String> sqls = PersistentHelper.getSqlHelper().buildInsertStatement(databaseName, tableName, entityFields, entity,
					true, false);
			String realDbName = databaseName;
			if (realDbName == null || realDbName.isEmpty()) {
				realDbName = PersistentHelper.getSchema(entity);
			}
			Company c = getDiCompanyForQuery(realDbName);
			synchronized (c) {
				RecordsetParams param = new RecordsetParams();
				Recordset recordset = c.getRecordset();
				for (String sql : sqls) {
					param.setQuery(sql);
					LogHelper.getInstance().logDebug(DiSessionFactory.class, "insert", "SQL=%s\n", new Object[] { sql });
					recordset.doQuery(param);
				}
			}
		} catch (Exception ex) {
			LogHelper.getInstance().logException(ex);
			// As with the other writes, only the message survives in the rethrown exception; the
			// full stack trace is in the log.
			throw new RuntimeException(ex.getMessage());
		}
	}

	@Override
	public void update(com.sap.b1wf.engine.entity.PersistentObject entity) {
		try {
			String tableName = PersistentHelper.initEntityTable(entity.getClass());
			String databaseName = PersistentHelper.initEntitySchema(entity.getClass());
			Map<String, EntityField> entityFields = PersistentHelper.initEntityFields(entity.getClass());
			// The update generator may return several statements, and they run in the order it
			// returns them.
			List<String> sqls = PersistentHelper.getSqlHelper().buildUpdateStatement(databaseName, tableName, entityFields, entity);
			String realDBName = databaseName;
			if (realDBName == null || realDBName.isEmpty()) {
				realDBName = PersistentHelper.getSchema(entity);
			}
			Company c = getDiCompanyForQuery(realDBName);
			synchronized (c) {
				RecordsetParams param = new RecordsetParams();
				Recordset recordset = c.getRecordset();
				for (String sql : sqls) {
					param.setQuery(sql);
					LogHelper.getInstance().logDebug(DiSessionFactory.class, "update", "SQL=%s\n", new Object[] { sql });
					recordset.doQuery(param);
				}
			}
		} catch (Exception ex) {
			LogHelper.getInstance().logException(ex);
			throw new RuntimeException(ex.getMessage());
		}
	}
}
