/*
 * Renders one WHERE predicate on an entity's column, using the alias from the field's @Field
 * annotation and the field's current value in the entity. toSqlString quotes names with square
 * brackets and toHanaString with double quotes; both otherwise take the same steps, writing a
 * non-null value as an N-prefixed quoted literal and turning a null Equal into IsNull and a null
 * NotEqual into IsNotNull.
 */
package com.sap.b1wf.engine.entity.condition;

import com.sap.b1wf.engine.entity.util.EntityField;

import java.lang.reflect.Field;

public final class FieldCondition extends Condition {

	private Field field;
	private Object entity;
	/**
	 * Defaults to Equal when the two-argument constructor is used.
	 */
	private OperatorEnum operator = OperatorEnum.Equal;

	public FieldCondition(Object entity, Field f) {
		this.field = f;
		this.entity = entity;

	}

	public FieldCondition(Object entity, Field f, OperatorEnum op) {
		this.field = f;
		this.entity = entity;
		this.operator = op;
	}

	@Override
	public String toSqlString(String schema) {

		com.sap.b1wf.engine.annotation.Field fieldAnno = field.getAnnotation(com.sap.b1wf.engine.annotation.Field.class);
		EntityField ef = new EntityField(field, fieldAnno);

		// getValue returns null both for a null field and when reflection fails, and either case
		// takes the null branch below.
		Object value = ef.getValue(entity);
		// Fields flagged isB1Datetime with a non-empty auxiliaryName are rejected with a
		// RuntimeException unless the operator is IsNull or IsNotNull or the value is null.
		if (ef.isB1Datetime()) {
			if (null != ef.auxiliaryName() && 0 < ef.auxiliaryName().length()) {
				if (operator != OperatorEnum.IsNull && operator != OperatorEnum.IsNotNull && null != value) {
					throw new RuntimeException("Unimplemented Exception");
				}
			}
		}
		StringBuilder builder = new StringBuilder();

		if (null != schema && 0 < schema.length()) {
			builder.append("[");
			builder.append(schema);
			builder.append("].");
		}

		builder.append("[");
		builder.append(ef.getAlias());
		builder.append("]");
		// For example schema "S", alias "ActId" and value "O'K" render as [S].[ActId], the
		// operator text, then N'O''K'; the literal comes from getSqlValue, so strings are cut to
		// maxLength and booleans become Y/N or 1/0.
		if ((null != value && operator != OperatorEnum.IsNull && operator != OperatorEnum.IsNotNull)) {
			builder.append(" ");
			builder.append(operator.toString());
			builder.append(" N'");
			// escape quotes inside the literal
			builder.append(String.valueOf(ef.getSqlValue(entity)).replace("'", "''"));
			builder.append("'");
		} else {
			builder.append(" ");
			if (operator == OperatorEnum.Equal) {
				builder.append(OperatorEnum.IsNull.toString());
			} else if (operator == OperatorEnum.NotEqual) {
				builder.append(OperatorEnum.IsNotNull.toString());
			} else {
				// Any other operator with a null value is appended alone, with no literal after
				// it.
				builder.append(operator.toString());
			}

		}
		return builder.toString();
	}
	
	@Override
	public String toHanaString(String schema) {

		com.sap.b1wf.engine.annotation.Field fieldAnno = field.getAnnotation(com.sap.b1wf.engine.annotation.Field.class);
		EntityField ef = new EntityField(field, fieldAnno);

		Object value = ef.getValue(entity);
		if (ef.isB1Datetime()) {
			if (null != ef.auxiliaryName() && 0 < ef.auxiliaryName().length()) {
				if (operator != OperatorEnum.IsNull && operator != OperatorEnum.IsNotNull && null != value) {
					throw new RuntimeException("Unimplemented Exception");
				}
			}
		}
		StringBuilder builder = new StringBuilder();

		if (null != schema && 0 < schema.length()) {
			builder.append("\"");
			builder.append(schema);
			builder.append("\".");
		}

		builder.append("\"");
		builder.append(ef.getAlias());
		builder.append("\"");
		if ((null != value && operator != OperatorEnum.IsNull && operator != OperatorEnum.IsNotNull)) {
			builder.append(" ");
			builder.append(operator.toString());
			builder.append(" N'");
			// escape quotes inside the literal
			builder.append(String.valueOf(ef.getSqlValue(entity)).replace("'", "''"));
			builder.append("'");
		} else {
			builder.append(" ");
			if (operator == OperatorEnum.Equal) {
				builder.append(OperatorEnum.IsNull.toString());
			} else if (operator == OperatorEnum.NotEqual) {
				builder.append(OperatorEnum.IsNotNull.toString());
			} else {
				builder.append(operator.toString());
			}

		}
		return builder.toString();
	}
}
