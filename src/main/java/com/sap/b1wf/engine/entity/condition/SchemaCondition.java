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

	/**
	 * A schema names the database only, so it adds no predicate.
	 */
	@Override
	public String toSqlString(String tableName) {
		return "";
	}

	@Override
	public String toHanaString(String tableName) {
		return "";
	}
}
