/*
 * Contract for object factories that report the session type they produce and open a session from
 * optional named parameters.
 */
package sap.b1workflow.engine.persistence.session.factory;

import sap.b1workflow.engine.common.WFObjectFactory;
import sap.b1workflow.engine.persistence.Session;
import sap.b1workflow.engine.persistence.session.param.SessionParam;

public interface SessionFactory<T extends Session> extends WFObjectFactory<T> {
     
    public Class<? extends T> getSessionType();
    public T openSession(SessionParam... params);
}
