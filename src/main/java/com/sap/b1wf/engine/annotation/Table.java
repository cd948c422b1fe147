package com.sap.b1wf.engine.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Maps an entity class to a table.
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface Table {

	/**
	 * The table name.
	 */
	public abstract String name();

	/**
	 * The table lives in the common database, not in a company database.
	 */
	public abstract boolean common() default false;

	/**
	 * The history table removed rows are copied to, empty for none.
	 */
	public abstract String logName() default "";

	/**
	 * The history table's column numbering the copies of a row, empty for none.
	 */
	public abstract String logInstName() default "";
}
