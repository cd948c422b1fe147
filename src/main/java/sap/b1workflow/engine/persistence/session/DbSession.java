/*
 * Implements a database-backed persistence session on top of a DbSessionFactory and adds an
 * identity cache, so each class and id maps to one object within the session. Two entity families
 * are served in parallel: sap.b1.mapping.core objects are cached in cachedObjs by getId, and
 * com.sap.b1wf.engine.entity objects are cached in cachedObjects by getIdentity. A read flushes
 * pending changes, loads rows through the factory, and swaps each row for the instance already
 * cached under its id. A write goes to the factory first, then to every message dispatch of the
 * process engine configuration, and finally refreshes the cache. Reads and writes hold the single
 * mutex, which guards both caches.
 */
package sap.b1workflow.engine.persistence.session;

import com.sap.b1wf.engine.entity.util.PersistentHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sap.b1.log.LogHelper;
import sap.b1.mapping.core.Condition;
import sap.b1.mapping.core.MappingField;
import sap.b1.mapping.core.PersistentObject;
import sap.b1workflow.engine.bpmn.behavior.OperationTypeEnum;
import sap.b1workflow.engine.context.Context;
import sap.b1workflow.engine.msg.MessageDispatch;
import sap.b1workflow.engine.persistence.CachedObject;
import sap.b1workflow.engine.persistence.PersistentSession;
import sap.b1workflow.engine.persistence.session.factory.DbSessionFactory;
import sap.b1workflow.engine.persistence.session.factory.PersistentSessionFactory;
import sap.b1workflow.engine.persistence.session.param.SessionParam;

public abstract class DbSession implements PersistentSession {

	@Override
	public void setParams(SessionParam[] params) {
		this.params = params;
	}

	@Override
	public SessionParam[] getParams() {
		return params;
	}
	
	/**
	 * Maps class to id to cached entry for the mapping-core family. Each entry keeps the object
	 * plus a snapshot of its state, which getUpdatedObjects compares to find changes. Keys are
	 * runtime classes, so an entry is found only under the object's exact class.
	 */
	protected Map<Class<?>, Map<String, CachedObject<?>>>	cachedObjs	= new HashMap<Class<?>, Map<String, CachedObject<?>>>();
	/**
	 * The no-argument constructor leaves this null. The read and write methods call it without a
	 * null check, so it must be set before they run.
	 */
	protected DbSessionFactory<?>								dbSessionFactory;
	private SessionParam[]params = null;
	
	public DbSession() {
		this.dbSessionFactory = null;
	}
	
	public DbSession(final DbSessionFactory<?> dbSessionFactory) {
		this.dbSessionFactory = dbSessionFactory;
	}
	
	@Override
	public <T extends PersistentObject> T selectOneByConditions(final Class<T> entityClass, final List<Condition> conditions) {
		synchronized (mutex) {
			// Flushing first writes pending in-memory changes so the query sees them. A null
			// result is returned as is; a found row is replaced by the cached instance with the
			// same id when there is one.
			flush();
			T persistentObject = dbSessionFactory.selectOneByConditions(entityClass, conditions);
			if (persistentObject == null) {
				return null;
			}
			return cacheFilter(persistentObject);
		}
		
	}
	
	@Override
	public Object queryMaxValue(final Class<?> entityClass,final MappingField fld, final String dbName,
			final boolean useBackupTable) {
		String sql = null;
		if(!useBackupTable){
			sql = PersistentHelper.getSqlHelper().buildSelectMaxStatement(entityClass, fld, dbName, null);
		} else{
			// With the backup table, a null or blank name from initBackupTable ends the call with
			// null before any SQL is built. Otherwise the result is whatever doQuery returns for
			// the max statement.
			final String strBackupTable = PersistentHelper.initBackupTable(entityClass);
			if((null == strBackupTable) || strBackupTable.trim().isEmpty()){
				return null;
			}
			sql = PersistentHelper.getSqlHelper().buildSelectMaxStatement(entityClass, fld, dbName, strBackupTable);
		}

		if (null == sql) {
			return null;
		}

		return doQuery(dbName, sql);
	}

	@Override
	public void discardCache() {
		synchronized (mutex) {
			// Both caches are emptied. Changes not yet flushed are no longer tracked, so a later
			// flush will not write them.
			cachedObjs.clear();
			cachedObjects.clear();
		}
	}

	public List<PersistentObject> getUpdatedObjects() {
		synchronized (mutex) {
			List<PersistentObject> updatedObjects = new ArrayList<PersistentObject>();

			// Only cachedObjs is scanned, so entities cached in cachedObjects never appear in this
			// list.
			for (Class<?> clazz : cachedObjs.keySet()) {
				Map<String, CachedObject<?>> classCache = cachedObjs.get(clazz);
				for (CachedObject<?> cachedObject : classCache.values()) {
					PersistentObject persistentObject = cachedObject.getPersistentObject();
					Object originalState = cachedObject.getPersistentObjectState();
					// An object is reported when it is forced or when its current state no longer
					// equals the snapshot taken when it was cached. For example, an entity loaded
					// by selectList and then edited in memory is returned here at the next flush.
					if (persistentObject.isForceUpdate()
							|| !originalState.equals(CachedObject.getPersistentState(persistentObject))) {
						updatedObjects.add(persistentObject);
					}
				}
			}
			return updatedObjects;
		}
		
	}

	@Override
	public void close() {
		// close flushes and then empties cachedObjs only; cachedObjects keeps its entries.
		flush();
		cachedObjs.clear();
	}
	
	@Override
	public <T extends PersistentObject> List<T> selectList(final Class<T> entityClass, final List<Condition> conditions) {
		synchronized (mutex) {
			flush();
			List<T> loadedObjects = dbSessionFactory.selectList(entityClass, conditions);
			return filterLoadedObjects(loadedObjects);
		}
		
	}

	@Override
	public void flush() {
		synchronized (mutex) {
			List<PersistentObject> updatedObjects = getUpdatedObjects();
			// flushUpdate re-caches each object with a fresh snapshot, so it no longer compares as
			// changed. forceUpdate is not cleared here, so a forced object is written again on
			// every flush until update clears the flag.
			flushUpdates(updatedObjects);
		}
		
	}
	
	protected void flushUpdates(final List<PersistentObject> updatedObjects) {
		synchronized (mutex) {
			for (PersistentObject updatedObject : updatedObjects) {
				flushUpdate(updatedObject);
			}
		}
		
	}

	@Override
	public void insert(final PersistentObject persistentObject) {
		synchronized (mutex) {
			// An id is generated only when the object has none and the factory offers a generator.
			// Otherwise the object is inserted with its id as is, which may still be null.
			if((persistentObject.getId() == null) && (null != dbSessionFactory.getIdGenerator())){
				final String id = dbSessionFactory.getIdGenerator().getNextId(persistentObject.getClass());
				persistentObject.setId(id);
			}

			LogHelper.getInstance().logInfo(DbSession.class,"insert", "inserting: " + persistentObject.getClass().getName());
			dbSessionFactory.insert(persistentObject);
			// If an object with this id is already cached, that object stays cached and the
			// inserted instance is not. The returned value is ignored.
			cacheFilter(persistentObject);
			processDispatches(persistentObject, OperationTypeEnum.INSERT);
		}
		
	}

	@Override
	public Object doQuery(String dbName, String query) {
		synchronized (mutex) {
			return dbSessionFactory.doQuery(dbName, query);
		}
	}

	@Override
	public void delete(final PersistentObject persistentObject) {
		synchronized (mutex) {
			LogHelper.getInstance().logInfo(DbSession.class,"delete", "deleting: %s, which id is: %s, factory=%s", 
					persistentObject.getClass().getName(), persistentObject.getId(), 
					dbSessionFactory == null ? null : dbSessionFactory.getClass().getName());
			// The steps run in order: database delete, then DELETE dispatch, then removal of the
			// cache entry.
			dbSessionFactory.delete(persistentObject);
			processDispatches(persistentObject, OperationTypeEnum.DELETE);
			cacheRemoveIfExist(persistentObject.getClass(), persistentObject.getId());			
		}		

	}

	@Override
	public void update(final PersistentObject persistentObject) {
		synchronized (mutex) {
			// The object is written at once instead of at the next flush. Clearing forceUpdate
			// afterwards, together with the fresh snapshot from flushUpdate, keeps flush from
			// writing it again.
			flushUpdate(persistentObject);
			persistentObject.setForceUpdate(false);
		}
		
	}
	
	/**
	 * Any entry with the same class and id is replaced, so the later call wins. Every call in this
	 * class passes storeState true.
	 */
	protected <T extends PersistentObject> CachedObject<T> cachePut(final T persistentObject, final boolean storeState) {
		synchronized (mutex) {
			Map<String, CachedObject<?>> classCache = cachedObjs.get(persistentObject.getClass());
			if (classCache == null) {
				classCache = new HashMap<String, CachedObject<?>>();
				cachedObjs.put(persistentObject.getClass(), classCache);
			}
			
			final CachedObject<T> cachedObject = new CachedObject<T>(persistentObject, storeState);
			classCache.put(persistentObject.getId(), cachedObject);
			return cachedObject;
		}
		
	}
	
	/**
	 * Both callers in this class hold the mutex. The write happens before the UPDATE dispatch, and
	 * the object is then cached even if it was not cached before.
	 */
	protected void flushUpdate(final PersistentObject updatedObject) {
		LogHelper.getInstance().logInfo(DbSession.class, "flushUpdate", "updating " + updatedObject.getClass().getName());
		dbSessionFactory.update(updatedObject);
		processDispatches(updatedObject, OperationTypeEnum.UPDATE);
		cachePut(updatedObject, true);	
	}
	
	protected void processDispatches( final PersistentObject persistentObject, final OperationTypeEnum operationType) {
		synchronized (mutex) {
			// This is a no-op when there is no process engine configuration or no dispatches.
			// Otherwise each dispatch, in list order, receives the current command context, which
			// may be null.
			if (null == Context.getProcessEngineConfiguration()) {
				return;
			}
			
			List<MessageDispatch<?>> dispatches = Context.getProcessEngineConfiguration().getMessageDispatches();
			if (null == dispatches || dispatches.isEmpty()) {
				return;
			}
			
			for (MessageDispatch<?> messageDispatch : dispatches) {
				messageDispatch.dispatch(Context.getCommandContext(), persistentObject, operationType);
			}
		}
		
	}
	
	@SuppressWarnings("unchecked")
	protected <T extends PersistentObject> T cacheFilter(final T persistentObject) {
		synchronized (mutex) {
			// The first instance cached for a class and id wins. For example, if selectList loads
			// id X while an edited X sits in the cache, the cached X is returned and the loaded
			// copy with its database values is discarded.
			final T cachedPersistentObject = (T) cacheGet(persistentObject.getClass(), persistentObject.getId());
			if (cachedPersistentObject != null) {
				return cachedPersistentObject;
			}
			cachePut(persistentObject, true);
			return persistentObject;
		}
		
	}
	
	@SuppressWarnings("unchecked")
	protected <T extends PersistentObject> T cacheGet(final Class<T> entityClass, final String id) {
		synchronized (mutex) {
			CachedObject<?> cachedObject = null;

			Map<String, CachedObject<?>> classCache = cachedObjs.get(entityClass);
			if (classCache != null) {
				cachedObject = classCache.get(id);
			}
			if (cachedObject != null) {
				return (T) cachedObject.getPersistentObject();
			} else {
				return null;
			}
		}
		
	}
	
	@SuppressWarnings({ "unchecked", "rawtypes" })
	protected <T extends PersistentObject> void cacheRemoveIfExist(final Class<T> entityClz, final String id) {
		synchronized (mutex) {
			final Map classCache = cachedObjs.get(entityClz);
			// Removing an id that is not cached does nothing.
			if ((classCache != null) && classCache.containsKey(id)) {
				classCache.remove(id);
			}
		}
		
	}	
	
	@SuppressWarnings("unchecked")
	protected <T extends PersistentObject> List<T> filterLoadedObjects(final List<T> loadedObjects) {
		synchronized (mutex) {
			// An empty list is returned as the same list object. Otherwise a new list keeps the
			// loaded order, with cached instances swapped in.
			if (loadedObjects.isEmpty()) {
				return loadedObjects;
			}
			
			if (!PersistentObject.class.isAssignableFrom(loadedObjects.get(0).getClass())) {
				// non persistent object
				return loadedObjects;
			}
			
			List<T> filteredObjects = new ArrayList<T>(loadedObjects.size());
			for (PersistentObject loadedObject : loadedObjects) {
				T cachedPersistentObject = (T) cacheFilter(loadedObject);
				filteredObjects.add(cachedPersistentObject);
			}
			return filteredObjects;
		}
		
	}

	@Override
	public PersistentSessionFactory<?> getPersistentSessionFactory(){
		return dbSessionFactory;
	}

	/**
	 * The single lock for both caches and for all session work. It is final, so every thread
	 * synchronizes on the same object.
	 */
	protected final Object																									mutex				= new Object();
	/**
	 * Identity cache for the com.sap.b1wf.engine.entity family, keyed by class and getIdentity. It
	 * mirrors cachedObjs but is not scanned by getUpdatedObjects.
	 */
	protected Map<Class<?>, Map<String, com.sap.b1wf.engine.entity.CachedObject<?>>>				cachedObjects	= new HashMap<Class<?>, Map<String, com.sap.b1wf.engine.entity.CachedObject<?>>>();	

	@Override
	public <T extends com.sap.b1wf.engine.entity.PersistentObject> List<T> select(final Class<T> entityClz,final List<com.sap.b1wf.engine.entity.condition.Condition> conditions) {
		synchronized (mutex) {
			// Same flush, load and de-duplicate steps as selectList, for the other entity family.
			// The flush covers only cachedObjs.
			flush();
			List<T> entities = dbSessionFactory.select(entityClz, conditions);
			return filterEntities(entities);
		}
		
	}

	protected <T extends com.sap.b1wf.engine.entity.PersistentObject> List<T> filterEntities(final List<T> entities) {
		synchronized (mutex) {
			// A null or empty list is returned unchanged.
			if ((null == entities) || entities.isEmpty()) {
				return entities;
			}

			if (!com.sap.b1wf.engine.entity.PersistentObject.class.isAssignableFrom(entities.get(0).getClass())) {
				// non persistent object
				return entities;
			}			

			List<T> filteredEntities = new ArrayList<T>(entities.size());

			for (T entity : entities) {
				T cachedPersistentObject = cacheFilter(entity);
				filteredEntities.add(cachedPersistentObject);
			}
			return filteredEntities;
		}
		
	}

	@SuppressWarnings("unchecked")
	protected <T extends com.sap.b1wf.engine.entity.PersistentObject> T cacheFilter(final T entity) {
		synchronized (mutex) {
			// Looks up by getIdentity in cachedObjects. As in the other cacheFilter, an instance
			// that is already cached wins over the given one.
			final T cachedObject = (T) _cacheGet(entity.getClass(), entity.getIdentity());
			if (cachedObject != null) {
				return cachedObject;
			}
			cachePut(entity, true);
			return entity;
		}
		
	}
	
	@SuppressWarnings("unchecked")
	protected <T extends com.sap.b1wf.engine.entity.PersistentObject> T _cacheGet(final Class<T> entityClz, final String id) {
		synchronized (mutex) {
			com.sap.b1wf.engine.entity.CachedObject<?> cachedObject = null;

			Map<String, com.sap.b1wf.engine.entity.CachedObject<?>> classCache = cachedObjects.get(entityClz);
			if (classCache != null) {
				cachedObject = classCache.get(id);
			}
			if (cachedObject != null) {
				return (T) cachedObject.getPersistentObject();
			} else {
				return null;
			}
		}
		
	}	

	protected <T extends com.sap.b1wf.engine.entity.PersistentObject> com.sap.b1wf.engine.entity.CachedObject<T> cachePut(final T entity, final boolean storeState) {
		synchronized (mutex) {
			Map<String, com.sap.b1wf.engine.entity.CachedObject<?>> classCache = cachedObjects.get(entity.getClass());
			if (classCache == null) {
				classCache = new HashMap<String, com.sap.b1wf.engine.entity.CachedObject<?>>();
				cachedObjects.put(entity.getClass(), classCache);
			}
			final com.sap.b1wf.engine.entity.CachedObject<T> cachedObject = new com.sap.b1wf.engine.entity.CachedObject<T>(entity, storeState);
			classCache.put(entity.getIdentity(), cachedObject);
			return cachedObject;
		}
		
	}

	@Override
	public void insert(final com.sap.b1wf.engine.entity.PersistentObject entity) {
		synchronized (mutex) {
			if((null != entity.getIdentity() && !entity.getIdentity().isEmpty()) || (null != dbSessionFactory.getIdGenerator())){

			}

			// No id is assigned for this family. The entity reaches the factory with the identity
			// it already has, is cached under that identity unless it is cached already, and is
			// dispatched as INSERT.
			LogHelper.getInstance().logInfo(DbSession.class,"insert", "inserting: " + entity.getClass().getName());
			dbSessionFactory.insert(entity);
			cacheFilter(entity);
			processDispatches(entity, OperationTypeEnum.INSERT);
		}
		
	}

	protected void processDispatches( final com.sap.b1wf.engine.entity.PersistentObject entity, final OperationTypeEnum operationType) {
		synchronized (mutex) {
			if (null == Context.getProcessEngineConfiguration()) {
				return;
			}
			List<MessageDispatch<?>> dispatches = Context.getProcessEngineConfiguration().getMessageDispatches();
			if (null == dispatches || dispatches.isEmpty()) {
				return;
			}

			for (MessageDispatch<?> messageDispatch : dispatches) {
				messageDispatch.dispatch(Context.getCommandContext(), entity, operationType);
			}			
		}

	}

	@Override
	public void update(com.sap.b1wf.engine.entity.PersistentObject entity) {
		synchronized (mutex) {
			// Written at once with the flag cleared afterwards, as in the mapping-core update.
			flushUpdate(entity);
			entity.setForceUpdate(false);
		}
		
	}

	protected void flushUpdate(final com.sap.b1wf.engine.entity.PersistentObject entity) {
		LogHelper.getInstance().logInfo(DbSession.class, "flushUpdate", "updating " + entity.getClass().getName());
		dbSessionFactory.update(entity);
		processDispatches(entity, OperationTypeEnum.UPDATE);
		// Re-caching with a fresh snapshot replaces any entry under the same identity, and adds
		// one if there was none.
		cachePut(entity, true);		
	}
}
