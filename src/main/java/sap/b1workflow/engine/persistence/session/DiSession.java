/*
 * Runs session transactions through a DI API Company that is looked up again on every call from
 * the company name in the current Context, so transaction state is read from that Company and not
 * kept in this session. Each transaction method calls the inherited flush or discardCache first,
 * then starts, ends or checks the transaction on the Company.
 */
package sap.b1workflow.engine.persistence.session;

import com.sap.b1wf.interop.diapi.Company;

import sap.b1workflow.engine.context.Context;
import sap.b1workflow.engine.persistence.session.factory.DiSessionFactory;
import sap.businessone.diapi.remote.BoWfTransOpt;

public class DiSession extends DbSession {
	public DiSession(DiSessionFactory diSessionFactory) {
		dbSessionFactory = diSessionFactory;
	}

	public Company getCompany() {
		return DiSessionFactory.getDiCompanyForQuery(Context.getCompanyName());
	}

	@Override
	public void startTransaction() {
		// have to flush first
		if (!isInTransaction()) {
			flush();
		}
		getCompany().startTransaction();
	}

	@Override
	public void commitTransaction() {
		if (isInTransaction()) {
			flush();
		}
		try {
			getCompany().endTransaction(BoWfTransOpt.WF_COMMIT);
		} catch (Exception ex) {
			// The cache is discarded before the failure is rethrown unchecked.
			discardCache();
			throw new RuntimeException(ex);
		}
	}

	@Override
	public void rollbackTransaction() {
		try {
			if (isInTransaction()) {
				discardCache();
				getCompany().endTransaction(BoWfTransOpt.WF_ROLL_BACK);
			}
		} catch (Throwable e) {

		}
	}

	@Override
	public boolean isInTransaction() {
		return getCompany().isInTransaction();
	}

}
