/*
 * Keeps the company database name for a command so interceptors can read it through
 * getCompanyDbName.
 */
package com.sap.b1wf.engine.command;

public abstract class CommandBase<T> implements Command<T> {

	protected String companyDbName;
	
	public CommandBase(String companyDbName) {
		this.companyDbName = companyDbName;
	}
	
	@Override
	public String getCompanyDbName() {
		return this.companyDbName;
	}
}
