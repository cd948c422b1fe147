/*
 * Declares the abstract query and write operations that each concrete database session factory
 * implements for sessions of type S. They come in two families: the overridden ones take
 * PersistentObject and Condition from sap.b1.mapping.core, while select, insert and update are
 * overloaded for com.sap.b1wf.engine.entity types. Only selectOneByConditions and delete have no
 * overload for the second family.
 */
package sap.b1workflow.engine.persistence.session.factory;

import java.util.List;

import sap.b1.mapping.core.Condition;
import sap.b1.mapping.core.PersistentObject;
import sap.b1workflow.engine.persistence.session.DbSession;

public abstract class DbSessionFactory<S extends DbSession> extends PersistentSessionFactory<S> {
	@Override
	public abstract <T extends PersistentObject> T selectOneByConditions(Class<T> cls, List<Condition> conditions);

	@Override
	public abstract <T extends PersistentObject> List<T> selectList(Class<T> cls, List<Condition> conditions);

	@Override
	public abstract void insert(PersistentObject entity);

	@Override
	public abstract void update(PersistentObject entity);

	@Override
	public abstract void delete(PersistentObject entity);

	public abstract <T extends com.sap.b1wf.engine.entity.PersistentObject> List<T> select(Class<T> cls,
			List<com.sap.b1wf.engine.entity.condition.Condition> conditions);

	/**
	 * Which insert or update overload runs is chosen at compile time from the argument's declared
	 * PersistentObject type.
	 */
	public abstract void insert(com.sap.b1wf.engine.entity.PersistentObject entity);

	public abstract void update(com.sap.b1wf.engine.entity.PersistentObject entity);
}
