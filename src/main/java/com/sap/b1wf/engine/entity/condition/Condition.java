package com.sap.b1wf.engine.entity.condition;

/**
 * A query condition of the entity mapping.
 */
public abstract class Condition {

	/**
	 * Renders the condition in the SQL Server dialect (bracketed names).
	 */
	public abstract String toSqlString(String tableName);

	/**
	 * Renders the condition in the HANA dialect (double-quoted names).
	 */
	public abstract String toHanaString(String tableName);
}
