package com.sap.b1wf.engine.entity.condition;

/**
 * Names the database (schema) a query runs in.
 */
public class SchemaCondition extends Condition {

	private String schema;

	public SchemaCondition(String schema) {
		this.schema = schema;
	}

	public String getSchema() {
		return schema;
	}

	@Override
	public String toSqlString(String tableName) {
		throw new UnsupportedOperationException("SCAFFOLD");
	}

	@Override
	public String toHanaString(String tableName) {
		throw new UnsupportedOperationException("SCAFFOLD");
	}
}
