/*
 * Lists what a persistent session offers: insert, update and delete of single objects, selects by
 * condition lists, a max-value query and raw queries against a named database, explicit
 * transactions, and discarding its cache. Two entity and condition families sit side by side, and
 * the com.sap.b1wf types have their own select, insert and update overloads.
 */
package sap.b1workflow.engine.persistence;

import java.util.List;

import sap.b1.mapping.core.Condition;
import sap.b1.mapping.core.MappingField;
import sap.b1.mapping.core.PersistentObject;
import sap.b1workflow.engine.persistence.session.factory.PersistentSessionFactory;

public interface PersistentSession extends Session {
	void delete(PersistentObject persistentObject);

	void insert(PersistentObject persistentObject);

	void update(PersistentObject persistentObject);

	PersistentSessionFactory<? extends PersistentSession> getPersistentSessionFactory();

	<T extends PersistentObject> List<T> selectList(
			Class<T> persistentObjectType, List<Condition> conds);

	void startTransaction();

	void commitTransaction();

	void rollbackTransaction();

	void discardCache();

	boolean isInTransaction();

	<T extends PersistentObject> T selectOneByConditions(Class<T> type,
			List<Condition> list);

	Object queryMaxValue(Class<?> clazz, MappingField field, String dbName,
			boolean useBackupTable);
	Object doQuery(String dbName, String query);

	<T extends com.sap.b1wf.engine.entity.PersistentObject> List<T> select(
			Class<T> persistentObjectType,
			List<com.sap.b1wf.engine.entity.condition.Condition> conds);

	void insert(com.sap.b1wf.engine.entity.PersistentObject persistentObject);

	void update(com.sap.b1wf.engine.entity.PersistentObject persistentObject);
}
