/*
 * Stand-in for the maker's mapping library (sap.b1.mapping.core), which is not available here.
 * Written from the engine's own calls to it.
 */
package sap.b1.mapping.core.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Maps a getter to a column.
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface FieldName {

	/**
	 * The column name.
	 */
	String fieldName();

	boolean isKey() default false;

	/**
	 * Longer text is cut to this length when written.
	 */
	int maxLength() default 250;

	/**
	 * An ERP date: the date goes in this column, the time of day (HHmm) in auxiliaryFieldName.
	 */
	boolean isB1DateTime() default false;

	String auxiliaryFieldName() default "";

	/**
	 * Written with the current time on every update.
	 */
	boolean isLastUpdate() default false;

	/**
	 * Raised by one on every update.
	 */
	boolean isVersionColumn() default false;

	/**
	 * Whether the column is read back from the database.
	 */
	boolean isReadable() default true;

	/**
	 * SQL expression inserted instead of the value.
	 */
	String insertValueExpression() default "";
}
