// Stand-in for outside code: the ERP data interface's Recordset, which runs one SQL statement on
// the company's connection and reads the rows back as text. Here it runs over JDBC on the
// stand-in database. Written from its callers for this project.
package sap.businessone.diapi.service.impl;

import java.sql.Connection;
import java.util.List;

import sap.businessone.diapi.dataobject.RecordsetParams;
import sap.businessone.diapi.dataobject.impl.Field;

public class Recordset {

	protected Connection connection;

	public Recordset(Connection connection) {
		this.connection = connection;
	}

	/**
	 * Runs the query; a result set, if any, is read through read() and the field getters.
	 */
	public void doQuery(RecordsetParams params) {
		throw new UnsupportedOperationException("SCAFFOLD");
	}

	/**
	 * Moves to the next row; false when there is none.
	 */
	public boolean read() {
		throw new UnsupportedOperationException("SCAFFOLD");
	}

	public List<Field> getFields() {
		throw new UnsupportedOperationException("SCAFFOLD");
	}

	public Field getField(int index) {
		throw new UnsupportedOperationException("SCAFFOLD");
	}

	public Field getField(String columnName) {
		throw new UnsupportedOperationException("SCAFFOLD");
	}
}
