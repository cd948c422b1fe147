/*
 * Stand-in for the maker's mapping library (sap.b1.mapping.core), which is not available here.
 * Written from the engine's own calls to it.
 */
package sap.b1.mapping.core.enumeration;

/**
 * Comparison of a FieldCondition; toString gives the SQL operator.
 */
public enum ComparisonOperator {
	Equal("="),
	NotEqual("<>"),
	GreaterOrEqual(">=");

	private final String sql;

	ComparisonOperator(String sql) {
		this.sql = sql;
	}

	@Override
	public String toString() {
		return sql;
	}
}
