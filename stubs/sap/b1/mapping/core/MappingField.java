/*
 * Stand-in for the maker's mapping library (sap.b1.mapping.core), which is not available here.
 * Written from the engine's own calls to it.
 */
package sap.b1.mapping.core;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * One mapped column of a persistent class: a getter carrying @FieldName, and its setter.
 */
public class MappingField {

	private Method getter;
	private Field field;
	private Class<?> ownerClass;

	/**
	 * @param getter a getter carrying @FieldName
	 * @param ownerClass the persistent class the column is read for
	 */
	public MappingField(Method getter, Class<?> ownerClass) throws NoSuchFieldException {
		this.getter = getter;
		this.ownerClass = ownerClass;
	}

	/**
	 * @param field a Java field whose getter (getX or isX) carries @FieldName
	 * @param ownerClass the persistent class the column is read for
	 */
	public MappingField(Field field, Class<?> ownerClass) throws NoSuchFieldException {
		this.field = field;
		this.ownerClass = ownerClass;
	}

	/**
	 * The name that identifies this field in a map of the class's fields.
	 */
	public String getFieldName() {
		throw new UnsupportedOperationException("SCAFFOLD");
	}

	/**
	 * The column name.
	 */
	public String getFieldAlias() {
		throw new UnsupportedOperationException("SCAFFOLD");
	}

	public boolean isReadable() {
		throw new UnsupportedOperationException("SCAFFOLD");
	}

	public boolean isKey() {
		throw new UnsupportedOperationException("SCAFFOLD");
	}

	public boolean isB1DateTime() {
		throw new UnsupportedOperationException("SCAFFOLD");
	}

	/**
	 * The column holding the time of day of an ERP date, or null when there is none.
	 */
	public String getAuxiliaryFieldAlias() {
		throw new UnsupportedOperationException("SCAFFOLD");
	}

	public boolean isLastUpdate() {
		throw new UnsupportedOperationException("SCAFFOLD");
	}

	public boolean isVersionColumn() {
		throw new UnsupportedOperationException("SCAFFOLD");
	}

	/**
	 * The SQL expression inserted instead of a value, or null when there is none.
	 */
	public String getInsertValueExpression() {
		throw new UnsupportedOperationException("SCAFFOLD");
	}

	/**
	 * The setter paired with the getter (getX or isX gives setX), made accessible.
	 */
	public Method getSetter() {
		throw new UnsupportedOperationException("SCAFFOLD");
	}
}
