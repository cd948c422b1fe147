/*
 * Describes the simple value types of data objects and turns raw values into them. fromString
 * picks a type from a "b1:"-prefixed name, and getDefaultValue supplies the value for missing
 * input. convert coerces any object and passes null and String input to parse, and parse falls
 * back on getDefaultValue for null.
 */
package sap.b1workflow.engine.enumeration;

public enum SimpleDataTypeEnum {
	dtString, dtInteger, dtDouble, dtDate, dtTime;

	/**
	 * Names match without regard to case, so "B1:integer" gives dtInteger. Null gives dtString,
	 * and an unknown name throws.
	 */
	public static SimpleDataTypeEnum fromString(String strType) {
		if (strType == null)
			return dtString;
		else if (strType.equalsIgnoreCase("b1:String"))
			return dtString;
		else if (strType.equalsIgnoreCase("b1:Integer"))
			return dtInteger;
		else if (strType.equalsIgnoreCase("b1:Double"))
			return dtDouble;
		else if (strType.equalsIgnoreCase("b1:Date"))
			return dtString;
		else if (strType.equalsIgnoreCase("b1:Time"))
			return dtString;
		else
			throw new RuntimeException("Unknown data type " + strType
					+ " in data object definition.");
	}

	/**
	 * The numeric types default to a boxed 0 and 0.0, while dtString and the other types default
	 * to null.
	 */
	public Object getDefaultValue() {
		if (this.equals(dtString)) {
			return null;
		} else if (this.equals(dtInteger)) {
			return 0;
		} else if (this.equals(dtDouble)) {
			return 0.0;
		} else
			return null;
	}

	/**
	 * Null and String values go to parse. Other objects are handled only for the numeric types and
	 * otherwise reach the exception below.
	 */
	public Object convert(Object value) {
		if (null == value || value instanceof String)
			return parse((String) value);
		else if (this.equals(dtInteger)) {
			// A Double is truncated toward zero, so 3.9 becomes 3. Other types, such as a Long 7,
			// go through their string form and give 7.
			if (value instanceof Integer)
				return (Integer) value;
			else if (value instanceof Double)
				return ((Double) value).intValue();
			else
				return parse(value.toString());
		} else if (this.equals(dtDouble)) {
			// An Integer 5 becomes 5.0, and other non-Double objects are parsed from their string
			// form.
			if (value instanceof Integer)
				return ((Integer) value).intValue() * 1.0d;
			else if (value instanceof Double)
				return (Double) value;
			else
				return parse(value.toString());
		}
		throw new RuntimeException("Don't know how to convert string " + value
				+ " to data type " + this.name());
	}

	/**
	 * Null gives the default, and an empty string gives 0 or 0.0 for the numeric types. dtDate and
	 * dtTime throw.
	 */
	public Object parse(String stringValue) {
		if (null == stringValue)
			return getDefaultValue();
		if (this.equals(dtString)) {
			return stringValue;
		} else if (this.equals(dtInteger)) {
			if (stringValue.isEmpty())
				return 0;
			// Integer.parseInt does not trim, so "42" gives 42 but " 42" throws a
			// NumberFormatException.
			return Integer.parseInt(stringValue);
		} else if (this.equals(dtDouble)) {
			if (stringValue.isEmpty())
				return 0.0;
			return Double.parseDouble(stringValue);
		} else {
			throw new RuntimeException("Don't know how to convert string "
					+ stringValue + " to data type " + this.name());
		}
	}
}
