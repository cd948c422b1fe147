// Stand-in for outside code: the ERP data interface's Recordset, which runs one SQL statement on
// the company's connection and reads the rows back as text. Here it runs over JDBC on the
// stand-in database. Written from its callers for this project.
package sap.businessone.diapi.service.impl;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import sap.businessone.diapi.dataobject.RecordsetParams;
import sap.businessone.diapi.dataobject.impl.Field;

public class Recordset {

	protected Connection connection;
	protected Iterator<List<Field>> rows;
	protected List<Field> current;

	public Recordset(Connection connection) {
		this.connection = connection;
	}

	/**
	 * Runs the query; a result set, if any, is read through read() and the field getters.
	 */
	public void doQuery(RecordsetParams params) throws SQLException {
		List<List<Field>> result = new ArrayList<List<Field>>();
		current = null;
		try (Statement stmt = connection.createStatement()) {
			if (stmt.execute(params.getQuery())) {
				try (ResultSet rs = stmt.getResultSet()) {
					ResultSetMetaData meta = rs.getMetaData();
					while (rs.next()) {
						List<Field> row = new ArrayList<Field>();
						for (int i = 1; i <= meta.getColumnCount(); i++) {
							row.add(new Field(meta.getColumnLabel(i), rs.getString(i)));
						}
						result.add(row);
					}
				}
			}
		}
		rows = result.iterator();
	}

	/**
	 * Moves to the next row; false when there is none.
	 */
	public boolean read() {
		if (rows == null || !rows.hasNext()) {
			current = null;
			return false;
		}
		current = rows.next();
		return true;
	}

	public List<Field> getFields() {
		return current;
	}

	public Field getField(int index) {
		return current.get(index);
	}

	public Field getField(String columnName) {
		for (Field f : current) {
			if (f.getColumnName().equalsIgnoreCase(columnName)) {
				return f;
			}
		}
		return null;
	}
}
