/*
 * Hands out a new IdManager on each openSession by reflectively instantiating the configured
 * implementation class, DbIdManager until setImplementation replaces it; the factory-style methods
 * all delegate to openSession.
 */
package sap.b1workflow.engine.persistence.session.factory;

import sap.b1workflow.engine.persistence.manager.DbIdManager;
import sap.b1workflow.engine.persistence.manager.IdManager;
import sap.b1workflow.engine.persistence.session.param.SessionParam;

public class IdManagerSessionFactory implements SessionFactory<IdManager> {

    protected Class<? extends IdManager> managerImplementation = DbIdManager.class;

    public Class<? extends IdManager> getSessionType() {
        return IdManager.class;
    }

    public IdManager openSession(SessionParam... params) {
        try {
            // Needs an accessible no-argument constructor; the params are ignored.
            return managerImplementation.newInstance();
        } catch (Exception e) {
            // The cause is dropped, and the message names only the class that failed to
            // instantiate.
            throw new RuntimeException(managerImplementation.getName() + " Create instance failed.");
        }
    }

    public void setImplementation(Class<? extends IdManager> impl) {
        managerImplementation = impl;
    }

    public Class<? extends IdManager> getObjectType() {
        return this.getSessionType();
    }

    public IdManager createInstance() {
        return openSession();
    }

    public IdManager createInstance(Class<? extends IdManager> cls) {
        // Only an exact match with IdManager.class passes, so asking for DbIdManager.class returns
        // null even though it is the default implementation.
        if (cls == null || !cls.equals(getSessionType())) {
            return null;
        }
        return openSession();
    }

}
