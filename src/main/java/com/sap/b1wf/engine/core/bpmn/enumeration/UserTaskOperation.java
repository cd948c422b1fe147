package com.sap.b1wf.engine.core.bpmn.enumeration;

import sap.b1workflow.engine.enumeration.B1TransTypeEnum;

/**
 * Operation a user task performs on its ERP object; the work list stores it in
 * OWLS.Operation.
 */
public enum UserTaskOperation {
	/**
	 * Add, Delete and Update take the ERP's transaction codes; Select and Approve have none
	 * there, so they get codes of their own.
	 */
	Add(B1TransTypeEnum.ADD.toString()),
	Delete(B1TransTypeEnum.DELETE.toString()),
	Select("S"),
	Update(B1TransTypeEnum.UPDATE.toString()),
	Approve("P");

	final String id;

	UserTaskOperation(String id) {
		this.id = id;
	}

	/**
	 * Yields the one-letter code stored in the database, e.g. Add gives A.
	 */
	@Override
	public String toString() {
		return id;
	}
}
