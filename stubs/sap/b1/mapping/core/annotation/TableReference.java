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
 * Marks a getter returning child objects stored in another table.
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface TableReference {

	boolean isList();

	Class<?> SubObjectType();

	/**
	 * "parentField==>childField" pairs, separated by commas, that link the child rows.
	 */
	String DBFieldMapping();
}
