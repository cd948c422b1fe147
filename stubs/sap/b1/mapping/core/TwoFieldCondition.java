/*
 * Stand-in for the maker's mapping library (sap.b1.mapping.core), which is not available here.
 * Written from the engine's own calls to it.
 */
package sap.b1.mapping.core;

/**
 * Equality between the columns of two mapped Java fields, as used in a join's ON clause.
 */
public class TwoFieldCondition extends LogicalCondition {

	private MappingField field1;
	private String alias1;
	private MappingField field2;
	private String alias2;

	/**
	 * An alias may be null, which stands for the query's main table.
	 */
	public TwoFieldCondition(Class<?> entityClass1, String alias1, String fieldName1,
			Class<?> entityClass2, String alias2, String fieldName2) {
		this.field1 = MappingField.forJavaField(entityClass1, fieldName1);
		this.alias1 = alias1;
		this.field2 = MappingField.forJavaField(entityClass2, fieldName2);
		this.alias2 = alias2;
	}

	/**
	 * [table or alias1].[column1] = [table or alias2].[column2]
	 */
	@Override
	public String toConditionString(String mainTableName) {
		return column(mainTableName, alias1, field1, false) + " = " + column(mainTableName, alias2, field2, false);
	}

	@Override
	public String toHanaConditionString(String mainTableName) {
		return column(mainTableName, alias1, field1, true) + " = " + column(mainTableName, alias2, field2, true);
	}
}
