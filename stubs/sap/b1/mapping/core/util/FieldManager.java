/*
 * Stand-in for the maker's mapping library (sap.b1.mapping.core), which is not available here.
 * Written from the engine's own calls to it.
 */
package sap.b1.mapping.core.util;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;

import sap.b1.mapping.core.MappingField;

/**
 * Converts the values of mapped fields between Java and SQL.
 */
public final class FieldManager {

	private FieldManager() {
	}

	/**
	 * Reads the field through its getter and converts it as convertFieldValueForSql does.
	 */
	public static Object getFieldValueForSql(MappingField field, Object instance) {
		throw new UnsupportedOperationException("SCAFFOLD");
	}

	/**
	 * Reads the field through its getter, unconverted.
	 */
	public static Object getFieldRawValue(MappingField field, Object instance) {
		throw new UnsupportedOperationException("SCAFFOLD");
	}

	/**
	 * Converts a Java value to the form written to the column (dates to text, booleans to flags,
	 * enums and bytes to text, text cut to maxLength).
	 */
	public static Object convertFieldValueForSql(MappingField field, Object rawValue) {
		throw new UnsupportedOperationException("SCAFFOLD");
	}

	/**
	 * The value's text with every single quote doubled.
	 */
	public static String escapeSqlString(Object value) {
		throw new UnsupportedOperationException("SCAFFOLD");
	}

	/**
	 * Reads the field's column (and the time-of-day column of an ERP date) from the current row.
	 */
	public static Object getObjectValue(ResultSet resultSet, MappingField field) throws SQLException {
		throw new UnsupportedOperationException("SCAFFOLD");
	}

	/**
	 * Converts column text to the field's Java type; row holds every column of the row by name.
	 */
	public static Object getObjectValueFromString(String value, MappingField field,
			Map<String, String> row) {
		throw new UnsupportedOperationException("SCAFFOLD");
	}
}
