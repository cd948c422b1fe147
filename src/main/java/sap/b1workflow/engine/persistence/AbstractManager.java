/*
 * Base for managers that are themselves sessions: they reach other sessions and the default
 * persistent session through the command context, keep the params set on them, and treat flush and
 * close as no-ops until a subclass overrides them.
 */
package sap.b1workflow.engine.persistence;

import sap.b1workflow.engine.context.Context;
import sap.b1workflow.engine.persistence.session.param.SessionParam;

public abstract class AbstractManager implements Session {

	private SessionParam[] params = null;

	public AbstractManager() {
		super();
	}

	protected <T extends Session> T getSession(Class<T> sessionClass) {

		return Context.getCommandContext().getSession(sessionClass);
	}

	protected PersistentSession getPersistentSession() {
		return Context.getCommandContext().getDefaultPersistentSession();
	}
	
	@Override
	public void flush() {
		
		
	}
	
	@Override
	public void close() {
		
		
	}

	@Override
	public void setParams(SessionParam[] params) {
		this.params = params;
	}

	@Override
	public SessionParam[] getParams() {
		return this.params;
	}
}
