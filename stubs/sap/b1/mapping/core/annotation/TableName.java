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
 * Maps a persistent class to a table.
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface TableName {

	String tableName();

	/**
	 * The table lives in the common database, not in a company database.
	 */
	boolean useCommonDB() default false;

	/**
	 * The history table deleted rows are copied to, or "" for none.
	 */
	String hisTableName() default "";

	/**
	 * The history table's column numbering the copies of a row, or "" for none.
	 */
	String logInstanceFieldName() default "";

	/**
	 * The rows are children of another table's rows.
	 */
	boolean isChildTable() default false;
}
