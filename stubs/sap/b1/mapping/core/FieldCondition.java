/*
 * Stand-in for the maker's mapping library (sap.b1.mapping.core), which is not available here.
 * Written from the engine's own calls to it.
 */
package sap.b1.mapping.core;

import java.lang.reflect.Field;

import sap.b1.mapping.core.enumeration.ComparisonOperator;
import sap.b1.mapping.core.util.FieldManager;

/**
 * Compares the column of one mapped Java field with a value. The column is the @FieldName of the
 * field's getter.
 */
public class FieldCondition extends LogicalCondition {

	private MappingField field;
	private String alias;
	private ComparisonOperator operator = ComparisonOperator.Equal;
	private Object value;

	/**
	 * Equality on a field of the query's main table.
	 */
	public FieldCondition(Class<?> entityClass, String fieldName, Object value) {
		this.field = MappingField.forJavaField(entityClass, fieldName);
		this.value = value;
	}

	/**
	 * @param alias the alias of a joined table, or null for the query's main table
	 */
	public FieldCondition(Class<?> entityClass, String alias, String fieldName,
			ComparisonOperator operator, Object value) {
		this.field = MappingField.forJavaField(entityClass, fieldName);
		this.alias = alias;
		this.operator = operator;
		this.value = value;
	}

	/**
	 * Equality used to load sub-objects: the parent's field name is looked up on the child class.
	 */
	public FieldCondition(Field field, Object value, Class<?> targetClass) {
		this.field = MappingField.forJavaField(targetClass, field.getName());
		this.value = value;
	}

	/**
	 * [table or alias].[column] op N'value', the value converted as FieldManager writes it; a null
	 * value gives IS NULL for Equal and IS NOT NULL for NotEqual.
	 */
	@Override
	public String toConditionString(String mainTableName) {
		return render(column(mainTableName, alias, field, false));
	}

	@Override
	public String toHanaConditionString(String mainTableName) {
		return render(column(mainTableName, alias, field, true));
	}

	private String render(String column) {
		if (null == value) {
			if (ComparisonOperator.Equal == operator) {
				return column + " IS NULL";
			} else if (ComparisonOperator.NotEqual == operator) {
				return column + " IS NOT NULL";
			}
			return column + " " + operator + " NULL";
		}
		return column + " " + operator + " N'"
				+ FieldManager.escapeSqlString(FieldManager.convertFieldValueForSql(field, value)) + "'";
	}
}
