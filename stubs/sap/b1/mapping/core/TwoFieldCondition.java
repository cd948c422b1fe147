/*
 * Stand-in for the maker's mapping library (sap.b1.mapping.core), which is not available here.
 * Written from the engine's own calls to it.
 */
package sap.b1.mapping.core;

/**
 * Equality between the columns of two mapped Java fields, as used in a join's ON clause.
 */
public class TwoFieldCondition extends LogicalCondition {

	private Class<?> entityClass1;
	private String alias1;
	private String fieldName1;
	private Class<?> entityClass2;
	private String alias2;
	private String fieldName2;

	/**
	 * An alias may be null, which stands for the query's main table.
	 */
	public TwoFieldCondition(Class<?> entityClass1, String alias1, String fieldName1,
			Class<?> entityClass2, String alias2, String fieldName2) {
		this.entityClass1 = entityClass1;
		this.alias1 = alias1;
		this.fieldName1 = fieldName1;
		this.entityClass2 = entityClass2;
		this.alias2 = alias2;
		this.fieldName2 = fieldName2;
	}

	@Override
	public String toConditionString(String mainTableName) {
		throw new UnsupportedOperationException("SCAFFOLD");
	}

	@Override
	public String toHanaConditionString(String mainTableName) {
		throw new UnsupportedOperationException("SCAFFOLD");
	}
}
