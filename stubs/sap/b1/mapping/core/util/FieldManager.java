/*
 * Stand-in for the maker's mapping library (sap.b1.mapping.core), which is not available here.
 * Written from the engine's own calls to it.
 */
package sap.b1.mapping.core.util;

import com.sap.b1wf.engine.datetime.WFDatetime;
import com.sap.b1wf.engine.entity.util.PersistentHelper;

import java.lang.reflect.InvocationTargetException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

import org.apache.commons.codec.binary.Base64;
import org.joda.time.DateTime;

import sap.b1.mapping.core.MappingField;
import sap.b1.mapping.core.Stringifiable;

/**
 * Converts the values of mapped fields between Java and SQL. Written values follow the engine's
 * newer mapping (EntityField): dates as yyyy-MM-dd'T'HH:mm:ss (an ERP date cut to its day, its time
 * of day going to the auxiliary column as HHmm), bytes as Base64, enums as their toString; booleans
 * are the ERP's Y/N.
 */
public final class FieldManager {

	private FieldManager() {
	}

	/**
	 * Reads the field through its getter and converts it as convertFieldValueForSql does.
	 */
	public static Object getFieldValueForSql(MappingField field, Object instance) {
		return convertFieldValueForSql(field, getFieldRawValue(field, instance));
	}

	/**
	 * Reads the field through its getter, unconverted.
	 */
	public static Object getFieldRawValue(MappingField field, Object instance) {
		try {
			return field.getGetter().invoke(instance);
		} catch (IllegalAccessException | InvocationTargetException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Converts a Java value to the form written to the column (dates to text, booleans to flags,
	 * enums and bytes to text, text cut to maxLength).
	 */
	public static Object convertFieldValueForSql(MappingField field, Object rawValue) {
		if (null == rawValue) {
			return null;
		} else if (rawValue instanceof Boolean) {
			return ((Boolean) rawValue) ? "Y" : "N";
		} else if (rawValue instanceof Calendar || rawValue instanceof Date) {
			long millis = rawValue instanceof Calendar ? ((Calendar) rawValue).getTimeInMillis() : ((Date) rawValue).getTime();
			DateTime dt = new DateTime(millis);
			if (field.isB1DateTime()) {
				dt = dt.withTimeAtStartOfDay();
			}
			return dt.toString(WFDatetime.sqlDateTimeFormatter);
		} else if (rawValue instanceof String) {
			String text = (String) rawValue;
			return text.length() > field.getMaxLength() ? text.substring(0, field.getMaxLength()) : text;
		} else if (rawValue instanceof byte[]) {
			return Base64.encodeBase64String((byte[]) rawValue);
		} else if (rawValue instanceof Stringifiable) {
			return ((Stringifiable) rawValue).toSerializedString();
		} else if (rawValue instanceof Enum || rawValue instanceof Character) {
			return rawValue.toString();
		}
		return rawValue;
	}

	/**
	 * The value's text with every single quote doubled.
	 */
	public static String escapeSqlString(Object value) {
		return PersistentHelper.escapeSql(value);
	}

	/**
	 * Reads the field's column (and the time-of-day column of an ERP date) from the current row.
	 */
	public static Object getObjectValue(ResultSet resultSet, MappingField field) throws SQLException {
		String column = field.getFieldAlias();
		Object value;
		if (isDateType(field.getGetter().getReturnType())) {
			value = resultSet.getObject(column);
			if (null != value && !(value instanceof String)) {
				value = resultSet.getTimestamp(column);
			}
		} else {
			value = resultSet.getString(column);
		}
		String time = null;
		if (field.isB1DateTime() && null != field.getAuxiliaryFieldAlias()) {
			time = resultSet.getString(field.getAuxiliaryFieldAlias());
		}
		return toJavaValue(field, value, time);
	}

	/**
	 * Converts column text to the field's Java type; row holds every column of the row by name.
	 */
	public static Object getObjectValueFromString(String value, MappingField field,
			Map<String, String> row) {
		String time = null;
		if (field.isB1DateTime() && null != field.getAuxiliaryFieldAlias() && null != row) {
			time = row.get(field.getAuxiliaryFieldAlias());
		}
		return toJavaValue(field, value, time);
	}

	private static boolean isDateType(Class<?> type) {
		return Calendar.class.isAssignableFrom(type) || Date.class.isAssignableFrom(type);
	}

	/**
	 * value is column text, or a Date for a date column read from a ResultSet; time is the HHmm
	 * text of an ERP date's auxiliary column. SQL NULL gives null, or 0/false for a primitive.
	 */
	private static Object toJavaValue(MappingField field, Object value, String time) {
		Class<?> type = field.getGetter().getReturnType();
		String text = value instanceof String ? (String) value : null;
		if (null == value || (null != text && text.trim().isEmpty() && !String.class.equals(type)
				&& !type.isEnum())) {
			if (int.class.equals(type) || long.class.equals(type)) {
				return int.class.equals(type) ? (Object) 0 : (Object) 0L;
			} else if (boolean.class.equals(type)) {
				return false;
			} else if (char.class.equals(type)) {
				return '\0';
			}
			return null;
		}

		if (String.class.equals(type)) {
			return text;
		} else if (int.class.equals(type) || Integer.class.equals(type)) {
			return new BigDecimal(text.trim()).intValue();
		} else if (long.class.equals(type) || Long.class.equals(type)) {
			return new BigDecimal(text.trim()).longValue();
		} else if (boolean.class.equals(type) || Boolean.class.equals(type)) {
			// First character decides, as in EntityField: Y or T, or a digit above 0, is true.
			char c = Character.toUpperCase(text.trim().charAt(0));
			return 'Y' == c || 'T' == c || ('1' <= c && c <= '9');
		} else if (char.class.equals(type) || Character.class.equals(type)) {
			return text.charAt(0);
		} else if (isDateType(type)) {
			long millis = value instanceof Date ? ((Date) value).getTime() : parseDate(text);
			if (null != time && !time.trim().isEmpty()) {
				int hourMin = new BigDecimal(time.trim()).intValue();
				millis = new DateTime(millis).withTimeAtStartOfDay()
						.withTime(hourMin / 100, hourMin % 100, 0, 0).getMillis();
			}
			if (Calendar.class.isAssignableFrom(type)) {
				Calendar calendar = Calendar.getInstance();
				calendar.setTimeInMillis(millis);
				return calendar;
			}
			return new Date(millis);
		} else if (type.isEnum()) {
			for (Object constant : type.getEnumConstants()) {
				if (constant.toString().equals(text)) {
					return constant;
				}
			}
			return null;
		} else if (byte[].class.equals(type)) {
			byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
			return Base64.isBase64(bytes) ? Base64.decodeBase64(bytes) : bytes;
		} else if (Stringifiable.class.isAssignableFrom(type)) {
			try {
				Stringifiable result = (Stringifiable) type.getDeclaredConstructor().newInstance();
				result.fromSerializedString(text);
				return result;
			} catch (ReflectiveOperationException e) {
				throw new RuntimeException(e);
			}
		}
		return value;
	}

	/**
	 * Reads yyyy-MM-dd, or yyyy-MM-dd HH:mm:ss with or without T and a fraction of a second.
	 */
	private static long parseDate(String text) {
		String s = text.trim().replace('T', ' ');
		if (10 == s.length()) {
			s += " 00:00:00";
		}
		return Timestamp.valueOf(s).getTime();
	}
}
