// Stand-in for outside code: one column of a Recordset row in the ERP data interface (name and
// value as text), written from its callers for this project.
package sap.businessone.diapi.dataobject.impl;

public class Field {

	protected String columnName;
	protected String columnValue;

	public Field(String columnName, String columnValue) {
		this.columnName = columnName;
		this.columnValue = columnValue;
	}

	public String getColumnName() {
		return columnName;
	}

	public String getColumnValue() {
		return columnValue;
	}
}
