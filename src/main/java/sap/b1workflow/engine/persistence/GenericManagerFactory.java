/*
 * Makes sessions of one fixed class by reflection: every openSession and createInstance call runs
 * the no-argument constructor and returns a new instance, and a failure becomes a RuntimeException
 * naming the class. createInstance with a type answers only for exactly the configured class, and
 * returns null for null, other classes and subclasses.
 */
package sap.b1workflow.engine.persistence;

import sap.b1workflow.engine.persistence.session.factory.SessionFactory;
import sap.b1workflow.engine.persistence.session.param.SessionParam;

public class GenericManagerFactory<T extends Session> implements
		SessionFactory<T> {

	protected Class<T> managerImplementation;

	public GenericManagerFactory(Class<T> managerImplementation) {
		this.managerImplementation = managerImplementation;
	}

	@Override
	public Class<T> getSessionType() {
		return managerImplementation;
	}

	@Override
	public T openSession(SessionParam... params) {
		T impl = null;
		try {
			impl = managerImplementation.newInstance();
			
		} catch (Exception e) {
			throw new RuntimeException(managerImplementation.getName()
					+ " Create instance failed.");
		}
		return impl;
	}

	@Override
	public Class<T> getObjectType() {
		return getSessionType();
	}

	@Override
	public T createInstance() {
		return openSession();
	}

	@Override
	public T createInstance(Class<? extends T> objectType) {
		if (objectType != null) {
			if (objectType.equals(getSessionType())) {
				return openSession();
			}
		}
		return null;
	}
}
