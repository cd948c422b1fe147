/*
 * Base for session factories that also carry create, read, update, delete and single-value query
 * operations for mapping-model objects, leaving these abstract for a database-specific subclass.
 * The object-factory methods are implemented by delegating to getSessionType and openSession. Two
 * protected helpers copy only the schema conditions from a caller's condition list into another
 * list; subclasses use them when building sub-object queries so the child query stays in the same
 * schema. The class also holds an IdGenerator supplied from outside.
 */
package sap.b1workflow.engine.persistence.session.factory;

import java.util.List;

import sap.b1.mapping.core.Condition;
import sap.b1.mapping.core.PersistentObject;
import sap.b1.mapping.core.SchemaCondition;
import sap.b1.mapping.core.id.IdGenerator;
import sap.b1workflow.engine.persistence.PersistentSession;
import sap.b1workflow.engine.persistence.session.param.SessionParam;

public abstract class PersistentSessionFactory<T extends PersistentSession> implements SessionFactory<T> {
    /**
     * Not set by this class; null until setIdGenerator is called.
     */
    protected IdGenerator idGenerator;
    
    public abstract <T extends PersistentObject> T selectOneByConditions(
            Class<T> entityClass, List<Condition> conditions);

    public abstract <T extends PersistentObject> List<T> selectList(
            Class<T> entityClass, List<Condition> conditions);

    public abstract void insert(PersistentObject object);
    public abstract void update(PersistentObject object);
    public abstract void delete(PersistentObject object);
    
    public abstract Object doQuery(String dbName, String query);
    
    public abstract Class<T> getSessionType();
    public abstract T openSession(SessionParam... params);

    public Class<T> getObjectType() {
        return getSessionType();
    }

    public T createInstance() {
        return openSession();
    }

    /**
     * Uses exact class equality, so a subclass of the session type yields null rather than a
     * session.
     */
    public T createInstance(Class<? extends T> cls) {
        if ( null == cls || !cls.equals(getSessionType()) ) {
            return null;
        }
        return openSession();
    }
    
    public IdGenerator getIdGenerator() {
        return idGenerator;
    }

    public void setIdGenerator(IdGenerator idGenerator) {
        this.idGenerator = idGenerator;
    }
    
    /**
     * Adds the same condition objects, not copies, and keeps their order; for example, a source of
     * schema, field and schema conditions adds both schema conditions. A null source leaves target
     * untouched, and target must not be null.
     */
    protected void _copySchemaBetweenConditions(List<Condition> target, List<Condition> source ) {
        if ( null == source ) {
            return;
        }
        
        for ( Condition c : source ) {
            if ( c instanceof SchemaCondition ) {
                target.add(c);
            }
        }
    }
    
    /**
     * Same rule as _copySchemaBetweenConditions, for the entity-model condition types.
     */
    protected void copySchemaBetweenConditions(
            List<com.sap.b1wf.engine.entity.condition.Condition> target,
            List<com.sap.b1wf.engine.entity.condition.Condition> source) {
        if ( null == source ) {
            return;
        }

        for ( com.sap.b1wf.engine.entity.condition.Condition cond : source ) {
            if ( cond instanceof com.sap.b1wf.engine.entity.condition.SchemaCondition ) {
                target.add(cond);
            }
        }
        
        
    }
}
