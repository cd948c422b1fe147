/*
 * Stand-in for the maker's mapping library (sap.b1.mapping.core), which is not available here.
 * Written from the engine's own calls to it.
 */
package sap.b1.mapping.core;

import java.lang.reflect.Field;

import sap.b1.mapping.core.enumeration.ComparisonOperator;

/**
 * Compares the column of one mapped Java field with a value. The column is the @FieldName of the
 * field's getter.
 */
public class FieldCondition extends LogicalCondition {

	private Class<?> entityClass;
	private String alias;
	private String fieldName;
	private ComparisonOperator operator = ComparisonOperator.Equal;
	private Object value;

	/**
	 * Equality on a field of the query's main table.
	 */
	public FieldCondition(Class<?> entityClass, String fieldName, Object value) {
		this.entityClass = entityClass;
		this.fieldName = fieldName;
		this.value = value;
	}

	/**
	 * @param alias the alias of a joined table, or null for the query's main table
	 */
	public FieldCondition(Class<?> entityClass, String alias, String fieldName,
			ComparisonOperator operator, Object value) {
		this.entityClass = entityClass;
		this.alias = alias;
		this.fieldName = fieldName;
		this.operator = operator;
		this.value = value;
	}

	/**
	 * Equality used to load sub-objects: the parent's field name is looked up on the child class.
	 */
	public FieldCondition(Field field, Object value, Class<?> targetClass) {
		this.entityClass = targetClass;
		this.fieldName = field.getName();
		this.value = value;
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
