/*
 * Contract for sessions: flush, close, and a settable array of parameters.
 */
package sap.b1workflow.engine.persistence;

import sap.b1workflow.engine.persistence.session.param.SessionParam;

public interface Session {
	void flush() ;

	void close() ;

	 void setParams(SessionParam[] params);

	 SessionParam[] getParams();
}
