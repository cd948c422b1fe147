/*
 * Stand-in for the maker's mapping library (sap.b1.mapping.core), which is not available here.
 * Written from the engine's own calls to it.
 */
package sap.b1.mapping.core;

/**
 * Names the database (schema) a query runs in. It adds nothing to the WHERE clause.
 */
public class SchemaCondition extends Condition {

	private String schemaName;

	public SchemaCondition(String schemaName) {
		this.schemaName = schemaName;
	}

	public String getSchemaName() {
		return schemaName;
	}
}
